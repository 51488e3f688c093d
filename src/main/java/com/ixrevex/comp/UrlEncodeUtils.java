/*
 * Wraps URLEncoder with the UTF-8 charset, turns null into an empty string, and rethrows the
 * checked encoding exception as an unchecked one.
 */
package com.ixrevex.comp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodeUtils {

    //按 UTF-8 做 URL 编码，null 返回 ""
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 一定支持
            throw new IllegalStateException(e);
        }
    }
}
