/*
 * Checks, at construction, that the merchant input details carry every field the payment request
 * needs. It throws a RuntimeException whose message names the first empty required field. Merchant
 * name, key, callback URL, amount and transaction ID are required, and they are checked in that
 * order. Each check that passes sets its own slot in a ten-flag array, which isAllParamTrue then
 * tests as a whole. The activity builds one of these right after calling init() on the builder,
 * and it only goes on to the payment when construction returns.
 */
package com.ralnetor.pg.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.ralnetor.pg.sdk.builder.PGMerchantInputDetails;
import com.ralnetor.pg.sdk.util.RalnetorUtil;

import java.util.Arrays;

public class CheckData {


    /**
     * Holds one flag per checked field, indexed in the order checkParams visits them, from 0 for
     * merchant name through 9 for transaction ID.
     */
    boolean allOk[] = new boolean[10];
    PGMerchantInputDetails pgMerchantInputDetails;
    Context  context;

    public CheckData(PGMerchantInputDetails pgMerchantInputDetails, Context context) throws RuntimeException {
        this.pgMerchantInputDetails = pgMerchantInputDetails;
        this.context = context;
        Arrays.fill(allOk, false);
        checkParams();
    }

    boolean isAllParamTrue() {
        return RalnetorUtil.allTrue(allOk);
    }


    /**
     * TextUtils.isEmpty treats null and "" alike, so a field the activity filled with "" fails
     * here, but a value of a single space passes. Checking stops at the first failure: with both
     * name and amount empty, the message is the one for the name.
     */
    private void checkParams() throws RuntimeException {
        if (pgMerchantInputDetails == null) {
            throw new RuntimeException("Params Missing. Unable to initialize SDK");
        }
        if (!TextUtils.isEmpty(pgMerchantInputDetails.getMerchantName())) {
            allOk[0] = true;
        } else {
            throw new RuntimeException("Missing Merchant Name/ID");
        }

        if (!TextUtils.isEmpty(pgMerchantInputDetails.getMerchantKey())) {
            allOk[1] = true;
        } else {
            throw new RuntimeException("Missing Merchant Key/Secret");
        }

        if (!TextUtils.isEmpty(pgMerchantInputDetails.getMerchantCallbackUrl())) {
            allOk[2] = true;
        } else {
            throw new RuntimeException("Missing Callback URL");
        }

        if (!TextUtils.isEmpty(pgMerchantInputDetails.getPayerName())) {
            allOk[3] = true;
        } else {
            allOk[3] = true;
        }

        if (!TextUtils.isEmpty(pgMerchantInputDetails.getPayerEmailId())) {
            allOk[4] = true;
        } else {
            allOk[4] = true;
        }

        if (!TextUtils.isEmpty(pgMerchantInputDetails.getPayerMobile())) {
            allOk[5] = true;
        } else {
            allOk[5] = true;
        }

        if (!TextUtils.isEmpty(pgMerchantInputDetails.getMerchantAmount())) {
            allOk[6] = true;
        } else {
            throw new RuntimeException("Missing Transaction Amount");
        }

        if (!TextUtils.isEmpty(pgMerchantInputDetails.getMerchantMessage())) {
            allOk[7] = true;
        } else {
            allOk[7] = true;
        }

        if (!TextUtils.isEmpty(pgMerchantInputDetails.getMerchantPaymentOption())) {
            allOk[8] = true;
        } else {
            allOk[8] = true;
        }

        if (!TextUtils.isEmpty(pgMerchantInputDetails.getMerchnatTxnId())) {
            allOk[9] = true;
        } else {
            throw new RuntimeException("Missing Merchant Transaction ID / Order ID");
        }



    }


}
