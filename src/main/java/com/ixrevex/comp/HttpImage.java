/*
 * Downloads a URL into memory with a plain HttpURLConnection GET and returns the bytes. Failures
 * reach the caller as IOException.
 */
package com.ixrevex.comp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//下载网络图片（微信分享的缩略图）
public class HttpImage {

    /**
     * GET 下载图片，返回图片字节；连接失败或状态码不是200时抛出异常。
     */
    public static byte[] getImage(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        // 5 seconds to connect and 10 seconds per read; a timeout throws SocketTimeoutException,
        // which is an IOException.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("GET");
        try {
            // Any status other than 200 throws, with the status code in the message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("下载图片失败：" + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Reads 4 KB at a time until end of stream, holding the whole image in memory.
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // Runs after the stream is closed, whether the read succeeded or threw.
            conn.disconnect();
        }
    }
}
