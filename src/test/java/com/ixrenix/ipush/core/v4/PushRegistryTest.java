package com.ixrenix.ipush.core.v4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushRegistryTest {
    @Test
    public void chooseChannelTakesTheVendorOrXiaomiWhenOffered() throws Exception {
        assertEquals("XIAOMI", PushRegistry.chooseChannel("samsung samsung", Arrays.asList("HUAWEI", "XIAOMI")));
        assertEquals("HUAWEI", PushRegistry.chooseChannel("HUAWEI", Arrays.asList("HUAWEI", "XIAOMI")));
        assertEquals("", PushRegistry.chooseChannel("OPPO", Arrays.asList("HUAWEI", "XIAOMI")));
        assertEquals(Arrays.asList("HUAWEI", "XIAOMI"), PushRegistry.supportedChannels);
    }
}
