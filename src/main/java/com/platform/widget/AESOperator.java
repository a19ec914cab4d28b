/*
 * Encrypts a UTF-8 string with AES in CBC mode, using one fixed key and IV through a single static
 * instance, and returns the ciphertext as Base64 text.
 */
package com.platform.widget;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加密，结果为 Base64（NO_WRAP）；服务端用同样的 key 和 iv 解密
 */
public class AESOperator {
    public static final String sKey = "platform_booking";
    public static final String ivParameter = "0102030405060708";
    private static AESOperator instance = new AESOperator();

    public static AESOperator getInstance() {
        return instance;
    }

    public String encrypt(String src) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key bytes must be 16, 24 or 32 long and the IV bytes exactly 16, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(ivParameter.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(src.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
