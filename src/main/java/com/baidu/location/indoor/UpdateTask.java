package com.baidu.location.indoor;

import java.util.TimerTask;

/**
 * The "UpdateData" timer task of the step detector: each run is one pass of update().
 */
class UpdateTask extends TimerTask {
    private final StepDetector detector;

    UpdateTask(StepDetector detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        this.detector.update();
    }
}
