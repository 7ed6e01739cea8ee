package com.ixrenix.ipush.core.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("default", 0);

    @Test
    public void storedCodeWinsThenTheFileThenANewOne() throws Exception {
        File file = new File(app.getExternalFilesDirs(null)[0], ".com.ixrenix.ipush/XtionPART");
        String fresh = DeviceUtil.INSTANCE.getDeviceCode(app, false);
        assertEquals(31, fresh.length());
        assertEquals(fresh, new String(Files.readAllBytes(file.toPath())));
        prefs.edit().clear().commit();
        FileUtil2.createFile(file.getPath());
        Files.write(file.toPath(), "from-file".getBytes());
        assertEquals("from-file", DeviceUtil.INSTANCE.getDeviceCode(app, true));
        assertEquals("from-file", prefs.getString("deviceCode", ""));
        prefs.edit().putString("deviceCode", "from-prefs").commit();
        assertEquals("from-prefs", DeviceUtil.INSTANCE.getDeviceCode(app, true));
        assertEquals("from-prefs", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void vendorNameMatchesManufacturerThenBrand() {
        ShadowBuild.setManufacturer("HONOR");
        assertEquals("HUAWEI", DeviceUtil.INSTANCE.getVendorName());
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setBrand("Realme");
        assertEquals("OPPO", DeviceUtil.INSTANCE.getVendorName());
        ShadowBuild.setBrand("Acme");
        assertEquals("acme acme", DeviceUtil.INSTANCE.getVendorName());
    }
}
