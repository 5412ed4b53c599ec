/*
 * Static helpers that keep nothing between calls; their only outside input is the process's system
 * properties, read by the proxy check.
 */
package com.ralnetor.pg.sdk.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RalnetorUtil {
    private static final String TAG = "RalnetorUtil";

    /**
     * An empty array gives true.
     */
    public static boolean allTrue(boolean[] values) {
        for (boolean value : values) {
            if (!value) return false;
        }
        return true;
    }

    /**
     * Lowercase hex SHA-256 of "merchantName|merchantTxnId|amount|merchantKey".
     */
    public static String generateChecksum(String merchantName, String merchantTxnId, int amount, String merchantKey) {
        // The int amount prints without decimals: Corner Shop, TXN-1, 250 and k3y give "Corner
        // Shop|TXN-1|250|k3y", whose digest the order test expects.
        String data = merchantName + "|" + merchantTxnId + "|" + amount + "|" + merchantKey;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Formatter adds 256 to a negative byte, so each byte gives exactly two digits and
                // the result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Unreachable in practice, since every Java platform must provide SHA-256.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The extras as "key => value" lines, also written to the debug log.
     */
    public static String bundle2string(Bundle bundle) {
        // A null bundle gives null and logs nothing.
        if (bundle == null) return null;
        StringBuilder text = new StringBuilder();
        for (String key : bundle.keySet()) {
            text.append(key).append(" => ").append(bundle.get(key)).append('\n');
        }
        String readable = text.toString();
        Log.d(TAG, readable);
        return readable;
    }

    /**
     * True when a proxy is configured: Android sets http.proxyHost and http.proxyPort for it.
     */
    public static boolean getProxyDetails(Context context) {
        // Both properties must be non-empty; a host without a port counts as no proxy.
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"))
                && !TextUtils.isEmpty(System.getProperty("http.proxyPort"));
    }
}
