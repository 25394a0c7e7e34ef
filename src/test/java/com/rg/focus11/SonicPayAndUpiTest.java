/*
 * Checks the two app-switch payments that Dart can start. The SonicPay call must start the given
 * upi URL for result with request code 7777, and its Dart result arrives only once that activity's
 * result is fed back. The UPI call builds a pay link from the argument map and starts it through a
 * chooser titled "Select UPI App". It starts that chooser for result, with code 100, only when
 * some installed app can handle upi links.
 */
package com.rg.focus11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SonicPayAndUpiTest {

    private final MainActivity activity = Dart.start();

    /**
     * Fetching the start also consumes it, so each call sees only its own. The Answer is returned
     * after receiveResult has delivered the result, so callers see whether that result made the
     * app answer Dart.
     */
    private Dart.Answer payWithSonicPay(int resultCode) {
        Dart.Answer answer = Dart.call(activity, Dart.SONIC_PAY_CHANNEL, "triggerPaymentSonicPay",
                Map.of("intentUrl", Dart.SONIC_PAY_URL));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals(Uri.parse(Dart.SONIC_PAY_URL), started.intent.getData());
        assertEquals(7777, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent());
        return answer;
    }

    @Test
    public void sonicPayAnswersDartOnlyWhenThePayingAppReturnsOk() {
        assertEquals(List.of("GOT IT"), payWithSonicPay(Activity.RESULT_OK).successes);
        // Each call gets a new Answer, so the empty list shows that RESULT_CANCELED left Dart
        // unanswered.
        assertEquals(List.of(), payWithSonicPay(Activity.RESULT_CANCELED).successes);
    }

    @Test
    public void sonicPayWithoutIntentUrlStartsNothing() {
        // Without intentUrl the argument is null and nothing is started for result.
        Dart.call(activity, Dart.SONIC_PAY_CHANNEL, "triggerPaymentSonicPay", Map.of());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private void payWithUpi() {
        Dart.call(activity, Dart.PHONE_PE_CHANNEL, "triggerPaymentphonepay", Dart.upiPayment());
    }

    // Robolectric hands the latest start first
    private int nextStartedUpiChooser() {
        // Consumes one recorded start and checks that it is a chooser wrapping a VIEW intent for
        // the expected link. The tid and tr values are fixed and do not come from the arguments.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent upi = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Select UPI App", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_VIEW, upi.getAction());
        assertEquals(Uri.parse("upi://pay?pa=0000000000@ybl&pn=Asha&mc=M-42&tid=1234567890&tr=txn1234567890"
                + "&tn=Payment for goods&am=99&cu=INR"), upi.getData());
        return started.requestCode;
    }

    @Test
    public void upiChooserIsStartedForResultOnlyWhenAUpiAppCanPay() throws Exception {
        payWithUpi();
        // Robolectric records a plain startActivity with request code -1. With no UPI app
        // installed, only that start happens.
        assertEquals(-1, nextStartedUpiChooser());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Dart.installUpiApp("com.example.upipay");
        payWithUpi();
        assertEquals(-1, nextStartedUpiChooser());
        // Once an app can handle upi links, a second start for result with code 100 is recorded as
        // well.
        assertEquals(100, nextStartedUpiChooser());
    }
}
