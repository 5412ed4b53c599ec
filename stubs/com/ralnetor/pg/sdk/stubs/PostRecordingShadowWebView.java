/*
 * Stand-in for the WebView's post: Robolectric's own ShadowWebView does not record postUrl. Named in
 * @Config(shadows = ...), this one records the url and form bytes that CustomWebView posts.
 */
package com.ralnetor.pg.sdk.stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PostRecordingShadowWebView extends ShadowWebView {
    public String lastPostUrl;
    public byte[] lastPostData;

    /**
     * Only records: unlike Android's WebView, nothing loads, so onPageStarted never fires.
     */
    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostUrl = url;
        lastPostData = postData;
    }
}
