/*
 * Reads the app configuration JSON cached in the remote_config preferences and parses it, never
 * returning null because any failure yields an empty JSONObject. The static client is set up with
 * 6-second connect and read timeouts.
 */
package app.prompt;

import okhttp3.OkHttpClient;
import android.content.Context;
import android.content.SharedPreferences;
import kotlin.Result.Failure;
import kotlin.ResultKt;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** 远端配置：读本地缓存的配置 JSON，失败回落空对象。 */
public abstract class RemoteConfig {

    public static final OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.connectTimeout(6L, timeUnit);
        builder.readTimeout(6L, timeUnit);
        client = builder.build();
    }

    public static final JSONObject readCachedConfig(Context ctx) {
        Object obj2;
        try {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
            String obj3 = "";
            String string = sharedPreferences.getString("app_config_json", "");
            // A missing key reads as an empty string, which JSONObject rejects. That, malformed
            // text or any other throwable lands in the catch and becomes an empty object.
            obj2 = new JSONObject(string != null ? string : obj3);
        } catch (Throwable th) {
            obj2 = ResultKt.createFailure(th);
        }
        if (obj2 instanceof Failure) {
            obj2 = new JSONObject();
        }
        return (JSONObject) obj2;
    }
}
