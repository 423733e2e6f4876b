/*
 * Volley HurlStack subclass whose constructors chain from the shortest, filling each omitted
 * argument with null before reaching HurlStack.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.toolbox.HurlStack;

import javax.net.ssl.SSLSocketFactory;

public class RequestQueueHttpStack extends HurlStack {
    
    public RequestQueueHttpStack(@NonNull String userAgent) {
        this(userAgent, null);
    }
    
    public RequestQueueHttpStack(@NonNull String userAgent, @Nullable HurlStack.UrlRewriter urlRewriter) {
        this(userAgent, urlRewriter, null);
    }
    
    public RequestQueueHttpStack(@NonNull String userAgent, @Nullable HurlStack.UrlRewriter urlRewriter, @Nullable SSLSocketFactory sslSocketFactory) {
        // Only the URL rewriter and socket factory reach HurlStack; when both are null, HurlStack
        // uses its default URL handling and connection setup.
        super(urlRewriter, sslSocketFactory);
    }
}
