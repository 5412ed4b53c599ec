/*
 * Sends HTTP requests through OkHttp, wraps each result in a map holding one ResponseData under
 * the key "response", and reacts to status codes with toasts and dialogs. makeRequest picks PUT,
 * POST or GET by a case-insensitive match on the type, builds the request, runs it synchronously,
 * times it, logs it and copies request and response details into the ResponseData.
 * otherResponseCodes reads that map back and branches on the status; on 429 it starts
 * RateLimitLog, which posts the exchange's details on a background thread through a new Network
 * and makeRequest. Any exception inside makeRequest is logged and becomes a null result.
 */
package com.ralnetor.pg.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnetor.pg.sdk.pojo.ResponseData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;


import org.json.JSONException;
import org.json.JSONObject;

public class Network {
    /**
     * Each no-argument Network gets its own new client from this initializer; the one-argument
     * constructor replaces it with the client passed in.
     */
    OkHttpClient okHttpClient = new OkHttpClient();

    public Network(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public Network() {
    }

    /**
     * Returns null when the type is none of PUT, POST or GET, when a PUT has no params, and when
     * anything throws, including a null url or type, so callers must check for null before reading
     * "response". execute() blocks until the server answers, so this method belongs off the
     * Android main thread, as in RateLimitLog's doInBackground.
     */
    public HashMap<String, ResponseData> makeRequest(String url, String requestType, Map<String, String> requestParam,
                                                     HashMap<String, String> requestHeaders) {
        // One catch covers all three branches: network failures and JSON parse errors in PUT and
        // GET all end as a logged message and a null return.
        try {
            /**************** PUT **************/
            if (requestType.toUpperCase().equals("PUT")) {
                // PUT sends raw JSON rather than form fields: the whole body is the single string
                // stored under the key "json", e.g. {"json": "{\"a\":1}"} sends {"a":1}; other
                // entries in the map are not sent.
                MediaType JSON
                        = MediaType.parse("application/json; charset=utf-8");

                RequestBody body;
                // A null or empty param map returns null before any request is made.
                if (requestParam != null) {
                    Log.i(getClass().getName(), "\n" +
                            "+------------------------------------------------------------------------+\n" +
                            "|      Params \n");
                    if (!requestParam.isEmpty()) {
                        body = RequestBody.create(JSON, requestParam.get("json"));
                        Log.i(getClass().getName(), "\n" +
                                "|  json\n");
                    } else {
                        return null;
                    }
                    Log.i(getClass().getName(), "\n" +
                            "+------------------------------------------------------------------------+\n");

                } else {
                    return null;
                }

                Request.Builder requestBuilder = new Request.Builder()
                        .url(url)
                        .put(body);

                Request request = requestBuilder.build();
                // Wall-clock milliseconds taken around execute() give the round-trip time; it is
                // only logged and not stored in the ResponseData.
                long t = System.currentTimeMillis();
                Response response = okHttpClient.newCall(request).execute();
                long tEnd = System.currentTimeMillis();
                long tDelta = tEnd - t;

                Log.i(getClass().getName(), "\n" +
                        "+------------------------------------------------------------------------+\n" +
                        "|      Total elapsed http request/response time in milliseconds for \n" +
                        "|      " + url + " \n" +
                        "|     is " + tDelta +
                        "\n" +
                        "+------------------------------------------------------------------------+\n");
                HashMap<String, ResponseData> respMap = new HashMap<String, ResponseData>();
                // The PUT response body must be a JSON object; an array or plain text makes the
                // constructor throw, and the outer catch turns that into a null return. string()
                // reads the whole body, so it can be consumed only once.
                ResponseData responseData = new ResponseData(response.code(), new JSONObject(response.body().string()), response.headers());
                // Request headers and params are kept only as Map.toString() text, e.g. {a=1},
                // which the 429 handler later forwards to the rate-limit report.
                if (requestHeaders != null) {
                    responseData.setRequestHeaders(requestHeaders.toString());
                }
                if (requestParam != null) {
                    responseData.setRequestBody(requestParam.toString());
                }
                responseData.setType("PUT");
                responseData.setRequestUri(url);
                // Each successful call returns a new map with this single key.
                respMap.put("response", responseData);

                // The status and body are read back from the stored ResponseData, so the log
                // prints what the caller receives.
                Log.i(getClass().getName(), "Acme APP RESPONSE DATA for PUT call\n" + "|" + url + "\n" +
                        "+------------------------------------------------------------------------+\n" +
                        "|      Response Header \n" +
                        "|      Code     " + respMap.get("response").getStatuscode() + " \n" +
                        "+------------------------------------------------------------------------+\n" +
                        "|      header size     " + response.headers().size() +
                        "\n" +
                        "|      MESSAGE  " + response.message() +
                        "\n" +
                        "|      PROTOCOL  " + response.protocol() +
                        "\n" +
                        "|      headers to string  " +
                        "\n\n" +
                        "+************************************************************************+\n" + response.headers().toString() + "\n\n" +
                        "+************************************************************************+\n" +
                        "|      RAW RESPONSE  \n" + "|" + response.networkResponse() + "\n" +
                        "+************************************************************************+\n" +
                        "+------------------------------------------------------------------------+\n" +
                        "|      body    \n" + "|      " + respMap.get("response").getJsonObject().toString() +
                        "\n" +
                        "+------------------------------------------------------------------------+\n"
                );

                return respMap;

            } else
                /**************** POST **************/
                if (requestType.toUpperCase().equals("POST")) {
                    // POST always sends a form-encoded body. When requestParam is null or empty,
                    // that body has no fields. Entries with a null key or value are left out.
                    FormBody.Builder formBody = new FormBody.Builder();
                    if (requestParam != null) {
                        Log.i(getClass().getName(), "\n" +
                                "+------------------------------------------------------------------------+\n" +
                                "|      Params \n");
                        if (!requestParam.isEmpty()) {
                            for (Map.Entry<String, String> param : requestParam.entrySet()) {
                                if ((param.getKey() != null && param.getValue() != null)) {
                                    formBody.add(param.getKey(), param.getValue());
                                    Log.i(getClass().getName(), "\n" +
                                            "|  " + param.getKey() + "\n");
                                }
                            }
                            // The four app fields are appended after the caller's entries and only
                            // when the map had entries, so an empty map still posts an empty form.
                            // FormBody.Builder.add appends, so a caller key such as versionCode
                            // would be sent twice.
                            formBody.add("versionCode",String.valueOf(1));
                            formBody.add("versionName", "0.0.1");
                            formBody.add("appId", "com.ralnetor.pg.sdk");
                            formBody.add("buildType", "release");
                        }
                        Log.i(getClass().getName(), "\n" +
                                "+------------------------------------------------------------------------+\n");

                    }

                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    builder.post(formBody.build());

                    // Entries with a null key or value are skipped; addHeader appends, so a name
                    // repeated across calls is sent once per value.
                    if (requestHeaders != null) {
                        Log.i(getClass().getName(), "\n" +
                                "+------------------------------------------------------------------------+\n" +
                                "|      Headers Params \n");
                        if (!requestHeaders.isEmpty()) {
                            for (Map.Entry<String, String> param : requestHeaders.entrySet()) {
                                if ((param.getKey() != null && param.getValue() != null)) {
                                    builder.addHeader(param.getKey(), param.getValue());
                                    Log.i(getClass().getName(), "\n" +
                                            "|  " + param.getKey() + "\n");
                                }
                            }
                        }
                        Log.i(getClass().getName(), "\n" +
                                "+------------------------------------------------------------------------+\n");
                    }
                    Request request = builder.build();
                    long t = System.currentTimeMillis();
                    Response response = okHttpClient.newCall(request).execute();
                    long tEnd = System.currentTimeMillis();
                    long tDelta = tEnd - t;

                    Log.i(getClass().getName(), "\n" +
                            "+------------------------------------------------------------------------+\n" +
                            "|      Total elapsed http request/response time in milliseconds for \n" +
                            "|      " + url + " \n" +
                            "|     is " + tDelta +
                            "\n" +
                            "+------------------------------------------------------------------------+\n");

                    HashMap<String, ResponseData> respMap = new HashMap<String, ResponseData>();
                    JSONObject responseJsonObject = null;
                    // Unlike PUT and GET, POST accepts a body that is not JSON: the raw text is
                    // logged and an empty JSONObject is used instead, so the caller still gets the
                    // status code and headers.
                    String responseString = response.body().string();
                    try {
                        responseJsonObject = new JSONObject(responseString);
                    } catch (JSONException e) {
                        responseJsonObject = new JSONObject();
                        Log.i(getClass().getName(), responseString);
                    }
                    ResponseData responseData = new ResponseData(response.code(), responseJsonObject
                            , response.headers());
                    if (requestHeaders != null) {
                        responseData.setRequestHeaders(requestHeaders.toString());
                    }
                    if (requestParam != null) {
                        // Records the caller's map as given; the four app fields were added to the
                        // form only, so they do not appear in this text.
                        responseData.setRequestBody(requestParam.toString());
                    }
                    responseData.setType("POST");
                    responseData.setRequestUri(url);
                    respMap.put("response", responseData);

                    Log.i(getClass().getName(), "Acme APP RESPONSE DATA for POST call\n" + "|" + url + "\n" +
                            "+------------------------------------------------------------------------+\n" +
                            "|      Response Header \n" +
                            "|      Code     " + respMap.get("response").getStatuscode() + " \n" +
                            "+------------------------------------------------------------------------+\n" +
                            "|      header size     " + response.headers().size() +
                            "\n" +
                            "|      MESSAGE  " + response.message() +
                            "\n" +
                            "|      PROTOCOL  " + response.protocol() +
                            "\n" +
                            "|      headers to string  " +
                            "\n\n" +
                            "+************************************************************************+\n" + response.headers().toString() + "\n\n" +
                            "+************************************************************************+\n" +
                            "|      RAW RESPONSE  \n" + "|" + response.networkResponse() + "\n" +
                            "+************************************************************************+\n" +
                            "+------------------------------------------------------------------------+\n" +
                            "|      body    \n" + "|      " + respMap.get("response").getJsonObject().toString() +
                            "\n" +
                            "+------------------------------------------------------------------------+\n"
                    );

                    return respMap;

                } else
                    /**************** GET **************/
                    if (requestType.toUpperCase().equals("GET")) {
                        // Starts empty so a null or empty param map leaves the URL unchanged.
                        String queryData = "";
                        if (requestParam != null && !requestParam.isEmpty()) {
                            // These puts write into the caller's own map, so after a GET with
                            // params that map also holds the four app fields, and they show up in
                            // the recorded request body below; a null or empty map gets none of
                            // them.
                            requestParam.put("versionCode", String.valueOf(1));
                            requestParam.put("versionName", "0.0.1");
                            requestParam.put("appId", "com.ralnetor.pg.sdk");
                            requestParam.put("buildType", "release");
                            // Example: {id=7} yields id=7 joined to the four app fields with '&',
                            // in the HashMap's iteration order, which is not fixed.
                            queryData = mapToQueryBuilder(requestParam);
                        }
                        Request.Builder builder = new Request.Builder();
                        // A blank query leaves the URL as given; otherwise '?' and the query are
                        // appended to it.
                        if (queryData != null) {
                            if (queryData.trim().isEmpty()) {
                                builder.url(url);
                            } else {
                                builder.url(url + "?" + queryData);
                            }
                        } else
                            builder.url(url);

                        if (requestHeaders != null && !requestHeaders.isEmpty()) {
                            for (Map.Entry<String, String> param : requestHeaders.entrySet()) {
                                if ((param.getKey() != null && param.getValue() != null)) {
                                    builder.addHeader(param.getKey(), param.getValue());
                                }
                            }
                        }
                        Request request = builder.build();
                        long t = System.currentTimeMillis();
                        Response response = okHttpClient.newCall(request).execute();
                        long tEnd = System.currentTimeMillis();
                        long tDelta = tEnd - t;

                        Log.i(getClass().getName(), "\n" +
                                "+------------------------------------------------------------------------+\n" +
                                "|      Total elapsed http request/response time in milliseconds for \n" +
                                "|      " + url + " \n" +
                                "|      is " + tDelta + "ms" +
                                "\n" +
                                "+------------------------------------------------------------------------+\n");

                        HashMap<String, ResponseData> respMap = new HashMap<String, ResponseData>();
                        ResponseData responseData;
                        // the connectivity ping only needs the status code
                        if(url.equals("https://www.google.com")) {
                            // Status-only result: the body is closed unread, the JSON object and
                            // headers stay null, and type, URI and request text keep their empty
                            // defaults.
                            responseData = new ResponseData(response.code());
                            response.body().close();
                        }else {
                            // Every GET other than the ping must return a JSON object; any other
                            // body makes the constructor throw and the method return null.
                            responseData = new ResponseData(response.code(), new JSONObject(response.body().string())
                                    , response.headers());
                            if (requestHeaders != null) {
                                responseData.setRequestHeaders(requestHeaders.toString());
                            }
                            if (requestParam != null) {
                                responseData.setRequestBody(requestParam.toString());
                            }
                            responseData.setType("GET");
                            responseData.setRequestUri(url);
                            response.body().close();
                        }
                        // Both GET branches store under the same key, so callers read the ping
                        // result the same way as any other.
                        respMap.put("response", responseData);
                        // Log text for the ping, whose ResponseData holds no JSON to print;
                        // calling getJsonObject().toString() on it would hit null.
                        String bodyText  = "TEst Ping";
                        if(!url.equals("https://www.google.com")){
                            bodyText = respMap.get("response").getJsonObject().toString();
                        }

                        Log.i(getClass().getName(), "Acme APP RESPONSE DATA for GET call\n" + "|" + url + "\n" +
                                "+------------------------------------------------------------------------+\n" +
                                "|      Response Header \n" +
                                "|      Code     " + response.code() + " \n" +
                                "+------------------------------------------------------------------------+\n" +
                                "|      header size     " + response.headers().size() +
                                "\n" +
                                "|      MESSAGE  " + response.message() +
                                "\n" +
                                "|      PROTOCOL  " + response.protocol() +
                                "\n" +
                                "|      headers to string  " +
                                "\n\n" +
                                "+************************************************************************+\n" + response.headers().toString() + "\n\n" +
                                "+************************************************************************+\n" +
                                "|      RAW RESPONSE  \n" + "|" + response.networkResponse() + "\n" +
                                "+************************************************************************+\n" +
                                "+------------------------------------------------------------------------+\n" +
                                "|      body    \n" + "|      " + bodyText +
                                "\n" +
                                "+------------------------------------------------------------------------+\n"
                        );

                        return respMap;
                    }

        } catch (Exception e) {
            Log.e(getClass().getName(), e.toString());
        }
        // Reached after a caught exception or when the type matched none of PUT, POST and GET.
        return null;
    }

    /**
     * Joins the entries as key=value separated by '&'. Keys and values pass through URLEncoder,
     * so {"a b": "x&y"} yields "a+b=x%26y", and a null value is sent as "null". An empty map
     * yields "". UTF-8 is always supported, so the declared exception is not expected in practice.
     */
    public String mapToQueryBuilder(Map<String, String> queryMap) throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry<String, String> e : queryMap.entrySet()) {
            // A separator goes before every entry but the first, so the result has no leading or
            // trailing '&'.
            if (stringBuilder.length() > 0) stringBuilder.append('&');
            stringBuilder.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        // Only the keys are logged here, not the values.
        Log.i(getClass().getName(), "+------------------------------------------------------------------------+\n" +
                "|   Query Params    \n" +
                "|     " + queryMap.keySet().toString() + "\n" +
                "+------------------------------------------------------------------------+");
        return stringBuilder.toString();
    }




    /**
     * statuscode alone chooses the branch and is not checked against the code stored in the map.
     * When activity is non-null it hosts the dialogs; otherwise context does. Toasts use context
     * in every branch.
     */
    public void otherResponseCodes(Context context, Activity activity, int statuscode
            , HashMap<String, ResponseData> responseMap ) {

        // A null map, which makeRequest returns on failure, skips all handling, including the
        // toasts.
        if(responseMap != null){
            switch (statuscode) {
                // 400 shows the server's "message" field; a body without it throws JSONException,
                // which is logged, and no toast appears.
                case 400:
                    try {
                        Toast.makeText(context, responseMap.get("response").getJsonObject().getString("message"),
                                Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        Log.e(getClass().getName(), e.toString());
                    }
                    break;
                // 404 shows the fixed contact dialog plus a short toast; the two branches differ
                // only in which object hosts the dialog.
                case 404:
                    if (activity != null) {
                        Alerts.showContactUsDialog(activity,
                                "The details that you are trying to access is not available at the moment.\nKindly check that you are accessing from your registered mobile.\n\n\nYou may contact us on - +910000000000!");
                        Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                    } else {
                        Alerts.showContactUsDialog(context,
                                "The details that you are trying to access is not available at the moment.\nKindly check that you are accessing from your registered mobile.\n\n\nYou may contact us on - +910000000000!");
                        Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 425 shows the server's message in the closing dialog; when the body lacks
                // "message" the error is logged and no dialog appears.
                case 425:
                    if(activity == null) {
                        try {
                            Alerts.showClosingAppDialog(context,
                                    responseMap.get("response").getJsonObject().getString("message"));
                        } catch (JSONException e) {
                            Log.e(getClass().getName(), e.toString());
                        }
                    }else{
                        try {
                            Alerts.showClosingAppDialog(activity,
                                    responseMap.get("response").getJsonObject().getString("message"));
                        } catch (JSONException e) {
                            Log.e(getClass().getName(), e.toString());
                        }
                    }
                    break;
                // 429 tells the user to retry, logs the response headers, and reports the whole
                // exchange to the rate-limit endpoint in the background.
                case 429:
                    Toast.makeText(context, "Please retry after some time.", Toast.LENGTH_SHORT).show();
                    Log.w("network", responseMap.get("response").getResponseHeaders().toString());
                    RateLimitLog log = new RateLimitLog(context);
                    // Argument order is fixed: URI, type, request headers, request body, response
                    // headers, response body, matching params[0] to params[5] in doInBackground.
                    // An AsyncTask can be executed only once, so a new RateLimitLog is created for
                    // each 429.
                    log.execute(responseMap.get("response").getRequestUri(), responseMap.get("response").getType(),
                            responseMap.get("response").getRequestHeaders(), responseMap.get("response").getRequestBody(),
                            responseMap.get("response").getResponseHeaders().toString(), responseMap.get("response").getJsonObject().toString());
                    break;
                // 500, 501, 502 and 503 each repeat this same branch word for word, so a change to
                // the message or toast must be made in all four.
                case 500:
                    if(activity == null) {
                        Alerts.showClosingAppDialog(context, "Looks like everyone decided to pool at the same time and our servers did not hold up.\nIf you are seeing this, our engineering geeks are already at work.\n\n\nHold on. We'll be back soon!");
                        Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                    }else{
                        Alerts.showClosingAppDialog(activity, "Looks like everyone decided to pool at the same time and our servers did not hold up.\nIf you are seeing this, our engineering geeks are already at work.\n\n\nHold on. We'll be back soon!");
                        Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 501:
                    if(activity == null) {
                        Alerts.showClosingAppDialog(context, "Looks like everyone decided to pool at the same time and our servers did not hold up.\nIf you are seeing this, our engineering geeks are already at work.\n\n\nHold on. We'll be back soon!");
                        Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                    }else{
                        Alerts.showClosingAppDialog(activity, "Looks like everyone decided to pool at the same time and our servers did not hold up.\nIf you are seeing this, our engineering geeks are already at work.\n\n\nHold on. We'll be back soon!");
                        Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                    }
                    break;
                        case 502:
                            if(activity == null) {
                                Alerts.showClosingAppDialog(context, "Looks like everyone decided to pool at the same time and our servers did not hold up.\nIf you are seeing this, our engineering geeks are already at work.\n\n\nHold on. We'll be back soon!");
                                Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                            }else{
                                Alerts.showClosingAppDialog(activity, "Looks like everyone decided to pool at the same time and our servers did not hold up.\nIf you are seeing this, our engineering geeks are already at work.\n\n\nHold on. We'll be back soon!");
                                Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 503:
                            if(activity == null) {
                                Alerts.showClosingAppDialog(context, "Looks like everyone decided to pool at the same time and our servers did not hold up.\nIf you are seeing this, our engineering geeks are already at work.\n\n\nHold on. We'll be back soon!");
                                Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                            }else{
                                Alerts.showClosingAppDialog(activity, "Looks like everyone decided to pool at the same time and our servers did not hold up.\nIf you are seeing this, our engineering geeks are already at work.\n\n\nHold on. We'll be back soon!");
                                Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // Any other code, including 2xx and 401, gets the closing dialog with the
                        // server's message, or only a log entry when the body has no "message".
                        default:
                            if(activity == null) {
                                try {
                                    Alerts.showClosingAppDialog(context,
                                            responseMap.get("response").getJsonObject().getString("message"));
                                } catch (JSONException e) {
                                    Log.e(getClass().getName(), e.toString());
                                }
                            }else{
                                try {
                                    Alerts.showClosingAppDialog(activity,
                                            responseMap.get("response").getJsonObject().getString("message"));
                                } catch (JSONException e) {
                                    Log.e(getClass().getName(), e.toString());
                                }
                            }
                            break;
                    }
            }
    }

    /**
     * Inner class, so each instance keeps a reference to the enclosing Network, yet it sends
     * through a new Network built on a new OkHttpClient.
     */
    public class RateLimitLog extends AsyncTask<String, Void, HashMap<String, ResponseData>>{
        Context context;
        public RateLimitLog(Context context){
            this.context = context;
        }
        @Override
        protected HashMap<String, ResponseData> doInBackground(String... params) {
            Network network = new Network(new OkHttpClient());
            String uri = "https://api.example/rate_limit/";
            HashMap<String, String> reqParam = new HashMap<>();
            reqParam.put("request_uri", params[0]);
            reqParam.put("request_type", params[1]);
            reqParam.put("request_headers", params[2]);
            reqParam.put("request_body", params[3]);
            reqParam.put("response_headers", params[4]);
            reqParam.put("response_body", params[5]);



            // The POST result, or null when it fails, becomes the task's result.
            return network.makeRequest(uri, "POST", reqParam, null);

        }


    }
}
