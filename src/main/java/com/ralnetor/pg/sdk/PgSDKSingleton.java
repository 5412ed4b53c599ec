/*
 * Keeps one process-wide instance, returned by getInstance, that holds the merchant input builder
 * PgMerchantOrderActivity fills from its extras and reads back when building the payment form.
 */
package com.ralnetor.pg.sdk;

import com.ralnetor.pg.sdk.builder.PGMerchantInputDetails;

public class PgSDKSingleton {
    private static final PgSDKSingleton ourInstance = new PgSDKSingleton();
    private PGMerchantInputDetails.PGMerchantInputDetailsBuilder pgMerchantInputDetailsBuilder = new PGMerchantInputDetails.PGMerchantInputDetailsBuilder();

    public static PgSDKSingleton getInstance() {
        return ourInstance;
    }

    public PGMerchantInputDetails.PGMerchantInputDetailsBuilder getPgMerchantInputDetailsBuilder() {
        return pgMerchantInputDetailsBuilder;
    }

    /**
     * Replaces the shared builder and returns this for chaining; later
     * getPgMerchantInputDetailsBuilder calls see the new builder.
     */
    public PgSDKSingleton setPgMerchantInputDetailsBuilder(PGMerchantInputDetails.PGMerchantInputDetailsBuilder pgMerchantInputDetailsBuilder) {
        this.pgMerchantInputDetailsBuilder = pgMerchantInputDetailsBuilder;
        return this;
    }
}
