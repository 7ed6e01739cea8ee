package com.baidu.location.indoor;

import java.util.TimerTask;

/**
 * The "UpdateData" timer task of step detector n: each run is one pass of n.l().
 */
class p extends TimerTask {
    private final n a;

    p(n detector) {
        this.a = detector;
    }

    @Override
    public void run() {
        this.a.l();
    }
}
