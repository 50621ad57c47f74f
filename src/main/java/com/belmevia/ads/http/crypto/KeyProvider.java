package com.belmevia.ads.http.crypto;

/**
 * 密钥提供者
 * HMAC secret + RSA 公钥集中管理
 */
public class KeyProvider {

    private static final String HMAC_SECRET = "YOUR_HMAC_SECRET";

    // RSA-2048 public key (X509 SubjectPublicKeyInfo DER, Base64)
    private static final String RSA_PUBLIC_KEY_BASE64 =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxO+cEfJEfkTSixLwNIDd" +
            "tRV7sU/8qfCrK9ISPJZv/nlWAMgYTZZk2dX2+ANUwtf0gdPHExP8M2NKpU0Ghgz/" +
            "gXKXLQv10BdM0bP0lv5mksGWogK/9FzzATnFCtppJClPx7vDKoruT4rHNZLcRpmv" +
            "D4FBvtBAMYw/mV2p6KrC4g9TJR92O6dhC2objuNTcKP1rwG84jcslVF8E4TFfmHy" +
            "bhSnNrx/5mbfb5vJFviOva5yPApRiDw/hS+gbJ2EjgyWMhgZdP1dlno/MBnUSIKk" +
            "7rnvOQ1q1FeuEPfd3f2/hS7V6Pt8jD2DttldChPVTn1QLpung/md9rx8tHQfUV8o" +
            "VwIDAQAB";

    /**
     * 获取 HMAC 签名密钥
     *
     * @return HMAC secret
     */
    public static String getHmacSecret() {
        return HMAC_SECRET;
    }

    /**
     * 获取 RSA 公钥（Base64 编码 DER，用于加密 AES key）
     *
     * @return Base64 编码的 RSA 公钥
     */
    public static String getRsaPublicKeyBase64() {
        return RSA_PUBLIC_KEY_BASE64;
    }
}
