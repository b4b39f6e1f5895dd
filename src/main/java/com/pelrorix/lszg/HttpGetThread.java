/*
 * Runs one blocking GET off the calling thread and answers through the handler, whose looper
 * thread receives the reply. Callers must use start(), not run(), and should pick a what other
 * than 404 so that success and failure can be told apart.
 */
package com.pelrorix.lszg;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET请求线程：HTTP 200时把返回内容作为obj发给handler(what)，否则发404
 */
public class HttpGetThread extends Thread {
    private final Handler handler;
    private final String url;
    private final int what;

    public HttpGetThread(Handler handler, String url, int what) {
        this.handler = handler;
        this.url = url;
        this.what = what;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    handler.sendEmptyMessage(404);
                    return;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                // Decoding only after every read has finished keeps a multi-byte character intact
                // when it is split across two 4096-byte reads.
                handler.obtainMessage(what, body.toString("UTF-8")).sendToTarget();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // A malformed URL or an I/O error partway through the body also ends as 404.
            handler.sendEmptyMessage(404);
        }
    }
}
