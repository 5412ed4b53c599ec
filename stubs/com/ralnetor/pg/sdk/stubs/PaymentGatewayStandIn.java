/*
 * Stand-in for the payment gateway's /payment page, an outside payment service that can't be had
 * here. It is not the gateway: it checks no checksum and moves no money. Given the form that
 * CustomWebView posted and the merchant's callback URL, it answers the URL that the page sends the
 * browser to. Like any billing stand-in it answers unpaid; only a test's own call to setPaid makes
 * it answer paid.
 */
package com.ralnetor.pg.sdk.stubs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PaymentGatewayStandIn {
    private boolean paid;

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * The callback URL with status, statusDesc and the posted merchant_txn_id and amount.
     */
    public String answer(String postData, String callbackUrl) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : postData.split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return callbackUrl + (callbackUrl.contains("?") ? "&" : "?")
                + "status=" + (paid ? "PAID" : "UNPAID")
                + "&statusDesc=" + URLEncoder.encode(paid ? "Paid (gateway stand-in)" : "Not paid (gateway stand-in)", "UTF-8")
                + "&merchant_txn_id=" + URLEncoder.encode(form.get("merchant_txn_id"), "UTF-8")
                + "&amount=" + URLEncoder.encode(form.get("amount"), "UTF-8");
    }
}
