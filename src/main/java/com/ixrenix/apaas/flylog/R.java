package com.ixrenix.apaas.flylog;

public final class R {

    private R() {}

}
