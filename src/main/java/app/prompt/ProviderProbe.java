package app.prompt;

import A1.A_2;
import A1.s_2;
import A1.t_2;
import A1.v_2;
import A1.z_2;
import Z0.Failure;

import java.util.concurrent.TimeUnit;

/** 各通道连通性探测。 */
public abstract class ProviderProbe {

    /**
     * One client is shared by every probe, so each probe runs under the same 4s and 6s second
     * timeouts that are set below.
     */
    public static final t_2 client;

    static {
        s_2 builder = new s_2();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.a(4L, timeUnit);
        builder.b(6L, timeUnit);
        client = new t_2(builder);
    }

    public static final boolean isReachable(String str) {
        Object createFailure;
        try {
            t_2 httpClient = client;
            v_2 requestBuilder = new v_2();
            requestBuilder.s(str);
            requestBuilder.k("GET", null);
            // The body is never read; any response at all, whatever its status code, counts as
            // reachable. Only a thrown error returns false.
            z_2 execute = httpClient.a(requestBuilder.b()).e();
            createFailure = Boolean.TRUE;
            // Closes the response so its connection is not leaked. An exception thrown here also
            // turns the result into false.
            c1.a_2.e(execute, null);
        } catch (Throwable th) {
            createFailure = I1.d.o(th);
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
    public static final ChatOutcome probeProviders(String str) {
        boolean isReachable = isReachable("https://api.deepseek.com");
        boolean isReachable2 = isReachable("https://api.moonshot.cn/v1/models");
        boolean isReachable3 = isReachable("https://openrouter.ai/api/v1/models");
        Boolean bool = null;
        // The region check runs only when OpenRouter answered and the key is not blank. Otherwise
        // the fourth field stays null.
        if (isReachable3 && str != null && !s1.l_2.y(str)) {
            Object createFailure;
            try {
                t_2 httpClient = client;
                v_2 requestBuilder = new v_2();
                requestBuilder.s("https://openrouter.ai/api/v1/chat/completions");
                requestBuilder.a("Authorization", "Bearer ".concat(str));
                // max_tokens 1 keeps the test call as small as possible, since only the status and
                // error body matter.
                requestBuilder.k("POST", I1.d.n("{\"model\":\"anthropic/claude-haiku-4.5\",\"messages\":[{\"role\":\"user\",\"content\":\"hi\"}],\"max_tokens\":1}", I1.d.v("application/json; charset=utf-8")));
                z_2 execute = httpClient.a(requestBuilder.b()).e();
                boolean regionBlocked;
                try {
                    A_2 responseBody = execute.g;
                    String string = responseBody != null ? responseBody.r() : null;
                    if (string == null) {
                        string = "";
                    }
                    // Both conditions must hold: status 403 and "region" in the body, matched
                    // ignoring case. Any other 403 gives false, not null.
                    regionBlocked = execute.d == 403 && s1.d.D(string, "region", true);
                } catch (Throwable bodyError) {
                    // Closes the response with the original error attached, then rethrows so the
                    // outer catch turns it into a Failure and leaves the field null.
                    c1.a_2.e(execute, bodyError);
                    throw bodyError;
                }
                c1.a_2.e(execute, null);
                createFailure = Boolean.valueOf(regionBlocked);
            } catch (Throwable th) {
                createFailure = I1.d.o(th);
            }
            // A failed request leaves bool null, which is different from false (a clear answer of
            // "not blocked").
            if (!(createFailure instanceof Failure)) {
                bool = (Boolean) createFailure;
            }
        }
        return new ChatOutcome(isReachable, isReachable2, isReachable3, bool);
    }
}
