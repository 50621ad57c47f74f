package com.belmevia.ads.http.crypto;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-GCM 加解密工具
 */
public class AesHelper {

    private static final int GCM_TAG_LENGTH = 128;

    /**
     * AES-256-GCM 解密
     *
     * @param key       AES key（32 bytes）
     * @param iv        GCM nonce（12 bytes）
     * @param encryptedBase64 Base64 编码的密文（含 tag）
     * @return 明文字节
     */
    public static byte[] decrypt(byte[] key, byte[] iv, String encryptedBase64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH, iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmSpec);
            byte[] encrypted = Base64.decode(encryptedBase64, Base64.DEFAULT);
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            throw new RuntimeException("AES decrypt failed", e);
        }
    }

    /**
     * AES-256-GCM 加密
     *
     * @param key       AES key（32 bytes）
     * @param iv        GCM nonce（12 bytes）
     * @param plainBytes 明文字节
     * @return Base64 编码的密文（含 tag）
     */
    public static String encrypt(byte[] key, byte[] iv, byte[] plainBytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH, iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmSpec);
            byte[] encrypted = cipher.doFinal(plainBytes);
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("AES encrypt failed", e);
        }
    }

    /**
     * 生成随机 AES key 和 IV
     *
     * @return 包含 key 和 iv 的结果
     */
    public static KeyIv genKey() {
        byte[] key = new byte[32];
        byte[] iv = new byte[12];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(key);
        secureRandom.nextBytes(iv);
        return new KeyIv(key, iv);
    }

    /**
     * AES key + IV 容器
     */
    public static class KeyIv {
        public final byte[] key;
        public final byte[] iv;

        public KeyIv(byte[] key, byte[] iv) {
            this.key = key;
            this.iv = iv;
        }

        public String ivBase64() {
            return Base64.encodeToString(iv, Base64.NO_WRAP);
        }

        public String keyBase64() {
            return Base64.encodeToString(key, Base64.NO_WRAP);
        }
    }
}
