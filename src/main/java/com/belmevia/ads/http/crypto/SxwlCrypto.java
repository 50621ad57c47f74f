package com.belmevia.ads.http.crypto;

import android.util.Base64;

import com.belmevia.ads.utils.SxwlLog;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 加密/解密/签名 统一入口
 *
 * 加密模式：AES GCM + RSA
 * 1. 生成随机 AES key + IV
 * 2. AES-256-GCM 加密 JSON
 * 3. RSA 加密 AES key
 * 4. HMAC 签名
 */
public class SxwlCrypto {

    /**
     * 加密请求（AES GCM + RSA）
     *
     * @param method  HTTP 方法
     * @param path    请求路径
     * @param bizJson 业务 JSON
     * @param keyIv   预生成的 AES key 和 IV
     * @return 加密后的 JSON body
     */
    public static String encryptRequest(String method, String path, String bizJson, AesHelper.KeyIv keyIv) {
        try {
            // AES-GCM 加密
            String encData = AesHelper.encrypt(keyIv.key, keyIv.iv, bizJson.getBytes("UTF-8"));

            // RSA 加密 AES key
            String encKey = RsaHelper.encrypt(KeyProvider.getRsaPublicKeyBase64(), keyIv.key);

            // HMAC 签名
            String timestamp = String.valueOf(System.currentTimeMillis());
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String signMsg = method + path + encData + timestamp + nonce;
            String sign = HmacSigner.sign(KeyProvider.getHmacSecret(), signMsg);

            // 构造请求 body
            JSONObject body = new JSONObject();
            body.put("encKey", encKey);
            body.put("iv", keyIv.ivBase64());
            body.put("encData", encData);
            body.put("timestamp", timestamp);
            body.put("nonce", nonce);
            body.put("sign", sign);
            return body.toString();
        } catch (Exception e) {
            SxwlLog.e("SxwlCrypto encryptRequest error: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 解密响应
     *
     * @param bodyStr 加密的响应 body
     * @param keyIv   请求时使用的 AES key 和 IV
     * @return 解密后的 JSON
     */
    public static String decryptResponse(String bodyStr, AesHelper.KeyIv keyIv) {
        try {
            JSONObject decObj = new JSONObject(bodyStr);
            if (!decObj.has("encKey")) {
                if (decObj.optJSONObject("data") != null && decObj.getJSONObject("data").has("encKey")) {
                    decObj = decObj.getJSONObject("data");
                } else {
                    return bodyStr;
                }
            }
            String iv = decObj.getString("iv");
            String encData = decObj.getString("encData");
            byte[] ivBytes = Base64.decode(iv, Base64.DEFAULT);
            byte[] decData = AesHelper.decrypt(keyIv.key, ivBytes, encData);
            return new String(decData, "UTF-8");
        } catch (Exception e) {
            SxwlLog.e("SxwlCrypto decryptResponse error: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
