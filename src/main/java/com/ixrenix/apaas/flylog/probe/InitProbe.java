package com.ixrenix.apaas.flylog.probe;

import com.ixrenix.apaas.flylog.utils.sphelper.SPHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sent once per FlyLog start; tells when the current install was first seen.
 */
public class InitProbe extends Probe {

    @Override
    String type() {
        return "init";
    }

    @Override
    Map<String, Object> properties() {
        LinkedHashMap<String, Object> ret = new LinkedHashMap<>();
        // make() has asked IdMaker.installId() first, which records firstInstall with a new id.
        ret.put("firstinstall", SPHelper.getString("flylog", "firstInstall", ""));
        return ret;
    }
}
