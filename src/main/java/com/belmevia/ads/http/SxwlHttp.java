/*
 * Sends the SDK's configuration and test calls through OkHttpUtils and hands parsed results to
 * SxwlStorage. queryConfig posts in plain form and stores each returned strategy by ads id, while
 * queryHighConfig and testEncryptedRequest go through postEncrypted. Each method returns at once
 * and results arrive in Callback.onError or onSuccess, where parse exceptions are logged rather
 * than thrown. One shared Gson instance does all JSON conversion.
 */
package com.belmevia.ads.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmevia.ads.SxwlStorage;
import com.belmevia.ads.bean.HighValueConfig;
import com.belmevia.ads.bean.RespBaseDto;
import com.belmevia.ads.bean.SxwlDto;
import com.belmevia.ads.utils.SxwlLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SxwlHttp {

    /**
     * The default applies unless the JVM system property sxwl.url.base is set; URL_CONFIG and
     * URL_TEST_ENC are derived from it at class load, so the property must be set before SxwlHttp
     * is first used.
     */
    public static final String URL_BASE = System.getProperty("sxwl.url.base", "http://10.0.2.2:9888/appApi");
    public static final String URL_CONFIG = URL_BASE + "/app/free/biz/config";
    // 高价值会话配置接口
    public static final String URL_HIGH_CONFIG = System.getProperty("sxwl.url.high", "https://api.example/appApi/app/free/biz/high");
    // 加密测试接口
    public static final String URL_TEST_ENC = URL_BASE + "/app/free/test/enc";

    /**
     * Gson instances are thread-safe, so this single instance can serve every callback.
     */
    public static final Gson gson=new Gson();

    public static Gson getGson() {
        return gson;
    }

    /**
     * 查询配置接口（明文）
     *
     * @param storage SxwlStorage 实例，用于存储配置
     * @param biz SDK 基础参数（由调用方封装）
     */
    public static void queryConfig(SxwlStorage storage,Map<String,Object> biz) {
        OkHttpUtils.getInstance().post(URL_CONFIG, biz,new OkHttpUtils.Callback(){
            @Override
            public void onError(Call call, int code, String msg) {
                SxwlLog.e("#######get config onError: "+msg);
            }
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    // Parsing with the raw class leaves data as Gson's generic maps and lists, so
                    // it is serialized again and reparsed with a TypeToken to get typed SxwlDto
                    // objects.
                    RespBaseDto<List<SxwlDto>> res = getGson().fromJson(response,RespBaseDto.class);
                    // Only a code of 200 with non-null data is stored; any other response is
                    // ignored without a log.
                    if(res.getCode()==200&&res.getData()!=null){
                        String msg= getGson().toJson(res.getData());
                        List<SxwlDto> data=getGson().fromJson(msg,new TypeToken<List<SxwlDto>>(){}.getType());
                        if(data!=null&&!data.isEmpty()){
                            SxwlLog.d("#######get data 2222");
                            for (SxwlDto sxwlDto : data) {
                                // Entries are added one by one, keyed by getAdsId; what a repeated
                                // id does depends on SxwlStorage.
                                storage.addStrategyDtos(sxwlDto.getAdsId(),sxwlDto);
                                SxwlLog.d("#######sxwlDto.AdsId");
                            }
                        }
                    }
                }catch (Exception ex){
                    SxwlLog.e("#######get json onError: "+ex.getMessage());
                }catch (Throwable t){
                    SxwlLog.e("#######get json onError: "+t.getMessage());
                }
            }
        });
    }

    /**
     * 查询高价值会话配置（加密接口）
     *
     * @param appId 应用ID
     */
    public static void queryHighConfig(String appId) {
        Map<String, Object> biz = new HashMap<>();
        biz.put("appId", appId);

        OkHttpUtils.getInstance().postEncrypted(URL_HIGH_CONFIG, biz, new OkHttpUtils.Callback() {
            @Override
            public void onError(Call call, int code, String msg) {
                SxwlLog.e("#######queryHighConfig onError: code=" + code + " msg=" + msg);
            }

            @Override
            public void onSuccess(Call call, String response) {
                try {
                    HighValueConfig config = getGson().fromJson(response, HighValueConfig.class);
                    // A response whose config section is missing is logged as empty and leaves the
                    // stored config unchanged.
                    if (config != null && config.getConfig() != null) {
                        // Writes to the SxwlStorage singleton rather than to a passed-in instance
                        // as queryConfig does.
                        SxwlStorage.getInstance().setHighValueConfig(config);
                        SxwlLog.d("#######queryHighConfig success, config=" + response);
                    } else {
                        SxwlLog.e("#######queryHighConfig empty config: " + response);
                    }
                } catch (Exception e) {
                    SxwlLog.e("#######queryHighConfig parse error: " + e.getMessage() + " raw=" + response);
                }
            }
        });
    }

    /**
     * 测试加密链路
     *
     * @param appId 应用ID
     * @param message 测试消息
     */
    public static void testEncryptedRequest(String appId, String message) {
        Map<String, Object> biz = new HashMap<>();
        biz.put("appId", appId);
        biz.put("msg", message);
        // The current epoch milliseconds make each test payload differ from the last.
        biz.put("ts", System.currentTimeMillis());

        SxwlLog.d("#######testEncryptedRequest biz: " + getGson().toJson(biz));

        OkHttpUtils.getInstance().postEncrypted(URL_TEST_ENC, biz, new OkHttpUtils.Callback() {
            @Override
            public void onError(Call call, int code, String msg) {
                SxwlLog.e("#######testEnc onError: code=" + code + " msg=" + msg);
            }

            @Override
            public void onSuccess(Call call, String response) {
                try {
                    // Data is logged after reserializing, since the raw class gives it no fixed
                    // type.
                    RespBaseDto<Object> res = getGson().fromJson(response, RespBaseDto.class);
                    SxwlLog.d("#######testEnc resp code=" + res.getCode() + " msg=" + res.getMsg()
                            + " data=" + getGson().toJson(res.getData()));
                } catch (Exception e) {
                    SxwlLog.e("#######testEnc parse error: " + e.getMessage() + " raw=" + response);
                }
            }
        });
    }
}
