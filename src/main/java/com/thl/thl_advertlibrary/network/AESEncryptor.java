/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using a 16-character key
 * as UTF-8 bytes and carrying ciphertext as Base64 text. Both methods return null for a null key
 * or a key whose length is not 16. Decrypt also turns any decoding or decryption failure into
 * null, while Encrypt lets such exceptions propagate.
 */
package com.thl.thl_advertlibrary.network;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryptor {

    /**
     * 加密
     */
    public static String Encrypt(String sSrc, String sKey) throws Exception {
        if (sKey == null) {
            System.out.print("Key为空null");
            return null;
        }
        // 判断Key是否为16位
        if (sKey.length() != 16) {
            System.out.print("Key长度不是16位");
            return null;
        }
        byte[] raw = sKey.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//"算法/模式/补码方式"
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));
        // Base64.DEFAULT wraps the output into lines and ends it with a newline, so the text is
        // not a single line.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);//密文用BASE64转码为字符串
    }


    /**
     * 解密
     */
    public static String Decrypt(String sSrc, String sKey) throws Exception {
        try {
// 判断Key是否正确
            if (sKey == null) {
                System.out.print("Key为空null");
                return null;
            }
// 判断Key是否为16位
            if (sKey.length() != 16) {
                System.out.print("Key长度不是16位");
                return null;
            }
            byte[] raw = sKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // Malformed Base64 input throws here and is caught by the outer handler, which returns
            // null.
            byte[] encrypted1 = Base64.decode(sSrc, Base64.DEFAULT);//先用base64解码
            try {
                // A wrong key or corrupted ciphertext normally fails the padding check here and
                // yields null instead of an exception.
                byte[] original = cipher.doFinal(encrypted1);
                String originalString = new String(original, "utf-8");
                return originalString;
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }
}
