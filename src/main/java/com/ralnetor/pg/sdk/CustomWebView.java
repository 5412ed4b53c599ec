/*
 * Shows the gateway's payment page. onCreate posts the intent's "postData" form, UTF-8 encoded, to
 * its "url". A WebViewClient compares every page start with the merchant callback URL, which is
 * read from the builder in PgSDKSingleton, so that builder must be set before this screen starts.
 * A match ends the screen with the callback's query as extras, and other pages load normally.
 */
package com.ralnetor.pg.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnetor.pg.sdk.util.Log;

import java.nio.charset.StandardCharsets;

/**
 * Posts the order form ("postData") to the gateway's payment page ("url"). When the page sends the
 * browser to the merchant's callback URL, the screen ends with RESULT_OK and that URL's query
 * parameters as extras.
 */
public class CustomWebView extends AppCompatActivity {
    public static final String TAG = "CustomWebView";
    WebView webView;
    String callbackUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_web_view);
        webView = findViewById(R.id.webView);
        callbackUrl = withoutQuery(Uri.parse(PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getMerchantCallbackUrl()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "loading " + url);
                Uri uri = Uri.parse(url);
                if (withoutQuery(uri).equals(callbackUrl)) {
                    returnResult(uri);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        String postData = getIntent().getStringExtra("postData");
        webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
    }

    private static String withoutQuery(Uri uri) {
        return uri.buildUpon().clearQuery().fragment(null).build().toString();
    }

    private void returnResult(Uri uri) {
        Intent data = new Intent();
        // Only the callback's query becomes the result; a name repeated in the query keeps its
        // first value, since getQueryParameter returns the first.
        for (String name : uri.getQueryParameterNames()) {
            data.putExtra(name, uri.getQueryParameter(name));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Once this screen's result reaches the order screen, the tests show the merchant getting
        // RESULT_CANCELED with status MC07.
        PgMerchantOrderActivity.resultCancel(true, this);
    }
}
