/*
 * Runs the three payment flows once, in order, on one activity, and prints what each produced
 * instead of asserting. The first is the SabPaisa payment against a local PaymentBackend. The
 * second is the SonicPay app switch, answered with RESULT_OK. The third is the UPI chooser. The
 * UPI app is installed before the activity starts so that the list of UPI apps logged at creation
 * includes it. The backend is stopped after the first flow, since the later flows never use it.
 */
package com.rg.focus11;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rg.focus11.backend.PaymentBackend;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// The start (not run by `mvn test`): Robolectric, the Android host, creates MainActivity with the stand-ins,
// and the Dart side's calls are played against it and the backend stand-in.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Sends Android log output, such as the UPI app list, to the console.
        ShadowLog.stream = System.out;
        Dart.installUpiApp("com.example.upipay");
        PaymentBackend backend = new PaymentBackend();
        MainActivity activity = Dart.start();
        activity.baseUrl = backend.url();
        System.out.println("Channels registered: " + Dart.messenger(activity).channels());

        System.out.println("-- triggerPayment, backend stand-in at " + activity.baseUrl);
        Dart.call(activity, Dart.EVENT_CHANNEL, "triggerPayment", Dart.payment("250"));
        // If no toast shows within ten seconds, the next line prints whatever the latest toast is,
        // which may be null.
        Dart.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast() + "\nBackend received: " + backend.posts()
                + "\nBackend transactions: " + backend.transactions()
                + "\nSent to " + Dart.FLUTTER_CHANNEL + ": " + Dart.messenger(activity).sentTo(Dart.FLUTTER_CHANNEL));
        backend.stop();

        Dart.Answer sonicPay = Dart.call(activity, Dart.SONIC_PAY_CHANNEL, "triggerPaymentSonicPay",
                Map.of("intentUrl", Dart.SONIC_PAY_URL));
        // Expects SonicPay to have started an activity; if it started none, started is null and
        // the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("Started " + started.intent.getData() + " for result " + started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        System.out.println("Paying app: RESULT_OK; Dart result: " + sonicPay.successes);

        Dart.Answer upi = Dart.call(activity, Dart.PHONE_PE_CHANNEL, "triggerPaymentphonepay", Dart.upiPayment());
        // Drains every recorded start, printing -1 for plain starts and 100 for the start for
        // result. Each start is expected to be a chooser carrying the pay intent as EXTRA_INTENT.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            System.out.println("Started " + started.intent.getAction() + " for result " + started.requestCode + " with "
                    + started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getData());
        }
        System.out.println("Dart result: " + upi.successes);
    }
}
