/*
 * Drives PgMerchantOrderActivity and CustomWebView under Robolectric and checks what the
 * merchant's app receives. It covers the payment page request's form and host, the pass-through of
 * the page's answer, the cancel codes for back presses, and early endings for bad extras or a
 * proxy. AsyncTasks run inline between @Before and @After, and startOrder idles the main looper,
 * so each test sees a fully started order screen. Results move between activities only through
 * explicit receiveResult calls.
 */
package com.ralnetor.pg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.ralnetor.pg.sdk.builder.PGMerchantInputDetails;
import com.ralnetor.pg.sdk.stubs.PostRecordingShadowWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingShadowWebView.class)
public class PaymentFlowTest {
    /**
     * Also the callback the page must reach; a query added to it still matches, because the page
     * compares without the query.
     */
    private static final String CALLBACK = "https://shop.example/callback";

    @Before
    public void runTasksInline() {
        // Inline execution makes the order screen's task finish during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void resetTasks() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Only these fields are set; the form test shows the unset ones posted as empty values.
     */
    private static Bundle order() {
        Bundle extras = new Bundle();
        extras.putString("merchantName", "Corner Shop");
        extras.putString("merchantKey", "k3y");
        extras.putString("callbackurl", CALLBACK);
        extras.putString("merchantAmount", "250");
        extras.putString("merchantTxnId", "TXN-1");
        extras.putString("payerName", "A B");
        return extras;
    }

    private static PgMerchantOrderActivity startOrder(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PgMerchantOrderActivity.class);
        // A null bundle gives an intent with no extras at all, which ends with MC05.
        if (extras != null) intent.putExtras(extras);
        PgMerchantOrderActivity activity = Robolectric.buildActivity(PgMerchantOrderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Null when the order screen asked for no page.
     */
    private static ShadowActivity.IntentForResult paymentPageRequest(Activity order) {
        return shadowOf(order).getNextStartedActivityForResult();
    }

    /**
     * ShadowLog keeps android.util.Log output; a debug line under the order screen's tag appears
     * only when isTest turned debug logging on.
     */
    private static boolean debugLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PgMerchantOrderActivity.TAG)) {
            if (item.msg.startsWith(text)) return true;
        }
        return false;
    }

    @Test
    public void orderOpensPaymentPageWithChecksummedForm() {
        ShadowActivity.IntentForResult request = paymentPageRequest(startOrder(order()));

        // The request code the order screen uses for the page; receiveResult later matches the
        // answer to it by intent.
        assertEquals(11, request.requestCode);
        assertEquals(CustomWebView.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("https://pgupi.gateway.example/payment", request.intent.getStringExtra("url"));
        // The checksum is SHA-256 of "Corner Shop|TXN-1|250|k3y"; spaces are form-encoded as "+",
        // and fields absent from the extras are posted empty, in a fixed order.
        assertEquals("checksum=3a727eb4fafe35b3fd958b95f20218575b005a4a89ac3fe5429427dcf8299d89"
                        + "&merchant_name=Corner+Shop&merchant_txn_id=TXN-1&amount=250&payer_name=A+B"
                        + "&merchant_message=&payer_mobile=&paymentoptions=&payer_email=",
                request.intent.getStringExtra("postData"));
        assertFalse(debugLogged("postData is :"));
    }

    @Test
    public void testOrderUsesTestHostAndDebugLog() {
        Bundle extras = order();
        extras.putBoolean("isTest", true);

        ShadowActivity.IntentForResult request = paymentPageRequest(startOrder(extras));

        // isTest switches the post to the test host.
        assertEquals("https://testpgupi.gateway.example/payment", request.intent.getStringExtra("url"));
        assertTrue(debugLogged("postData is :"));
    }

    @Test
    public void paymentPageAnswerReachesMerchant() {
        PgMerchantOrderActivity order = startOrder(order());
        ShadowActivity.IntentForResult request = paymentPageRequest(order);
        CustomWebView page = Robolectric.buildActivity(CustomWebView.class, request.intent).setup().get();
        PostRecordingShadowWebView webView = Shadow.extract(page.webView);
        assertEquals("https://pgupi.gateway.example/payment", webView.lastPostUrl);
        assertEquals(request.intent.getStringExtra("postData"), new String(webView.lastPostData, StandardCharsets.UTF_8));

        WebViewClient client = webView.getWebViewClient();
        // Any other page, even on the gateway's host, leaves the screen open.
        client.onPageStarted(page.webView, "https://pgupi.gateway.example/otp?status=PENDING", null);
        assertFalse(page.isFinishing());
        // The callback with a query matches and finishes the page.
        client.onPageStarted(page.webView, CALLBACK + "?status=PAID&merchant_txn_id=TXN-1", null);
        assertTrue(page.isFinishing());

        // Hands the page's result to the order screen as the host would.
        shadowOf(order).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        Bundle answer = shadowOf(order).getResultIntent().getExtras();
        // Exactly the two query parameters pass through; the order screen adds none.
        assertEquals(2, answer.size());
        assertEquals("PAID", answer.getString("status"));
        assertEquals("TXN-1", answer.getString("merchant_txn_id"));
        // The order screen also closes once it has relayed the result.
        assertTrue(order.isFinishing());
    }

    /**
     * Checks the ending every cancelled order shares: finishing, RESULT_CANCELED, and a status
     * code with its text in the result.
     */
    private static void assertCancelled(Activity activity, String status, String statusDesc) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(status, shadowOf(activity).getResultIntent().getStringExtra("status"));
        assertEquals(statusDesc, shadowOf(activity).getResultIntent().getStringExtra("statusDesc"));
    }

    @Test
    public void backOnOrderScreenAsksThenCancels() {
        PgMerchantOrderActivity order = startOrder(order());
        // Back only asks; the screen stays open until OK is pressed.
        order.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to cancel?", shadowOf(dialog).getMessage());
        assertFalse(order.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click queued before the ending is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertCancelled(order, "MC07", "Cancelled By User");
    }

    @Test
    public void backOnPaymentPageCancelsThroughOrderScreen() {
        PgMerchantOrderActivity order = startOrder(order());
        ShadowActivity.IntentForResult request = paymentPageRequest(order);
        CustomWebView page = Robolectric.buildActivity(CustomWebView.class, request.intent).setup().get();

        page.onBackPressed();
        // The page's cancel reaches the merchant only through the order screen, which turns it
        // into MC07.
        shadowOf(order).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        assertCancelled(order, "MC07", "Cancelled By User");
    }

    @Test
    public void startWithoutExtrasEndsWithTechnicalError() {
        // No extras at all is a technical error, MC05, not a user cancel.
        assertCancelled(startOrder(null), "MC05", "Technical error");
    }

    @Test
    public void badOrderEndsWithoutPaymentPage() {
        Bundle noCallback = order();
        noCallback.remove("callbackurl");
        Bundle decimalAmount = order();
        // The amount "250.00" is refused, though "250" passes.
        decimalAmount.putString("merchantAmount", "250.00");

        for (Bundle extras : new Bundle[] {noCallback, decimalAmount}) {
            PgMerchantOrderActivity order = startOrder(extras);
            assertTrue(order.isFinishing());
            // Both orders end before any payment page is requested.
            assertNull(paymentPageRequest(order));
        }
        boolean named = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // All tags are searched, since this message's tag is not checked.
            named |= "Missing Callback URL".equals(item.msg);
        }
        assertTrue(named);
    }

    @Test
    public void proxyShowsNetworkDialogAndOpensNothing() {
        // getProxyDetails reads these two properties, and both must be set for the proxy path.
        System.setProperty("http.proxyHost", "proxy.example");
        System.setProperty("http.proxyPort", "3128");
        try {
            PgMerchantOrderActivity order = startOrder(order());

            assertEquals("Check your network settings. (Proxy)",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertNull(paymentPageRequest(order));
            // The dialog is the only outcome: no page request is made, and the screen stays open
            // behind it.
            assertFalse(order.isFinishing());
        } finally {
            // System properties outlive the test, so they are cleared even if an assertion fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void initSharesBuilderThroughSingleton() {
        PGMerchantInputDetails.PGMerchantInputDetailsBuilder builder = new PGMerchantInputDetails.PGMerchantInputDetailsBuilder()
                .setMerchantName("Corner Shop").setMerchantAmount("250").setMerchnatTxnId("TXN-1");

        // init both returns the details and registers this builder in PgSDKSingleton, which
        // CustomWebView reads for the callback URL.
        PGMerchantInputDetails details = builder.init();

        assertSame(builder, PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder());
        assertEquals("Corner Shop", details.getMerchantName());
        assertEquals("250", details.getMerchantAmount());
        assertEquals("TXN-1", details.getMerchnatTxnId());
    }
}
