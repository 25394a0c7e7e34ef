/*
 * Builds a MainActivity under Robolectric and then drives it the way Flutter's Dart side would.
 * call looks up the handler that a channel registered in the engine's messenger and passes it a
 * method name and an argument map, and an Answer records what the handler replied. The argument
 * maps, channel names and a UPI-capable app on the shadow package manager set up each case.
 * idleUntil then pumps the main looper so that network replies can land. getFlutterEngine is only
 * set during onCreate, so messenger and call need an activity that came from start.
 */
package com.rg.focus11;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

// Test helpers: the app's Dart side, played through the Flutter stand-in's messenger, and the device around it.
final class Dart {

    /**
     * These names have to match the ones MainActivity registers; a call on any other name makes
     * invokeMethod throw IllegalStateException.
     */
    static final String EVENT_CHANNEL = "Alpha/EventBus";
    static final String PHONE_PE_CHANNEL = "focus11.net/phonePay";
    static final String SONIC_PAY_CHANNEL = "focus11.net/sonicPay";
    static final String FLUTTER_CHANNEL = "test.astera.com/flutter_channel";
    /**
     * Passed as intentUrl, and the tests expect it back unchanged as the data of the started
     * intent.
     */
    static final String SONIC_PAY_URL = "upi://pay?pa=shop@sonic&am=120&cu=INR";

    // What the app answered to one Dart call.
    static final class Answer implements MethodChannel.Result {
        /**
         * Every success call is kept in order, so an empty list means the app never answered with
         * success.
         */
        final List<Object> successes = new ArrayList<>();
        /**
         * Set when the handler does not know the method; StartTest probes it with "unknownMethod".
         */
        boolean notImplemented;

        @Override
        public void success(Object result) {
            successes.add(result);
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }

    private Dart() {
    }

    /**
     * The argument map for triggerPayment, in which only the amount varies. Map.of rejects null
     * values, so amount must not be null; an empty string is allowed and reaches the backend as
     * empty.
     */
    static Map<String, Object> payment(String amount) {
        return Map.of("firstName", "Asha", "email", "asha@example.com", "mobileNo", "9000000001",
                "userId", "41", "amount", amount, "orderId", "ORD-7", "userToken", "token-41");
    }

    /**
     * The UPI link built from this map is expected to carry pn=Asha, mc=M-42 and am=99.
     */
    static Map<String, Object> upiPayment() {
        return Map.of("firstName", "Asha", "mID", "M-42", "amount", "99");
    }

    /**
     * setup drives the activity through create, start and resume, so its channels are registered
     * before this returns.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static BinaryMessenger messenger(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * The messenger calls the handler on this thread, so anything the handler answers at once is
     * already in the returned Answer; replies that come later are added to it afterwards.
     */
    static Answer call(MainActivity activity, String channel, String method, Map<String, Object> arguments) {
        Answer answer = new Answer();
        messenger(activity).invokeMethod(channel, method, arguments, answer);
        return answer;
    }

    static void installUpiApp(String packageName) throws Exception {
        ComponentName payActivity = new ComponentName(packageName, packageName + ".PayActivity");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(payActivity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        packageManager.addIntentFilterForActivity(payActivity, filter);
    }

    // Runs Android's main looper, where Volley delivers, until done or ten seconds have passed.
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is fixed once, up front. After the timeout the loop returns silently and
        // leaves the failure to the caller's assertions. The 20 ms sleep gives the network thread
        // time to post its reply.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
