/*
 * Encrypts a small byte array, here the AES key, with an RSA public key given as Base64 X.509 DER,
 * and returns Base64 ciphertext on one line.
 */
package com.belmevia.ads.http.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密工具（PKCS1 填充）
 */
public class RsaHelper {

    /**
     * RSA 公钥加密
     *
     * @param publicKeyBase64 Base64 编码的 X509 公钥
     * @param plain           待加密数据（AES key）
     * @return Base64 编码的密文
     */
    public static String encrypt(String publicKeyBase64, byte[] plain) {
        try {
            byte[] keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            // With PKCS#1 v1.5 padding the input may be at most the key size in bytes minus 11,
            // for example 245 bytes for a 2048-bit key, so a 32-byte AES key fits.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(plain);
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("RSA encrypt failed", e);
        }
    }
}
