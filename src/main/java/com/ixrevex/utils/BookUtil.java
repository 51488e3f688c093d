/*
 * Guesses a text file's charset from its bytes alone. detect reads up to two bytes to look for a
 * UTF-16 byte-order mark and pushes them back. It then streams the whole input through a strict
 * UTF-8 decoder in isUtf8; the first bad sequence decides GBK.
 */
package com.ixrevex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public class BookUtil {

    private static final String UTF_8 = "UTF-8";
    private static final String GBK = "GBK";
    private static final String UTF_16LE = "UTF-16LE";
    private static final String UTF_16BE = "UTF-16BE";

    /**
     * 判断文本文件的编码，返回 Java 字符集名称：有 UTF-16 的 BOM 时返回 UTF-16LE/UTF-16BE；
     * 其余按 UTF-8 严格解码整个流，成功（含纯 ASCII、空文件）为 UTF-8，否则为 GBK。
     * 读完后关闭流；读取出错时返回 UTF-8。
     */
    public static String detect(InputStream input) {
        // A pushback capacity of 2 matches the most bytes that the mark check ever needs to
        // return.
        PushbackInputStream in = new PushbackInputStream(input, 2);
        try {
            byte[] head = new byte[2];
            int n = 0;
            int r;
            // Loops because a read may return fewer bytes than asked. It stops at the end of the
            // stream, so n is 0 or 1 for files shorter than two bytes.
            while (n < 2 && (r = in.read(head, n, 2 - n)) != -1) {
                n += r;
            }
            if (n == 2) {
                if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
                    return UTF_16LE;
                }
                if ((head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
                    return UTF_16BE;
                }
            }
            if (n > 0) {
                // Pushed back so the UTF-8 check starts at the first byte. A UTF-8 byte-order mark
                // is itself valid UTF-8, so such a file reports UTF-8.
                in.unread(head, 0, n);
            }
            return isUtf8(in) ? UTF_8 : GBK;
        } catch (IOException e) {
            e.printStackTrace();
            return UTF_8;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //分块严格解码，遇到非法或截断的 UTF-8 序列即返回 false
    private static boolean isUtf8(InputStream in) throws IOException {
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        ByteBuffer bytes = ByteBuffer.allocate(8192);
        // UTF-8 每个字节至多解出一个 char，字符缓冲与字节缓冲一样大就不会溢出
        CharBuffer chars = CharBuffer.allocate(8192);
        int n;
        // Reads into the free space after any bytes left from the previous round, so a sequence
        // split across two reads is decoded whole.
        while ((n = in.read(bytes.array(), bytes.position(), bytes.remaining())) != -1) {
            bytes.position(bytes.position() + n);
            bytes.flip();
            // With endOfInput set to false, a sequence cut off at the end of the buffer is not yet
            // an error; it is only left unconsumed.
            if (decoder.decode(bytes, chars, false).isError()) {
                return false;
            }
            chars.clear();
            // 末尾不完整的多字节序列留到下一轮
            bytes.compact();
        }
        bytes.flip();
        // With endOfInput set to true, leftover bytes of an unfinished sequence now count as
        // malformed. For example, input ending in the lone lead byte E4 returns false.
        if (decoder.decode(bytes, chars, true).isError()) {
            return false;
        }
        chars.clear();
        return !decoder.flush(chars).isError();
    }
}
