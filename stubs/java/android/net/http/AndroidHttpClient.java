/*
 * STAND-IN: android.net.http.AndroidHttpClient is not in the Android SDK the app builds against
 * any more. This plain stand-in keeps only what net.HttpProxy calls (newInstance(String),
 * getParams(), execute(HttpUriRequest)) and hands them on to Apache httpclient 4.5.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient(HttpParams params) {
        // A pooling manager, so threads can share the one client as HttpProxy does.
        super(new PoolingClientConnectionManager(), params);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(params, userAgent);
        return new AndroidHttpClient(params);
    }
}
