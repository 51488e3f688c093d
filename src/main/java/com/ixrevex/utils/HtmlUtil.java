/*
 * Turns an HTML fragment into plain text with three regex passes in a fixed order, then entity
 * replacement and trimming.
 */
package com.ixrevex.utils;

import java.util.regex.Pattern;

public class HtmlUtil {

    private static final Pattern SCRIPT_STYLE = Pattern.compile(
            "<(script|style)[^>]*>.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern LINE_BREAK = Pattern.compile(
            "<br\\s*/?>|</p\\s*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    /**
     * 去掉简介里的 HTML 标签，换行标签变成换行，常见实体还原成字符。null 返回 ""。
     */
    public static String getTextFromHtml(String html) {
        if (html == null) {
            return "";
        }
        // Script and style elements go first, together with their contents, because the tag pass
        // alone would strip only their tags and leave the code behind as text.
        String text = SCRIPT_STYLE.matcher(html).replaceAll("");
        text = LINE_BREAK.matcher(text).replaceAll("\n");
        text = TAG.matcher(text).replaceAll("");
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        text = text.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&amp;", "&");
        return text.trim();
    }
}
