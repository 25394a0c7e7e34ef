/*
 * Checks that a started MainActivity has registered the event and UPI channels, that each answers
 * an unknown method with notImplemented, and that at creation it logged the installed UPI apps
 * under upiList_TAG.
 */
package com.rg.focus11;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsWithItsChannelsAndListsTheUpiApps() throws Exception {
        // Installed before start, because the app list is read and logged while the activity is
        // created.
        Dart.installUpiApp("com.example.upipay");

        MainActivity activity = Dart.start();

        for (String channel : List.of(Dart.EVENT_CHANNEL, Dart.PHONE_PE_CHANNEL)) {
            // A channel that is not registered would throw here instead of answering.
            assertTrue(channel, Dart.call(activity, channel, "unknownMethod", Map.of()).notImplemented);
        }
        assertTrue(ShadowLog.getLogsForTag("upiList_TAG").get(0).msg.contains("com.example.upipay"));
    }
}
