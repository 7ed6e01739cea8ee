/*
 * Base for probes that each build one flat record: the subclass supplies a type string and a
 * property map, and make adds timestamps captured at construction, install, device and app
 * identifiers, and the shared AccountProbe entries. Properties are serialized to a single JSON
 * string, so the record stays string-to-string. Failures in the account merge or the JSON step are
 * printed and do not stop the record from being returned.
 */
package com.ixrenix.apaas.flylog.probe;

import com.ixrenix.apaas.flylog.utils.AnchoredClock;
import com.ixrenix.apaas.flylog.utils.AppInfo;
import com.ixrenix.apaas.flylog.utils.DeviceInfo;
import com.ixrenix.apaas.flylog.utils.IdMaker;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

abstract class Probe implements IProbe {
    /**
     * Both clock values are read when the object is created, not when make runs, so they mark the
     * moment of the event.
     */
    public long epochNanos = AnchoredClock.clock.getNowNS();
    private long time = AnchoredClock.clock.getNow();
    private AccountProbe accountInfo;

    abstract String type();
    abstract Map<String, Object> properties();

    Probe() {
        accountInfo = AccountProbe.info;
    }

    @Override
    public Map<String, String> make() {
        LinkedHashMap<String, String> ret = new LinkedHashMap<>();
        ret.put("logtime", String.valueOf(this.time));
        ret.put("epochnanos", String.valueOf(epochNanos));
        ret.put("types", this.type());
        ret.put("installid", IdMaker.installId());
        ret.put("anonymousid", DeviceInfo.getDeviceCode());
        ret.put("terminalid", IdMaker.terminalId());
        ret.put("devicever", DeviceInfo.getDeviceVer());
        ret.put("systemver", DeviceInfo.getSystemVer());
        ret.put("manufacturer", DeviceInfo.getManufacturer());
        ret.put("client", AppInfo.getClient());
        ret.put("appid", AppInfo.getAppId());
        ret.put("clientver", AppInfo.getClientVer());
        ret.put("distinctid", "");
        ret.put("event", "");
        ret.put("envname", AppInfo.getAppName());

        // Account entries are added after the fixed keys, so an account key with the same name
        // overwrites the fixed value.
        try {
            ret.putAll(accountInfo.make());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If serialization throws, a small JSON object holding the error text takes its place,
            // so the properties key is always present.
            ret.put("properties", new JSONObject(this.properties()).toString());
        }
        catch (Error e) {
            e.printStackTrace();
            ret.put("properties", String.format("{\"error\": \"%s\"}", e));
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.put("properties", String.format("{\"exception\": \"%s\"}", e));
        }

        return ret;
    }

}
