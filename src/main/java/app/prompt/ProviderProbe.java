/*
 * Checks whether three provider endpoints answer over the network and, given a key, whether
 * OpenRouter rejects that key's chat call for a regional reason. All requests share one
 * OkHttpClient with a 4-second connect and 6-second read timeout. probeProviders runs its checks
 * one after another with synchronous execute calls, so it blocks the caller until every probe has
 * ended.
 */
package app.prompt;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import java.util.concurrent.TimeUnit;

/** 各通道连通性探测。 */
public abstract class ProviderProbe {

    public static final OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.connectTimeout(4L, timeUnit);
        builder.readTimeout(6L, timeUnit);
        client = builder.build();
    }

    /**
     * Any HTTP response counts as reachable whatever its status code, because only the arrival of
     * a response is tested. A thrown exception such as a timeout, DNS failure or malformed URL
     * gives false. The response is closed right away without reading the body.
     */
    public static final boolean isReachable(String str) {
        Object createFailure;
        try {
            OkHttpClient httpClient = client;
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(str);
            requestBuilder.method("GET", null);
            Response execute = httpClient.newCall(requestBuilder.build()).execute();
            createFailure = Boolean.TRUE;
            CloseableKt.closeFinally(execute, null);
        } catch (Throwable th) {
            createFailure = ResultKt.createFailure(th);
        }
        if (createFailure instanceof Failure) {
            createFailure = Boolean.FALSE;
        }
        return ((Boolean) createFailure).booleanValue();
    }

    /**
     * 依次探测 DeepSeek / Moonshot / OpenRouter 可达性；key 非空且 OpenRouter 可达时，
     * 用该 key 调 1 token 的 OpenRouter completion，HTTP 403 且正文含 region 即判为地区受限；
     * 请求异常时为 null。
     */
    public static final ProbeResult probeProviders(String str) {
        boolean deepSeek = isReachable("https://api.deepseek.com");
        boolean kimi = isReachable("https://api.moonshot.cn/v1/models");
        boolean openRouter = isReachable("https://openrouter.ai/api/v1/models");
        Boolean bool = null;
        // The key probe runs only when OpenRouter answered the plain GET and the key is non-blank;
        // otherwise the fourth value stays null.
        if (openRouter && str != null && !StringsKt.isBlank(str)) {
            Object createFailure;
            try {
                OkHttpClient httpClient = client;
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url("https://openrouter.ai/api/v1/chat/completions");
                requestBuilder.header("Authorization", "Bearer ".concat(str));
                // A one-token request keeps the probe small; only the response status and body
                // text matter, not the completion.
                requestBuilder.method("POST", RequestBody.create("{\"model\":\"anthropic/claude-haiku-4.5\",\"messages\":[{\"role\":\"user\",\"content\":\"hi\"}],\"max_tokens\":1}", MediaType.get("application/json; charset=utf-8")));
                Response execute = httpClient.newCall(requestBuilder.build()).execute();
                boolean regionBlocked;
                try {
                    ResponseBody responseBody = execute.body();
                    String string = responseBody != null ? responseBody.string() : null;
                    if (string == null) {
                        string = "";
                    }
                    // Only status 403 with region in the body, in any case, counts as blocked.
                    // Other outcomes, such as a 401 for a bad key or a 200, give false.
                    regionBlocked = execute.code() == 403 && StringsKt.contains(string, "region", true);
                } catch (Throwable bodyError) {
                    // On a body-read failure the response is closed with that error attached and
                    // the error is rethrown, which the outer catch turns into a null result.
                    CloseableKt.closeFinally(execute, bodyError);
                    throw bodyError;
                }
                CloseableKt.closeFinally(execute, null);
                createFailure = Boolean.valueOf(regionBlocked);
            } catch (Throwable th) {
                createFailure = ResultKt.createFailure(th);
            }
            if (!(createFailure instanceof Failure)) {
                bool = (Boolean) createFailure;
            }
        }
        return new ProbeResult(deepSeek, kimi, openRouter, bool);
    }
}
