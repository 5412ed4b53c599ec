/*
 * Runs one payment attempt as an Android screen: it reads merchant and payer fields from the
 * launching intent's extras and validates them. It then builds a URL-encoded form body with a
 * checksum, hands it to CustomWebView, and passes that screen's result back to its own caller.
 * Control starts in onCreate, which picks the base URL and starts a connectivity task whose
 * onPostExecute calls InitPgWeb, leading to validateParams and then initiateTransactionProcess.
 * Field values travel through the shared builder held by PgSDKSingleton, and exits on failure or
 * user cancel go through resultCancel with a status and statusDesc extra.
 */
package com.ralnetor.pg.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralnetor.pg.sdk.builder.PGMerchantInputDetails;
import com.ralnetor.pg.sdk.util.Alerts;
import com.ralnetor.pg.sdk.util.Log;
import com.ralnetor.pg.sdk.util.RalnetorUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PgMerchantOrderActivity extends AppCompatActivity {
    public static final String TAG = "PgMerchantOrder";
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    String merchnatName;
    String merchnatTxnId;
    String Amount;
    String merchantMessage;
    String paymentOption;
    String payerName;
    String payerEmail;
    String payerMobile;
    String checkSumReceived;
    String postData;
    String merchnatKey;
    String ts;
    String url = "https://pgupi.gateway.example";
    @BindView(R.id.brandImage)
    ImageView brandImage;
    @BindView(R.id.poweredByImage)
    ImageView poweredByImage;
    Activity activity;
    Bundle bundle;
    /**
     * Written by the background connectivity task and read on the main thread by onResume and
     * onBackPressed; it stays false until that task has run.
     */
    boolean isActive;
    PgSDKSingleton pgSDKSingleton;
    /**
     * The process-wide builder from PgSDKSingleton; validateParams overwrites every field on it
     * before each attempt.
     */
    PGMerchantInputDetails.PGMerchantInputDetailsBuilder pgMerchantInputDetailsBuilder;
    PGMerchantInputDetails pgMerchantInputDetails;

    private checkInternet checkInternet;


    /**
     * Ends the given activity with RESULT_CANCELED and a bundle of status and statusDesc: true
     * gives MC07 "Cancelled By User", and false gives MC05 "Technical error". Because finish is
     * called here, the caller's activity is closing once this returns.
     */
    public static void resultCancel(boolean fromBackOrBackEvent, Activity activity) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        if (fromBackOrBackEvent) {
            b.putString("status", "MC07");
            b.putString("statusDesc", "Cancelled By User");
        } else {
            b.putString("status", "MC05");
            b.putString("statusDesc", "Technical error");
        }
        i.putExtras(b);
        activity.setResult(RESULT_CANCELED, i);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pg_merchant_order);
        ButterKnife.bind(this);
        pgSDKSingleton = PgSDKSingleton.getInstance();
        pgMerchantInputDetailsBuilder = PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder();
        activity = this;
        // The extras are kept in a field because validateParams reads them later, after the
        // connectivity task finishes.
        bundle = activity.getIntent().getExtras();
        // The base URL changes only when isTest is present; without it, the value assigned at the
        // field declaration stays.
        if (bundle != null && bundle.containsKey("isTest")) {
            if (!bundle.getBoolean("isTest", false))
                url = "https://pgupi.gateway.example";
            else
                url = "https://testpgupi.gateway.example";
        }
        initializeProcess();
    }

    /**
     * An AsyncTask instance can be executed only once, so every branch starts a fresh
     * checkInternet. A pending or running one is cancelled first so that two checks do not both
     * reach InitPgWeb.
     */
    protected void initializeProcess() {

        if (checkInternet == null) {
            checkInternet = new checkInternet();
            checkInternet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (checkInternet.getStatus() == AsyncTask.Status.PENDING) {
            checkInternet.cancel(true);
            checkInternet = new checkInternet();
            checkInternet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (checkInternet.getStatus() == AsyncTask.Status.RUNNING) {
            checkInternet.cancel(true);
            checkInternet = new checkInternet();
            checkInternet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (checkInternet.getStatus() == AsyncTask.Status.FINISHED) {
            checkInternet = new checkInternet();
            checkInternet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            checkInternet = new checkInternet();
            checkInternet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // isActive is set on a background thread, so right after onCreate it can still be false
        // here; in that case the check started in onCreate is cancelled and restarted.
        if (isActive) {
            Log.d(TAG, "Internet is good");
        } else {
            Log.d(TAG, "check for internet");
            initializeProcess();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    private void InitPgWeb() {
        validateParams();
    }


    /**
     * Copies each known extra into the builder, writing "" for any absent key so nothing from an
     * earlier attempt lingers in the shared builder; CheckData then rejects the required fields
     * left empty. Extra keys and setters do not always match by name: payerMobileNo feeds
     * setPayerMobile, and callbackurl feeds setMerchantCallbackUrl.
     */
    private void validateParams() {
        if (bundle != null) {
            if (bundle.containsKey("merchantName")) {
                pgMerchantInputDetailsBuilder.setMerchantName(bundle.getString("merchantName"));
            } else {
                pgMerchantInputDetailsBuilder.setMerchantName("");
            }
            if (bundle.containsKey("merchantAmount")) {
                pgMerchantInputDetailsBuilder.setMerchantAmount(bundle.getString("merchantAmount"));
            } else {
                pgMerchantInputDetailsBuilder.setMerchantAmount("");
            }
            if (bundle.containsKey("merchantTxnId")) {
                pgMerchantInputDetailsBuilder.setMerchnatTxnId(bundle.getString("merchantTxnId"));
            } else {
                pgMerchantInputDetailsBuilder.setMerchnatTxnId("");
            }
            if (bundle.containsKey("merchantMessage")) {
                pgMerchantInputDetailsBuilder.setMerchantMessage(bundle.getString("merchantMessage"));
            } else {
                pgMerchantInputDetailsBuilder.setMerchantMessage("");
            }
            if (bundle.containsKey("merchantPaymentOption")) {
                pgMerchantInputDetailsBuilder.setMerchantPaymentOption(bundle.getString("merchantPaymentOption"));
            } else {
                pgMerchantInputDetailsBuilder.setMerchantPaymentOption("");
            }
            if (bundle.containsKey("payerEmailId")) {
                pgMerchantInputDetailsBuilder.setPayerEmailId(bundle.getString("payerEmailId"));
            } else {
                pgMerchantInputDetailsBuilder.setPayerEmailId("");
            }
            if (bundle.containsKey("payerMobileNo")) {
                pgMerchantInputDetailsBuilder.setPayerMobile(bundle.getString("payerMobileNo"));
            } else {
                pgMerchantInputDetailsBuilder.setPayerMobile("");
            }
            if (bundle.containsKey("payerName")) {
                pgMerchantInputDetailsBuilder.setPayerName(bundle.getString("payerName"));
            } else {
                pgMerchantInputDetailsBuilder.setPayerName("");
            }
            if (bundle.containsKey("merchantKey")) {
                pgMerchantInputDetailsBuilder.setMerchantKey(bundle.getString("merchantKey"));
            } else {
                pgMerchantInputDetailsBuilder.setMerchantKey("");
            }
            if (bundle.containsKey("callbackurl")) {
                pgMerchantInputDetailsBuilder.setMerchantCallbackUrl(bundle.getString("callbackurl"));
            } else {
                pgMerchantInputDetailsBuilder.setMerchantCallbackUrl("");
            }
            // Debug logging follows the same isTest flag that chose the base URL in onCreate.
            if (bundle.containsKey("isTest")) {
                Log.setEnableDebugLog(bundle.getBoolean("isTest"));
            } else {
                Log.setEnableDebugLog(false);
            }



            pgMerchantInputDetails = pgMerchantInputDetailsBuilder.init();
            // A missing required field throws here. The exception reaches the catch in
            // onPostExecute, which ends the screen with MC05 through resultCancel.
            CheckData checkData = new CheckData(pgMerchantInputDetails,this);
            // Reached only when the CheckData constructor returned without throwing.
            if (!checkData.isAllParamTrue()) {
                resultCancel(false,this);
            } else {
                initiateTransactionProcess();
            }

        } else {
            // Without extras there is nothing to pay for, so the screen ends as MC05.
            Log.d(TAG, "bundle is null here");
            resultCancel(false, this);
        }
    }


    /**
     * Builds the form body for the gateway's /payment page and starts CustomWebView with it under
     * request code 11, which onActivityResult matches.
     */
    private void initiateTransactionProcess() {
        // Unix time in seconds, so 1700000000123 ms becomes "1700000000".
        ts = String.valueOf(System.currentTimeMillis() / 1000);
        Log.d(TAG, "MPSD" + ts + "SD");
        // Each init() call builds from the same singleton builder that validateParams filled,
        // unless it was replaced through setPgMerchantInputDetailsBuilder in between. The amount
        // must parse as an int: "10.50" throws NumberFormatException, which reaches the catch in
        // onPostExecute and ends the screen as MC05.
        checkSumReceived = RalnetorUtil.generateChecksum(PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getMerchantName(),
                PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getMerchnatTxnId(),
                Integer.parseInt(PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getMerchantAmount()),
                PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getMerchantKey());

        try {

            // Each value is form-encoded as UTF-8, so a payer name "A B" is sent as
            // payer_name=A+B. The checksum is trimmed before encoding, and the field order in the
            // body follows this concatenation.
            postData = "checksum=" + URLEncoder.encode(checkSumReceived.trim(), "UTF-8")+
                    "&merchant_name=" + URLEncoder.encode(PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getMerchantName(), "UTF-8")+
                    "&merchant_txn_id=" + URLEncoder.encode(PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getMerchnatTxnId() ,"UTF-8")+
                    "&amount=" + URLEncoder.encode(PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getMerchantAmount() ,"UTF-8")+
                    "&payer_name=" + URLEncoder.encode(PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getPayerName() ,"UTF-8")+
                    "&merchant_message=" + URLEncoder.encode(PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getMerchantMessage(),"UTF-8") +
                    "&payer_mobile=" + URLEncoder.encode(PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getPayerMobile(),"UTF-8") +
                    "&paymentoptions=" + URLEncoder.encode(PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getMerchantPaymentOption(),"UTF-8") +
                    "&payer_email=" + URLEncoder.encode(PgSDKSingleton.getInstance().getPgMerchantInputDetailsBuilder().init().getPayerEmailId(),"UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.d(TAG,"exception:"+e);
            resultCancel(false,this);
        }

        Log.d(TAG, "postData is :" + postData);
        if (!postData.isEmpty()) {
            Intent webViewIntent = new Intent(activity, CustomWebView.class);
            webViewIntent.putExtra("url", url + "/payment");
            webViewIntent.putExtra("postData", postData);
            startActivityForResult(webViewIntent, 11);
        } else {
            Toast.makeText(activity, "something missing in post data", Toast.LENGTH_SHORT).show();
            resultCancel(false, this);
        }

    }


    /**
     * Request code 11 carries CustomWebView's result. RESULT_OK or RESULT_CANCELED with data is
     * forwarded unchanged to this screen's caller, and the screen closes. A result with no data
     * leaves the screen open, and an OK result with null data is only logged. Any other request
     * code that comes with data closes the screen without setting a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    if (null != data) {
                        Log.d(TAG, "PgMerchantOrderActivity result");
                        RalnetorUtil.bundle2string(data.getExtras());
                        setResult(RESULT_OK, data);
                        finish();
                    }else{
                        Log.d(TAG, "data is null here");
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    if (data != null) {
                        setResult(RESULT_CANCELED, data);
                        finish();
                    }
                }
                break;
            default:
                if (data != null) {
                    RalnetorUtil.bundle2string(data.getExtras());
                    finish();
                }
        }
    }



    /**
     * With isActive true, the user confirms before leaving, and "Yes" cancels as MC07. With
     * isActive false, the back press restarts the connectivity check instead of leaving.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "on back press");
        if (isActive) {
            Log.d(TAG, "have stable internet so go back");

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Are you sure you want to cancel?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    resultCancel(true, PgMerchantOrderActivity.this);
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    try {
                                        if (dialog != null)
                                            dialog.dismiss();
                                    } catch (IllegalArgumentException e) {
                                        Log.e(TAG, "Error: " + e);
                                    }
                                }
                            });
            // If the dialog cannot be shown, the screen is cancelled as MC07 at once rather than
            // left waiting.
            final Dialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Throwable e) {
                Log.e(TAG, "Error: " + e);
                resultCancel(true, this);
                super.onBackPressed();
            }
        } else {
            initializeProcess();
        }


    }


    /**
     * Makes the connectivity decision off the main thread, then on the main thread either proceeds
     * to InitPgWeb or shows a network dialog. A proxy reported by RalnetorUtil.getProxyDetails
     * blocks the payment with its own dialog.
     */
    protected class checkInternet extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Connectivity is assumed to be available.
                isActive = true;
                return isActive;
            } catch (Exception e) {
                Log.e(getClass().getName(), e.getMessage());
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isActiveConnection) {
            super.onPostExecute(isActiveConnection);

            // InitPgWeb runs inside this try, so any exception from it, or from the alert helpers,
            // closes the screen as MC05.
            try {
                if (isActiveConnection != null) {
                    if (isActiveConnection) {
                        if (!RalnetorUtil.getProxyDetails(getApplicationContext())) {
                            Log.d(TAG, "have stable internet good to go");
                            InitPgWeb();
                        } else {
                            Alerts.showNetworkDialog(PgMerchantOrderActivity.this, "Check your network settings. (Proxy)");
                        }
                    } else {
                        Alerts.showNetworkDialog(PgMerchantOrderActivity.this, "Please connect to an active internet connection!");
                    }
                } else {
                    Alerts.showNetworkDialog(PgMerchantOrderActivity.this, "Please connect to an active internet connection!");
                }
            } catch (Exception e) {
                Log.e(getClass().getName(), e.getMessage());
                resultCancel(false, PgMerchantOrderActivity.this);
            }
        }


    }


}
