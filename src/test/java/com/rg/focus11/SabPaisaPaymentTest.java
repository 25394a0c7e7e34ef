/*
 * Runs the SabPaisa payment flow end to end against a local PaymentBackend. Each test starts a
 * MainActivity, points its baseUrl at that server, triggers a payment from the Dart side and waits
 * for the toast that ends the flow. The backend's recorded posts then show the order of requests:
 * first a checksum request with the user, amount and order, then a notify post carrying the
 * transaction id and the status the gateway reported. The SabPaisaGateway used here always reports
 * FAILED.
 */
package com.rg.focus11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.rg.focus11.backend.PaymentBackend;
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SabPaisaPaymentTest {

    private final PaymentBackend backend = new PaymentBackend();
    /**
     * JUnit creates a new instance for each test method, so every test gets its own server and
     * activity.
     */
    private final MainActivity activity = Dart.start();

    public SabPaisaPaymentTest() throws Exception {
        // Must be set before any Dart call, because the activity builds its request URLs from it.
        activity.baseUrl = backend.url();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * The count is taken before the call so that only a new toast ends the wait; this still works
     * on the second payment, when an older toast is already showing.
     */
    private String pay(String amount) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        Dart.call(activity, Dart.EVENT_CHANNEL, "triggerPayment", Dart.payment(amount));
        Dart.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void paymentIsCheckedThenReportedUnpaidToTheBackend() throws Exception {
        String toast = pay("250");

        List<PaymentBackend.Post> posts = backend.posts();
        // An exact map, so the checksum request must carry these three parameters and no others.
        assertEquals(Map.of("user_id", "41", "amount", "250", "order_id", "ORD-7"), posts.get(0).params());
        String transactionId = posts.get(1).params().get("transaction_id");
        assertEquals("//api/auth/sabpaisa_notify_api", posts.get(1).path());
        assertEquals("FAILED", posts.get(1).params().get("status"));
        // The backend numbers transactions and holds exactly one, which ends in FAILED as the
        // gateway reported.
        assertEquals(Map.of(transactionId, "FAILED"), backend.transactions());
        assertTrue(toast, toast.contains(transactionId));
        // Exactly one message went to the Flutter channel during the flow.
        assertEquals(List.of("usertoken"), Dart.messenger(activity).sentTo(Dart.FLUTTER_CHANNEL));

        pay("300");
        // Posts 0 and 1 belong to the first payment and 2 and 3 to the second, so index 3 is the
        // second notify. The backend numbers ids from its count, TXN1 then TXN2, so the second id
        // differs from the first.
        assertNotEquals(transactionId, backend.posts().get(3).params().get("transaction_id"));
    }

    @Test
    public void emptyAmountStartsNoPayment() throws Exception {
        // With an empty amount the backend answers the checksum with status 0 and an empty result.
        // The app toasts this text and sends no notify, which leaves a single post.
        assertEquals("Server or JSON type issue", pay(""));
        assertEquals(1, backend.posts().size());
    }

    @Test
    public void paidAnswerIsReportedAndAnyOtherStatusShowsItsMessage() throws Exception {
        // Set by hand because no triggerPayment ran in this test to fill it.
        activity.userId = "41";
        TransactionResponsesModel answer = new TransactionResponsesModel();
        answer.setStatus("SUCCESS");
        activity.onPaymentSuccess(answer);
        // A fresh test starts with zero toasts, so the first toast marks the end of the SUCCESS
        // report.
        Dart.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("SUCCESS", backend.posts().get(0).params().get("status"));

        answer.setStatus("PENDING");
        answer.setSabpaisaMessage("Awaiting the bank");
        activity.onPaymentSuccess(answer);
        // A status other than SUCCESS is not reported; its message is shown at once, with no
        // waiting.
        assertEquals("Awaiting the bank", ShadowToast.getTextOfLatestToast());
        // A report would show the dialog at once, and reach the backend only later
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(1, backend.posts().size());
    }

    @Test
    public void noBackendShowsVolleysError() throws Exception {
        // With the server stopped the connection is refused, and the toast shows the Volley
        // error's text, which begins with its class name.
        backend.stop();
        assertTrue(pay("250").startsWith("com.android.volley.NoConnectionError"));
    }
}
