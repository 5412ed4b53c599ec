/*
 * Carries one HTTP exchange: the status code, the parsed JSON body and the response headers, plus
 * text copies of the request's URI, method type, headers and body. Network fills one per call, and
 * its status handler reads it back, for example to report these details after a 429.
 */
package com.ralnetor.pg.sdk.pojo;

import okhttp3.Headers;

import org.json.JSONObject;

public class ResponseData {
    /**
     * The text fields start as empty strings, so their getters return empty text rather than null
     * until a setter stores something else; the status code starts at 0, and the JSON object and
     * headers start at null.
     */
    String type= "";
    int statuscode;
    String requestHeaders ="";
    String requestBody = "";
    String responseBody ="";
    String requestUri ="";
    JSONObject jsonObject;
    Headers responseHeaders;

    public ResponseData () {}

    public ResponseData(int statuscode, JSONObject jsonObject, Headers responseHeaders){
        this.statuscode = statuscode;
        this.jsonObject = jsonObject;
        this.responseHeaders = responseHeaders;
    }

    public ResponseData(int statuscode, JSONObject jsonObject) {
        this.statuscode = statuscode;
        this.jsonObject = jsonObject;
    }

    /**
     * Status-only form, used by Network for the connectivity ping; the JSON object and headers
     * stay null here, and the text fields keep their empty defaults.
     */
    public ResponseData(int statuscode) {
        this.statuscode = statuscode;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }

    public Headers getResponseHeaders() {
        return responseHeaders;
    }



    public void setResponseHeaders(Headers responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    // Getter Methods
    public int getStatuscode() {
        return statuscode;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    // Setter Methods
    public void setStatuscode(int statuscode) {
        this.statuscode = statuscode;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
