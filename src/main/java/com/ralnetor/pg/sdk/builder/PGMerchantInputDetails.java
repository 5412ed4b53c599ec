/*
 * Collects ten merchant and payer strings through a fluent builder and freezes them into a
 * PGMerchantInputDetails whose fields cannot change afterwards. Each setter stores its value and
 * returns the same builder so calls chain, and init() copies the builder's current values into a
 * new details object before handing the builder to PgSDKSingleton. Because the copy happens at
 * construction, setter calls made later on the builder do not alter a details object already
 * built. No field is checked: any value may be null, and the amount is kept as unparsed text.
 */
package com.ralnetor.pg.sdk.builder;

import com.ralnetor.pg.sdk.PgSDKSingleton;

/**
 * Every field is final and set only from a builder, so a details object keeps the values it was
 * built with; each getter returns the stored string as is, possibly null.
 */
public class PGMerchantInputDetails {

    private final String merchantName;
    private final String merchantKey;
    private final String merchantCallbackUrl;
    private final String merchantAmount;
    private final String merchantMessage;
    private final String merchnatTxnId;
    private final String merchantPaymentOption;
    private final String payerName;
    private final String payerMobile;
    private final String payerEmailId;



    /**
     * Reads the builder's private fields directly, which Java allows from the enclosing class.
     * Calling this constructor directly, rather than through init(), skips the registration with
     * PgSDKSingleton.
     */
    public PGMerchantInputDetails(PGMerchantInputDetailsBuilder pgMerchantInputDetailsBuilder){
        this.merchantName=pgMerchantInputDetailsBuilder.merchantName;
        this.merchantKey= pgMerchantInputDetailsBuilder.merchantKey;
        this.merchantCallbackUrl= pgMerchantInputDetailsBuilder.merchantCallbackUrl;
        this.merchantAmount= pgMerchantInputDetailsBuilder.merchantAmount;
        this.merchantMessage= pgMerchantInputDetailsBuilder.merchantMessage;
        this.merchnatTxnId= pgMerchantInputDetailsBuilder.merchnatTxnId;
        this.merchantPaymentOption= pgMerchantInputDetailsBuilder.merchantPaymentOption;
        this.payerName= pgMerchantInputDetailsBuilder.payerName;
        this.payerMobile= pgMerchantInputDetailsBuilder.payerMobile;
        this.payerEmailId= pgMerchantInputDetailsBuilder.payerEmailId;

    }

    public String getMerchantCallbackUrl() {
        return merchantCallbackUrl;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantAmount() {
        return merchantAmount;
    }

    public String getMerchantMessage() {
        return merchantMessage;
    }

    public String getMerchnatTxnId() {
        return merchnatTxnId;
    }

    public String getMerchantPaymentOption() {
        return merchantPaymentOption;
    }

    public String getPayerName() {
        return payerName;
    }

    public String getPayerMobile() {
        return payerMobile;
    }

    public String getPayerEmailId() {
        return payerEmailId;
    }



    /**
     * Static nested, so it can be created without an outer instance. Fields left unset stay null,
     * and setting a field twice keeps only the last value.
     */
    public  static class PGMerchantInputDetailsBuilder {

        private  String merchantName;
        private  String merchantKey;
        private  String merchantCallbackUrl;
        private  String merchantAmount;
        private  String merchantMessage;
        private  String merchnatTxnId;
        private  String merchantPaymentOption;
        private  String payerName;
        private  String payerMobile;
        private  String payerEmailId;



        public PGMerchantInputDetailsBuilder () {
        }

        /**
         * Every setter returns this so calls chain, e.g. new
         * PGMerchantInputDetailsBuilder().setMerchantName(n).setMerchantKey(k).init(); the order
         * of the setter calls does not matter.
         */
        public PGMerchantInputDetailsBuilder setMerchantCallbackUrl(String merchantCallbackUrl){
            this.merchantCallbackUrl = merchantCallbackUrl;
            return this;
        }
        public PGMerchantInputDetailsBuilder setMerchantKey(String merchantKey){
            this.merchantKey = merchantKey;
            return this;
        }

        public PGMerchantInputDetailsBuilder setMerchantName(String merchantName){
            this.merchantName= merchantName;
            return this;
        }
        public PGMerchantInputDetailsBuilder setMerchantAmount(String merchantAmount){
            this.merchantAmount= merchantAmount;
            return this;
        }

        public PGMerchantInputDetailsBuilder setMerchantMessage(String merchantMessage){
            this.merchantMessage= merchantMessage;
            return this;
        }

        public PGMerchantInputDetailsBuilder setMerchnatTxnId(String merchnatTxnId){
            this.merchnatTxnId = merchnatTxnId;
            return this;
        }

        public PGMerchantInputDetailsBuilder setMerchantPaymentOption(String merchantPaymentOption){
            this.merchantPaymentOption = merchantPaymentOption;
            return this;
        }

        public PGMerchantInputDetailsBuilder setPayerName(String payerName){
            this.payerName = payerName;
            return this;
        }

        public PGMerchantInputDetailsBuilder setPayerMobile(String payerMobile){
            this.payerMobile = payerMobile;
            return this;
        }

        public PGMerchantInputDetailsBuilder setPayerEmailId(String payerEmailId){
            this.payerEmailId = payerEmailId;
            return this;
        }


        /**
         * Builds the details first and then registers this builder, not the built object, with
         * PgSDKSingleton. The returned object holds copies of the field references taken at this
         * moment, so later setter calls reach only the builder.
         */
        public PGMerchantInputDetails init(){

            PGMerchantInputDetails pgMerchantInputDetails =new PGMerchantInputDetails(this);
            PgSDKSingleton.getInstance().setPgMerchantInputDetailsBuilder(this);
            return pgMerchantInputDetails;

        }


    }




}
