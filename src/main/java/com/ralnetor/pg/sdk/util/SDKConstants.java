package com.ralnetor.pg.sdk.util;

public class SDKConstants
{
    /* UPI Payment Gateway API endpoints and request settings
     */
    public static final String API_BASE_URL_TEST                        = "testpgupi.paygate.example";
    public static final String API_BASE_URL_PRODUCTION                  = "pgupi.paygate.example";
    public static final String API_PAYMENT_URL                          = "/payment";
    public static final String API_CALLBACK_URL                         = "/callback";
    /**
     * Only the two base hosts lack a scheme; the two full URLs below already include one and would
     * be doubled if prefixed again.
     */
    public static final String API_PROTOCOL_HTTPS                       = "https://";
    public static final String KEY_NETWORK_CLASS_RESPONSE               = "response";
    public static final String KEY_REQUEST_TYPE_POST                    = "POST";
    public static final String KEY_REQUEST_TYPE_GET                     = "GET";
    public static final String API_GOOGLE                               = "https://www.google.com";
    /**
     * Has a slash at both ends, unlike the single leading slash of the other path constants.
     */
    public static final String KEY_API_RATELIMIT_LOG                    = "/rate_limit/";
    public static final String API_RALNETOR_FAILPROOF                   = "https://api.paygate.example/checkinternet";
    /* Payment request parameters
     */
    public static final String KEY_REQUEST_PARAM_MERCHANT_NAME         = "merchantName";
    public static final String KEY_REQUEST_PARAM_MERCHANT_AMOUNT       = "merchantAmount";
    public static final String KEY_REQUEST_PARAM_MERCHANT_TXN_ID       = "merchantTxnId";
    public static final String KEY_REQUEST_PARAM_MERCHANT_KEY          = "merchantKey";
    public static final String KEY_REQUEST_PARAM_PAYER_NAME            = "payerName";
    public static final String KEY_REQUEST_PARAM_PAYER_MOBILE_NO       = "payerMobileNo";
    public static final String KEY_REQUEST_PARAM_MERCHANT_MESSAGE      = "merchantMessage";
    public static final String KEY_REQUEST_PARAM_PAYER_EMAIL_ID        = "payerEmailId";
    public static final String KEY_REQUEST_PARAM_MERCHANT_PAYMENT_OPTION        = "merchantPaymentOption";
    /**
     * Spelled all lowercase, unlike the camelCase keys above, so it cannot be derived from their
     * pattern.
     */
    public static final String KEY_REQUEST_PARAM_MERCHANT_CALLBACK_URL = "callbackurl";
    public static final String KEY_TEST                                 = "isTest";
}
