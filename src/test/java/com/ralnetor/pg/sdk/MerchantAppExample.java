package com.ralnetor.pg.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralnetor.pg.sdk.stubs.PaymentGatewayStandIn;
import com.ralnetor.pg.sdk.stubs.PostRecordingShadowWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;

/**
 * The start: a merchant's app paying for one order, with Robolectric as the Android host and the
 * gateway stand-in from stubs/ as the payment page. Run it with
 * mvn -B test -Dtest=MerchantAppExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingShadowWebView.class)
public class MerchantAppExample {

    @Test
    public void payForAnOrder() throws Exception {
        // AsyncTasks run on the calling thread, so the order screen's connectivity task has
        // finished by the time setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String callbackUrl = "https://merchant.example/pg/callback";
        Intent order = new Intent(RuntimeEnvironment.getApplication(), PgMerchantOrderActivity.class)
                .putExtra("merchantName", "Demo Store")
                .putExtra("merchantKey", "demo-secret")
                .putExtra("callbackurl", callbackUrl)
                .putExtra("merchantAmount", "499")
                .putExtra("merchantTxnId", "ORD-20261216-001")
                .putExtra("payerName", "Asha Rao")
                .putExtra("payerEmailId", "asha@example.com")
                .putExtra("isTest", true);

        // The merchant's app starts the order screen, and its connectivity task finishes.
        PgMerchantOrderActivity orderScreen = Robolectric.buildActivity(PgMerchantOrderActivity.class, order).setup().get();
        // Runs anything still queued on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The host starts the payment page that the order screen asked for.
        ShadowActivity.IntentForResult request = shadowOf(orderScreen).getNextStartedActivityForResult();
        CustomWebView paymentPage = Robolectric.buildActivity(CustomWebView.class, request.intent).setup().get();
        PostRecordingShadowWebView webView = Shadow.extract(paymentPage.webView);
        String form = new String(webView.lastPostData, StandardCharsets.UTF_8);
        System.out.println("posted to: " + webView.lastPostUrl);
        System.out.println("form:      " + form);

        // The gateway stand-in answers, and the WebView goes where it sends the browser.
        String answer = new PaymentGatewayStandIn().answer(form, callbackUrl);
        System.out.println("gateway sends the browser to: " + answer);
        // The shadow's postUrl loads nothing, so the page start is raised here by hand.
        webView.getWebViewClient().onPageStarted(paymentPage.webView, answer, null);

        // The payment page's result goes back to the order screen, whose result the merchant's app gets.
        shadowOf(orderScreen).receiveResult(request.intent, shadowOf(paymentPage).getResultCode(),
                shadowOf(paymentPage).getResultIntent());
        int resultCode = shadowOf(orderScreen).getResultCode();
        System.out.println("merchant's app gets: " + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED (" + resultCode + ")"));
        Intent result = shadowOf(orderScreen).getResultIntent();
        for (String key : result.getExtras().keySet()) {
            System.out.println("  " + key + " = " + result.getStringExtra(key));
        }
        // Undoes the inline executor so later tests in the same runner get the default.
        ShadowPausedAsyncTask.reset();
    }
}
