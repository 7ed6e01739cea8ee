package com.ixrenix.apaas.flylog;

import com.ixrenix.apaas.flylog.probe.IProbe;

/**
 * Builds the probe that FlyLog sends.
 */
public interface SendProbeCallback {
    IProbe cb();
}
