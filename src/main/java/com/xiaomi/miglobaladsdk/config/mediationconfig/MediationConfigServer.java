/*
 * Fetches mediation configs for a set of config types from a remote server, either reusing cached
 * copies when all are stored and fresh or posting a form request asynchronously with OkHttp.
 * doRequest picks cache or network; sendRequest builds the POST from addCommonParams and enqueues
 * it with the shared callback, which decodes an optional gzip body and passes 200 answers to
 * parseResponse. Results reach the listener through notifyListener, which also starts retryRequest
 * after each failure, replaying the stored call after a delay taken from the configured interval
 * list. MediationConfigCache holds the configs, intervals, last fetch time, counters and track
 * records that later requests send back. setIsStyleServer must be called before doRequest to
 * switch endpoint, cache shortcut and form fields to the style variant.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.AdServerSettings;
import com.miui.zeus.utils.MIUI;
import com.xiaomi.miglobaladsdk.MiAdError;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;
import com.xiaomi.utils.network.OkHttpClientHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import hash.HashUtils;

import device.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.utils.NetworkRequestUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class MediationConfigServer {
    private static final String TAG = "MediationConfigServer";

    /**
     * The last enqueued call; retryRequest copies its request, so a retry resends the same URL,
     * headers and form body.
     */
    private Call call;
    /**
     * Set in sendRequest and reused by retryRequest for replays.
     */
    private OkHttpClient httpClient;
    private Context context;
    private String[] configTypes;
    private String channel;
    private OnGetConfigListener listener;
    private int sdkVersion;
    /**
     * HTTP status of the latest response, kept so reportTrack can write it into the track record;
     * it stays 0 until a response arrives.
     */
    private int httpCode;
    private MediationConfigCache cache;
    /**
     * Selects the style endpoint, skips the cache shortcut and the STATE_CONFIG_GET notices, and
     * sends cfts and ut in place of cfs.
     */
    private boolean isStyleServer;
    private int maxRetryCount;
    // 当前重试次数
    private int retryTimes = 0;
    /**
     * Set once when the async request starts; retries do not reset it, so a track record's
     * duration counts from the first attempt.
     */
    private long requestStartTime;
    private String userTag;

    /**
     * 获取云控回调
     */
    private Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            MLog.d(TAG, "DspConfig: network exception :" + e.getMessage());
            notifyListener(MediationConfigProxySdk.STATE_CONFIG_FAILED, buildErrorJson(MiAdError.CODE_GET_CONFIG_NETWORK_EXC,
                    e.getMessage()));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response != null) {
                httpCode = response.code();
                InputStream in = response.body().byteStream();
                // Compression is announced in a custom header matching the AD-Accept-Encoding sent
                // by sendRequest; the test is case-insensitive and a substring match, so "GZIP" or
                // "x-gzip" both switch to the GZIP stream.
                String decoding = response.header("AD-Content-Encoding");
                if (!TextUtils.isEmpty(decoding)) {
                    decoding = decoding.toLowerCase(Locale.getDefault());
                    if (!TextUtils.isEmpty(decoding)) {
                        if (decoding.indexOf("gzip") >= 0) {
                            in = new GZIPInputStream(response.body().byteStream());
                        }
                    }
                }
                byte[] data = NetworkRequestUtil.readBytes(in);
                // A null read becomes an empty string, which parseResponse then reports as an
                // empty response.
                String responseMessage = data != null ? new String(data) : "";
                // A 200 answer zeroes each requested type's request and empty-answer counters,
                // which the requests report in tk; the stored configs stay.
                if (httpCode == 200) {
                    for (int i = 0; i < configTypes.length; i++) {
                        cache.reset(configTypes[i]);
                    }
                    parseResponse(responseMessage);
                } else {
                    // A non-200 status has no server code to record, so the track entry carries -1
                    // as its config status.
                    reportTrack(-1);
                    MLog.d(TAG, "DspConfig: config request is failed, httpCode : " +
                            httpCode + " , responseMessage : " + responseMessage);
                    notifyListener(MediationConfigProxySdk.STATE_CONFIG_FAILED,
                            buildErrorJson(MiAdError.CODE_GET_CONFIG_REQUEST_FAILED, responseMessage));
                }
            } else {
                reportTrack(-1);
                MLog.d(TAG, "DspConfig: config request is failed , responseMessage : response is null");
                notifyListener(MediationConfigProxySdk.STATE_CONFIG_FAILED,
                        buildErrorJson(MiAdError.CODE_GET_CONFIG_REQUEST_FAILED, "response is null"));
            }
        }
    };

    public MediationConfigServer(Context context, int sdkVersion, String[] configTypes, String channel,
                                 OnGetConfigListener listener) {
        this.context = context;
        this.sdkVersion = sdkVersion;
        this.configTypes = configTypes;
        this.channel = channel;
        this.listener = listener;
        cache = MediationConfigCache.getInstance(context);
        // 最大重试次数及初始重试次数
        maxRetryCount = ConstantManager.getInstace().getMaxRetryCount();
        retryTimes = cache.getInitRetryTimes();
    }

    /**
     * Runs from notifyListener after every STATE_CONFIG_FAILED, so each failure schedules the next
     * attempt until retryTimes reaches maxRetryCount. An initial value of -1 is raised to 0 first,
     * so the first delay uses list index 0. The sleep blocks the thread that reported the failure.
     * The stored request is replayed with the same callback.
     */
    private void retryRequest() {
        // Example with maxRetryCount 3 and a start of 0: delays use indexes 0, 1 and 2, retryTimes
        // ends at 3, and a fourth failure is not retried.
        if (retryTimes < maxRetryCount) {
            if (retryTimes == -1) {
                retryTimes++;
            }
            try {
                Thread.sleep(getRetryDelay(retryTimes));
            } catch (Exception e) {
                MLog.d(TAG, "DspConfig: thread exception :" + e.getMessage());
            }
            retryTimes++;
            MLog.d(TAG, "DspConfig: retry request  retryNum :" + retryTimes);
            if (!isStyleServer) {
                // A replay bypasses sendRequest, so the non-style GET notice is repeated here to
                // match a first attempt.
                notifyListener(MediationConfigProxySdk.STATE_CONFIG_GET, buildErrorJson(0, null));
            }
            httpClient.newCall(call.request()).enqueue(callback);
        }
    }

    /**
     * 启动请求
     */
    public void doRequest() {
        // Starts at the largest int so the smallest nonzero interval, in minutes, wins; types with
        // interval 0 are ignored. Example: intervals 30, 0 and 120 give 30.
        int freq = Integer.MAX_VALUE;
        boolean isHasNotConfig = false;
        for (int i = 0; i < configTypes.length; i++) {
            // 记录请求次数
            cache.saveCountRequest(configTypes[i]);
            int configInterval = cache.getConfigInterval(configTypes[i]);
            if (freq > configInterval && configInterval != 0) {
                freq = configInterval;
            }
            // Same key that parseResponse saves under, package name followed by the type; one
            // missing type forces a network fetch.
            if (!cache.containsKey(context.getPackageName() + configTypes[i])) {
                isHasNotConfig = true;
            }
        }
        // Caps the interval at 1440 minutes; when every interval is 0, freq stays at the largest
        // int and so becomes 1440. 1440 * 60 * 1000 = 86,400,000 still fits in an int.
        freq = freq > 1440 ? 1440 : freq;
        long lastClockTime = cache.getLastClockTime();
        // 配置都存在且没有过期不需要请求
        if (!isStyleServer && lastClockTime != 0 && !isTimeout(lastClockTime,
                freq * 60 * 1000) && !isHasNotConfig) {
            notifyListener(MediationConfigProxySdk.STATE_CONFIG_SUCCESS, MediationConfigProxySdk.GET_CONFIG_FROM_CACHE);
        } else {
            // 异步请求
            ThreadHelper.CACHED_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    requestStartTime = System.currentTimeMillis();
                    sendRequest();
                }
            });
        }
    }

    /**
     * 重置上次请求时间，下次请求时向后台拉取配置
     */
    public void resetTime() {
        cache.resetLastClockTime();
    }

    public void setIsStyleServer(boolean isStyleServer, String userTag) {
        this.userTag = userTag;
        this.isStyleServer = isStyleServer;
    }

    /**
     * The staging flag swaps in the staging host; either host then passes through
     * AdServerSettings.resolve.
     */
    private String getStyleConfigUrl() {
        boolean isUseStaging = ConstantManager.getInstace().issUseStaging();
        String host = "https://config.example/config/v2/getstyleconfig";
        if (isUseStaging) {
            host = ConfigConstant.SDK_STYLE_CONFIG_HOST_STAGING;
        }
        return AdServerSettings.resolve(host);
    }

    /**
     * Joins with commas and no trailing comma, e.g. {"a", "b"} gives "a,b"; a null array gives an
     * empty string.
     */
    private String joinConfigTypes() {
        if (configTypes != null) {
            StringBuilder ctBuilder = new StringBuilder();
            for (int i = 0; i < configTypes.length; ++i) {
                ctBuilder.append(configTypes[i]);
                if (i != configTypes.length - 1) {
                    ctBuilder.append(",");
                }
            }
            return ctBuilder.toString();
        }
        return "";
    }

    /**
     * Appends one record, package, HTTP status, config status and duration in ms each followed by
     * a comma, e.g. "com.x,200,0,350,"; config status is the server's code or -1 when no usable
     * answer came. The records go out later as the tk field.
     */
    private void reportTrack(int configStatusCode) {
        String pkgName = context.getPackageName();
        int status = httpCode;
        long durationTime = System.currentTimeMillis() - requestStartTime;
        cache.saveTrackInfo(pkgName + "," + status + "," + configStatusCode + "," + durationTime + ",");
    }

    private void sendRequest() {
        httpClient = OkHttpClientHolder.getOkHttpClient();
        Request.Builder builder = new Request.Builder();
        if (isStyleServer) {
            builder.url(getStyleConfigUrl());
        } else {
            // The non-style server announces STATE_CONFIG_GET before each request; the style
            // server does not.
            notifyListener(MediationConfigProxySdk.STATE_CONFIG_GET, buildErrorJson(0, null));
            builder.url(getDspConfigUrl());
        }
        builder.addHeader("X-MI-XFLAG", "1");
        builder.addHeader("AD-Accept-Encoding", "gzip");
        FormBody.Builder encodeParams = new FormBody.Builder();
        addCommonParams(encodeParams);
        builder.post(encodeParams.build());
        Request request = builder.build();
        // Kept in the field so retryRequest can replay this exact request.
        call = httpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * STATE_CONFIG_GET passes a null config. Other states pass the local config. With no listener,
     * nothing is reported and failures are not retried.
     */
    private void notifyListener(int state, String msg) {
        if (listener != null) {
            if (state == MediationConfigProxySdk.STATE_CONFIG_GET) {
                listener.onGetConfig(null, state, msg);
            } else {
                // Each non-GET state hands over the locally stored config, so a failure still
                // gives the listener whatever configs were cached before.
                listener.onGetConfig(ConfigUtils.getLocalConfig(context, configTypes), state, msg);
                if (state == MediationConfigProxySdk.STATE_CONFIG_FAILED) {
                    retryRequest();
                }
            }
        }
    }

    /**
     * 解析返回的配置内容
     *
     * @param response json格式文本
     */
    // 每次请求返回多个配置类型，从data数组里面取
    private void parseResponse(String response) {
        MLog.s(TAG, "DspConfig: response : " + response);
        try {
            if (TextUtils.isEmpty(response)) {
                MLog.e(TAG, "DspConfig: response is empty!");
                reportTrack(-1);
                notifyListener(MediationConfigProxySdk.STATE_CONFIG_FAILED,
                        buildErrorJson(MiAdError.CODE_GET_CONFIG_RESPONSE_EMPTY, "response is empty"));
            } else {
                // Saved for any non-empty body, before the code is checked, so a non-zero code or
                // a parse error still makes doRequest treat the cache as fresh for freq minutes.
                cache.saveLastClockTime();
                JSONObject root = new JSONObject(response);
                // A missing or non-integer code throws JSONException and ends in the
                // parse-exception failure below.
                int code = root.getInt("code");
                reportTrack(code);
                // 非请求成功的情况，直接回调请求失败的内容
                if (code != 0) {
                    String msg = root.getString("message");
                    MLog.i(TAG, "DspConfig: code : " + code + " message : " + msg);
                    notifyListener(MediationConfigProxySdk.STATE_CONFIG_FAILED, buildErrorJson(code, msg));
                } else {
                    // 将每次拉取到的数据，都刷新一遍
                    JSONArray configs = root.optJSONArray("data");
                    if (configs != null && !TextUtils.isEmpty(configs.toString())) {
                        for (int i = 0; i < configs.length(); i++) {
                            JSONObject temp = configs.getJSONObject(i);
                            String configType = temp.getString("ct");
                            String key = context.getPackageName() + configType;
                            cache.save(key, temp.toString());
                            int interval = temp.getInt("interval");
                            // These per-type intervals are what doRequest reduces to its freshness
                            // window.
                            cache.saveConfigInterval(configType, interval);
                        }
                    }
                    if (listener != null) {
                        notifyListener(MediationConfigProxySdk.STATE_CONFIG_SUCCESS, buildErrorJson(0, null));
                    }
                }
            }
        } catch (JSONException e) {
            MLog.d(TAG, "DspConfig: parseResponse exception : ", e);
            notifyListener(MediationConfigProxySdk.STATE_CONFIG_FAILED,
                    buildErrorJson(MiAdError.CODE_GET_CONFIG_PARSE_EXCEPTION, "parseResponse exception"));
        }
    }

    /**
     * 添加请求链接里面的通用字段
     *
     * @return 传入的参数构建器
     */
    private FormBody.Builder addCommonParams(FormBody.Builder encodeParams) {
        encodeParams.add("d", Build.DEVICE);
        encodeParams.add("m", Build.MODEL);
        // The advertising id is hashed and reduced modulo 10000; Java's remainder keeps the sign,
        // so the value lies between -9999 and 9999.
        encodeParams.add("hid", "" + computeHash(AdvertisingIdHelper.getInstance().getGAId()));
        encodeParams.add("gaid", AdvertisingIdHelper.getInstance().getGAId());
        encodeParams.add("asv", String.valueOf(sdkVersion));
        encodeParams.add("pn", context.getPackageName());
        encodeParams.add("apv", String.valueOf(Commons.getAppVersionCode(context)));
        encodeParams.add("ch", channel);
        if (isStyleServer) {
            encodeParams.add("cfts", joinConfigTypes());
        } else {
            encodeParams.add("cfs", ConfigUtils.getLocalConfigCFS(context, configTypes));
        }
        // Sends back the track records written by reportTrack for this package.
        encodeParams.add("tk", cache.getTrackInfo(context.getPackageName()));
        encodeParams.add("l", Commons.getLanguage(context));
        encodeParams.add("o", Commons.getMCC_MNC(context));
        encodeParams.add("av", DeviceInfo.getAv(context));
        encodeParams.add("c", DeviceInfo.getC());
        encodeParams.add("mv", DeviceInfo.getMv());
        encodeParams.add("r", Commons.getRegion());
        encodeParams.add("mvt", MIUI.getMIUIBuildCode());
        encodeParams.add("inter", MIUI.isInternationalBuild() ? "1" : "0");
        encodeParams.add("mod_device", DeviceInfo.getModDevice());
        encodeParams.add("pre", !MIUI.checkPreInstallApp(context.getPackageName()) ? "0" : "1");
        encodeParams.add("cr", DeviceInfo.getCr());
        encodeParams.add("cota", DeviceInfo.getCota());
        if (isStyleServer) {
            encodeParams.add("ut", userTag);
        }
        return encodeParams;
    }


    private String getDspConfigUrl() {
        boolean isUseStaging = ConstantManager.getInstace().issUseStaging();
        String host = "https://config.example/config/v2/getdspconfig";
        if (isUseStaging) {
            host = ConfigConstant.SDK_CONFIG_HOST_STAGING;
        }
        return AdServerSettings.resolve(host);
    }

    /**
     * 获取重试间隔时间
     *
     * @param retry 重试次数
     * @return 距离下一次重试的毫秒数
     */
    private static long getRetryDelay(int retry) {
        // Indexes past the end of the list reuse its last entry; e.g. list [1, 5, 10] and retry 4
        // give 10, returned as 10,000 ms.
        List<Integer> times = ConstantManager.getInstace().getRetryIntervalTimes();
        int time = retry < times.size() ? times.get(retry) : times.get(times.size() - 1);
        return time * 1000;
    }

    /**
     * retry_times is written as a string and error_msg is left out when null or empty; e.g. code
     * 0, no message and retryTimes 2 give {"retry_times":"2","error_code":0}.
     */
    private String buildErrorJson(int errorCode, String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("retry_times", retryTimes + "");
            jsonObject.put("error_code", errorCode);
            if (!TextUtils.isEmpty(errorMsg)) {
                jsonObject.put("error_msg", errorMsg);
            }
        } catch (JSONException e) {
            MLog.d(TAG, "error", e);
        }
        return jsonObject.toString();
    }

    /**
     * 判断配置是否过期
     *
     * @param lastClockTime 上次请求时间
     * @param timeOut       过期时间
     * @return true过期
     */
    private boolean isTimeout(long lastClockTime, long timeOut) {
        // The absolute value makes a clock set back by more than timeOut also count as expired.
        return Math.abs(System.currentTimeMillis() - lastClockTime) > timeOut;
    }

    private int computeHash(String key) {
        return HashUtils.hash(key.getBytes(), key.length(), 0x83) % 10000;
    }
}
