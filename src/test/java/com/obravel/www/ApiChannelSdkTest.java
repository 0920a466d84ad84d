/*
 * Checks ApiChannelSdk's cloud chain against the IoTAPIClient test double under Robolectric. setUp
 * registers a product with "pid-19", "pk19" and "床垫19" and subscribes Details to the default
 * EventBus. tearDown unsubscribes it so that events from other tests are not collected. One test
 * binds a device of that product and expects the binding, one posted event and the filled product
 * name. The other feeds unregistered values to bind, getProductKey and getProductName, and expects
 * no event and a 404 toast.
 */
package com.obravel.www;

import static com.obravel.www.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.obravel.www.event.MessageDeviceEvent;
import com.obravel.www.utils.ApiChannelSdk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 19: the cloud bind, and how the cloud's refusals end the chain. */
@RunWith(RobolectricTestRunner.class)
public class ApiChannelSdkTest {

    public static class Details {
        final List<DeviceInfo> devices = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageDeviceEvent event) {
            devices.add(event.getDeviceInfo());
        }
    }

    private final Details details = new Details();

    @Before
    public void setUp() {
        IoTAPIClient.registerProduct("pid-19", "pk19", "床垫19");
        EventBus.getDefault().register(details);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(details);
    }

    @Test
    public void bindBindsThenReloadsTheProductAndPostsTheDevice() {
        DeviceInfo device = device(null, "pk19", "dev19", null);
        device.token = "token19";
        ApiChannelSdk.bind(device);
        idle();
        assertTrue(IoTAPIClient.getBindings().contains("pk19/dev19"));
        // Equality with List.of(device) means exactly one event was posted, carrying a device
        // equal to this one.
        assertEquals(List.of(device), details.devices);
        assertEquals("床垫19", device.regDeviceName);
    }

    @Test
    public void anUnknownProductEndsTheChainWithoutAnEvent() {
        DeviceInfo unknown = device(null, "pk-unknown", "dev", null);
        unknown.token = "t";
        ApiChannelSdk.bind(unknown);
        ApiChannelSdk.getProductKey(device("pid-unknown", null, "dev", null));
        idle();
        ApiChannelSdk.getProductName(unknown);
        idle();
        assertTrue(details.devices.isEmpty());
        // Only the prefix is checked, so the message text after it may vary.
        assertTrue(latestToast().startsWith("code = 404 ; message = "));
    }
}
