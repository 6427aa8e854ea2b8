/*
 * Runs a Weibo request on a new thread for each call and reports the response string or a
 * WeiboException to the listener. The access token is read from the wrapped Weibo inside the
 * thread, so it is the token current when the request runs. Listener callbacks run on that worker
 * thread.
 */
package com.ellatro.sina;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {
    private Weibo mWeibo;

    public AsyncWeiboRunner(Weibo weibo) {
        mWeibo = weibo;
    }

    public void request(final Context context, final String url, final WeiboParameters params,
            final String httpMethod, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String resp = mWeibo.request(context, url, params, httpMethod, mWeibo
                            .getAccessToken());
                    listener.onComplete(resp);
                } catch (WeiboException e) {
                    listener.onError(e);
                }
            }
        }.start();
    }

    public interface RequestListener {
        public void onComplete(String response);

        public void onIOException(IOException e);

        public void onError(WeiboException e);
    }
}
