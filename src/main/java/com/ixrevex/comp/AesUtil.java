/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode, using a key and IV that the static
 * initializer reads once from native methods. encrypt turns the ciphertext into lowercase hex
 * through asHex, and decrypt reverses that through HexToByte, so each accepts the other's output.
 * getSecretKey right-pads the key string with '0' to 32 characters before use. Any failure is
 * printed and returned as null.
 */
package com.ixrevex.comp;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES的解密与加密工具类
 */
public class AesUtil {

    // 密钥长度
    public static final int SECRET_KEY_LENGTH = 32;
    // 默认填充字符
    private static final String DEFAULT_VALUE = "0";
    // UTF-8
    private static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
    // 算法
    private static final String KEY_ALGORITHM = "AES";

    // 算法/模式/补码方式
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";

    //C++ JNI
    private static native String getKeyValue();
    private static native String getIv();

    private static String IVKey="";
    private static String secretKey="";

    static {
        // Runs on first use of the class. If the native methods are not bound to a loaded library,
        // this throws and the class fails to initialize.
        IVKey = getIv();
        secretKey = getKeyValue();
    }

    /**
     * 二进制转字符，byte[]->str: 16进制的字符
     *
     * @param buf 字节数组
     * @return 16进制的字符
     */
    public static String asHex(byte buf[]) {
        StringBuffer strBuffer = new StringBuffer(buf.length * 2);
        for (int j = 0; j < buf.length; j++) {
            // Pads single-digit values so every byte gives exactly two characters; for example
            // 0x0A becomes "0a" rather than "a".
            if ((buf[j] & 0xff) < 0x10) {
                strBuffer.append("0");
            }
            strBuffer.append(Long.toString(buf[j] & 0xff, 16));
        }
        return strBuffer.toString();
    }

    public static byte[] HexToByte(String hexString) {
        // Uppercasing lets lowercase output from asHex match the uppercase table in charToByte.
        // The length is halved, so an odd trailing character is ignored.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first character gives the high nibble and the second the low one: "0A" gives
            // 0x00<<4 | 0x0A = 0x0A.
            bytes[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return bytes;
    }

    public static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * AES 加密
     *
     * @param content 需要加密的内容
     * @return {String}   加密后的字符串
     */
    public static String encrypt(String content) {

        try {
            // CBC needs a 16-byte IV. An IV string of any other UTF-8 byte length makes init
            // throw, which ends in a null return.
            IvParameterSpec iv = new IvParameterSpec(IVKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(secretKey), iv);

            byte[] byteEncode = cipher.doFinal(content.getBytes(CHARSET_UTF8));

            return asHex(byteEncode);

        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * AES 解密
     *
     * @param encryptedContent 需要解密的内容
     * @return {String} 解密后的字符串
     */
    public static String decrypt(String encryptedContent) {
        IvParameterSpec iv = new IvParameterSpec(IVKey.getBytes(StandardCharsets.UTF_8));

        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(secretKey), iv);

            byte[] byteContent = cipher.doFinal(HexToByte(encryptedContent));

            return new String(byteContent, CHARSET_UTF8);
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * 通过密码生成密钥
     *
     * @param content 密钥内容
     * @return {SecretKeySpec} 生成的密钥
     */
    public static SecretKeySpec getSecretKey(String content) {
        // The key bytes are the padded string's UTF-8 bytes, so a 32-character ASCII key gives a
        // 256-bit AES key.
        String secretKeyContent = toMakeKey(content, SECRET_KEY_LENGTH, DEFAULT_VALUE);
        return new SecretKeySpec(secretKeyContent.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
    }

    /**
     * 异常处理
     *
     * @param e 异常
     */
    private static void handleException(Exception e) {
        e.printStackTrace();
    }

    /**
     * 长度不足时，后面填充字符补足到指定长度
     *
     * @param content   原字符串
     * @param length    密钥强度
     * @param paddingKey 填充key
     * @return {String} 新的key
     */
    private static String toMakeKey(String content, int length, String paddingKey) {
        int strLen = content.length();
        // Shorter content gets length - strLen copies of paddingKey; for example, a 20-character
        // key gains 12 '0's. Content at or over the length is returned unchanged, not truncated.
        if (strLen < length) {
            StringBuilder builder = new StringBuilder();
            builder.append(content);
            for (int i = 0; i < length - strLen; i++) {
                builder.append(paddingKey);
            }
            content = builder.toString();
        }
        return content;
    }
}
