/*
 * Robolectric tests for the HTTP client and its payload encryption. One test runs a local echo
 * server to check that postEncrypted sends an AES-encrypted, HMAC-signed body with no X-Sxwl-Enc
 * header, and still hands back the plain answer. The same test checks that post sends and returns
 * bodies untouched. Another calls SxwlCrypto.decryptResponse directly on plain, wrapped and
 * enveloped bodies, with right and wrong keys. The last fetches the high-value config from the
 * harness backend and checks what SxwlStorage holds.
 */
package com.belmevia.ads.http

import android.util.Base64
import com.belmevia.ads.SxwlStorage
import com.belmevia.ads.http.crypto.AesHelper
import com.belmevia.ads.http.crypto.HmacSigner
import com.belmevia.ads.http.crypto.KeyProvider
import com.belmevia.ads.http.crypto.SxwlCrypto
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.Call
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rocket.service.superv.AppHarness

@RunWith(RobolectricTestRunner::class)
class HttpTest {
    companion object {
        // SxwlHttp reads its URLs when it loads, which any request here makes it do.
        @BeforeClass @JvmStatic
        fun startBackend() { AppHarness.startBackend() }
    }

    @Test
    fun postEncryptedSendsSignedCipherAndHandsBackThePlainAnswer() {
        val got = LinkedBlockingQueue<Pair<String?, String>>()
        // Answers as the backend's echo does: {code, msg, data: the request body}.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { ex ->
                val body = ex.requestBody.readBytes().decodeToString()
                got += ex.requestHeaders.getFirst("X-Sxwl-Enc") to body
                val out = """{"code":200,"msg":"ok","data":$body}""".toByteArray()
                ex.sendResponseHeaders(200, out.size.toLong())
                ex.responseBody.use { it.write(out) }
            }
            start()
        }
        val path = "/appApi/app/free/test/enc"
        // Turns the async callback into a blocking result. An error fails the future, and a silent
        // server fails after 10 s.
        fun call(encrypted: Boolean): String {
            val answer = CompletableFuture<String>()
            val cb = object : OkHttpUtils.Callback {
                override fun onError(call: Call, code: Int, msg: String?) { answer.completeExceptionally(Exception("$code $msg")) }
                override fun onSuccess(call: Call, response: String) { answer.complete(response) }
            }
            val url = "http://127.0.0.1:${server.address.port}$path"
            OkHttpUtils.getInstance().run { if (encrypted) postEncrypted(url, mapOf("msg" to "hi"), cb) else post(url, mapOf("msg" to "hi"), cb) }
            return answer.get(10, SECONDS)
        }
        val plain = """{"msg":"hi"}"""
        // The server echoed the encrypted fields inside `data`, and the client decrypted them back
        // to the original map as JSON.
        assertEquals(plain, call(true))
        val (header, sent) = got.take()
        val o = JSONObject(sent)
        // The encrypted request carries no X-Sxwl-Enc header, and its body has exactly these six
        // fields.
        assertEquals(null to setOf("encKey", "iv", "encData", "timestamp", "nonce", "sign"), header to o.keys().asSequence().toSet())
        // The signature covers method + path + encData + timestamp + nonce, keyed by the shared
        // HMAC secret.
        assertTrue(HmacSigner.verify(KeyProvider.getHmacSecret(), "POST$path" + o["encData"] + o["timestamp"] + o["nonce"], o.getString("sign")))
        // unmarked requests pass as they are
        assertEquals("""{"code":200,"msg":"ok","data":$plain}""", call(false))
        // Plain posts send the map as JSON, with no header.
        assertEquals(null to plain, got.take())
        server.stop(0)
    }

    @Test
    fun decryptResponseKeepsPlainBodiesAndOpensWrappedOnes() {
        val k = AesHelper.genKey()
        // The IV comes from a second genKey, so the key and IV are independent.
        val iv = AesHelper.genKey().iv
        val plain = """{"code":200,"data":{"x":1}}"""
        val enc = """{"encKey":"","iv":"${Base64.encodeToString(iv, Base64.NO_WRAP)}","encData":"${AesHelper.encrypt(k.key, iv, plain.toByteArray())}"}"""
        // All three shapes open to the same text: a plain body, an envelope whose data is wrapped,
        // and a bare wrapped body.
        for (body in listOf(plain, """{"code":200,"data":$enc}""", enc)) assertEquals(plain, SxwlCrypto.decryptResponse(body, k))
        // another request's key, or a body that is no JSON
        for ((body, key) in listOf(enc to AesHelper.genKey(), "oops" to k))
            // A different key or a body that is not JSON throws rather than returning garbage.
            assertThrows(RuntimeException::class.java) { SxwlCrypto.decryptResponse(body, key) }
    }

    @Test
    fun queryHighConfigStoresTheBackendsHighValueConfig() {
        SxwlStorage.getInstance().highValueConfig = null
        // The fetch is asynchronous. The test polls storage for up to 10 s.
        SxwlHttp.queryHighConfig("82364")
        AppHarness.idleUntil(10_000) { SxwlStorage.getInstance().highValueConfig != null }
        val c = SxwlStorage.getInstance().highValueConfig.getPlacementConfig("inter_main")
        // The backend's data gives inter_main the high slot inter_high, times 3, mep 1 and delay
        // 0.
        assertEquals(listOf("inter_high", 3, 1, 0), listOf(c.hc, c.times, c.mep, c.delay))
    }
}
