/*
 * Encrypts and signs the bodies of requests flagged with header X-Sxwl-Enc set to "1", and
 * decrypts their responses. A fresh AES key and IV from AesHelper.genKey serve one call:
 * SxwlCrypto.encryptRequest uses them to build the encrypted body, the same KeyIv is attached to
 * the request as a SecureTag, and SxwlCrypto.decryptResponse later applies that key to the reply.
 * Unflagged requests, and flagged ones with no body, pass through unchanged.
 */
package com.belmevia.ads.http;

import com.belmevia.ads.http.crypto.AesHelper;
import com.belmevia.ads.http.crypto.SxwlCrypto;
import com.belmevia.ads.utils.SxwlLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * OkHttp 拦截器：自动为标记了 X-Sxwl-Enc: 1 的请求做加密
 *
 * 拦截器将：
 * 1. 读取原始请求 body 作为 bizJson
 * 2. 调用 SxwlCrypto.encryptRequest 生成加密 body
 * 3. 移除 X-Sxwl-Enc 头部，替换 body 为加密 body
 * 4. 解密响应 body
 */
public class SecurityInterceptor implements Interceptor {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // 仅对标记了加密头的请求生效
        String encHeader = originalRequest.header("X-Sxwl-Enc");
        if (!"1".equals(encHeader)) {
            return chain.proceed(originalRequest);
        }

        // 读取原始 body
        RequestBody originalBody = originalRequest.body();
        if (originalBody == null) {
            return chain.proceed(originalRequest);
        }

        // writeTo drains the request body into the buffer, and reading it as UTF-8 yields the
        // plaintext JSON.
        Buffer buffer = new Buffer();
        originalBody.writeTo(buffer);
        String bizJson = buffer.readUtf8();

        // 加密
        AesHelper.KeyIv keyIv = AesHelper.genKey();
        String method = originalRequest.method();
        String path = originalRequest.url().encodedPath();
        String encryptedBody = SxwlCrypto.encryptRequest(method, path, bizJson, keyIv);

        // 构建加密请求
        Request encryptedRequest = originalRequest.newBuilder()
                .removeHeader("X-Sxwl-Enc")
                .post(RequestBody.create(JSON_MEDIA_TYPE, encryptedBody))
                .tag(new SecureTag(keyIv))
                .build();

        Response response = chain.proceed(encryptedRequest);

        // 解密响应
        ResponseBody respBody = response.body();
        if (respBody == null) {
            return response;
        }

        // string() consumes the response stream, so a new body has to be built below even when
        // decryption fails.
        String respStr = respBody.string();
        try {
            respStr = SxwlCrypto.decryptResponse(respStr, keyIv);
        } catch (Exception e) {
            SxwlLog.e("SecurityInterceptor decrypt resp failed: " + e.getMessage());
            // 解密失败返回原始内容
        }
        // The rebuilt body is always labeled as JSON, whatever content type the server sent; on a
        // decrypt failure it carries the undecrypted text.
        ResponseBody decryptedBody = ResponseBody.create(JSON_MEDIA_TYPE, respStr);
        return response.newBuilder()
                .body(decryptedBody)
                .build();
    }

    public static class SecureTag {
        public final AesHelper.KeyIv keyIv;
        public SecureTag(AesHelper.KeyIv keyIv) {
            this.keyIv = keyIv;
        }
    }
}
