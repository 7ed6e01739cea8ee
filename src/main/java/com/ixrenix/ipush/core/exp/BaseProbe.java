/*
 * Base for probes whose make() flattens one record into ordered string pairs: the creation
 * timestamps, install, device and app identifiers, fixed environment and SDK labels, the account
 * probe's fields, and the subclass's getProperties() map serialized as one JSON string under
 * properties. Subclasses supply only getProperties(); make() calls it each time, so the properties
 * reflect the probe's state at that moment.
 */
package com.ixrenix.ipush.core.exp;

import com.ixrenix.apaas.flylog.probe.AccountProbe;
import com.ixrenix.apaas.flylog.probe.IProbe;
import com.ixrenix.apaas.flylog.utils.AnchoredClock;
import com.ixrenix.apaas.flylog.utils.AppInfo;
import com.ixrenix.apaas.flylog.utils.DeviceInfo;
import com.ixrenix.apaas.flylog.utils.IdMaker;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseProbe implements IProbe {
    public abstract Map<String, Object> getProperties();
    /**
     * Field initializers run at construction, before a subclass constructor body, so these hold
     * the probe's creation time; SpanProbe copies startNanos as its start.
     */
    public long startNanos = AnchoredClock.clock.getNowNS();
    public long startTime = AnchoredClock.clock.getNow();
    public AccountProbe account = AccountProbe.info;

    @Override
    public Map<String, String> make() {
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("logtime", String.valueOf(startTime));
        data.put("epochnanos", String.valueOf(startNanos));
        data.put("types", "span");

        data.put("installid", IdMaker.installId());
        data.put("anonymousid", DeviceInfo.getDeviceCode());
        data.put("terminalid", IdMaker.terminalId());
        data.put("devicever", DeviceInfo.getDeviceVer());
        data.put("systemver", DeviceInfo.getSystemVer());
        data.put("manufacturer", DeviceInfo.getManufacturer());
        data.put("client", AppInfo.getClient());
        data.put("appid", AppInfo.getAppId());
        data.put("clientver", AppInfo.getClientVer());
        data.put("envname", "IPushAndroid");
        data.put("sdkver", "5.1.0.1");
        // A failing account probe is only printed, so the rest of the record is still returned;
        // any key it shares with the entries above replaces that value in place.
        try {
            data.putAll(account.make());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Catching both Error and Exception keeps make() returning a record when getProperties()
        // or JSON conversion fails, for example the NullPointerException that
        // SpanStatus.statusName throws for an unknown code.
        try {
            JSONObject properties = new JSONObject(getProperties());
            data.put("properties", properties.toString());
        }catch (Error e){
            e.printStackTrace();
            data.put("properties", String.format("{\"error\": \"%s\"}", e));
        }catch (Exception e){
            e.printStackTrace();
            data.put("properties", String.format("{\"exception\": \"%s\"}", e));
        }
        return data;
    }
}
