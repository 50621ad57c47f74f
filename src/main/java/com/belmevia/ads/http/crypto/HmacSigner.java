package com.belmevia.ads.http.crypto;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 签名工具
 */
public class HmacSigner {

    /**
     * 生成 HMAC-SHA256 签名（返回 Base64 编码）
     *
     * @param secret  HMAC 密钥
     * @param message 待签名消息：method + path + encData + timestamp + nonce
     * @return Base64 编码的签名
     */
    public static String sign(String secret, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec keySpec = new SecretKeySpec(
                    secret.getBytes("UTF-8"), "HmacSHA256");
            mac.init(keySpec);
            byte[] digest = mac.doFinal(message.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("HMAC sign failed", e);
        }
    }

    /**
     * 验证签名
     *
     * @param secret    HMAC 密钥
     * @param message   待签名消息
     * @param signature 待验证的 Base64 签名
     * @return true 验证通过
     */
    public static boolean verify(String secret, String message, String signature) {
        String expected = sign(secret, message);
        return expected.equals(signature);
    }
}
