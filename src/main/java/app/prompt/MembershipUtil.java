package app.prompt;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员、买断与免费次数：本地只镜像服务器给的状态（prefs "activation"），真正的判定在服务器。
 */
public final class MembershipUtil {

    /** Client of the licence server (activation). */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .build();

    private MembershipUtil() {
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("activation", Context.MODE_PRIVATE);
    }

    /** Relay membership in force: its expiry (epoch seconds) lies ahead. */
    public static boolean isMember(Context ctx) {
        return memberExpiry(ctx) > System.currentTimeMillis() / 1000;
    }

    /** Membership expiry in epoch seconds, 0 when there never was one. */
    public static long memberExpiry(Context ctx) {
        return prefs(ctx).getLong("relay_expires", 0L);
    }

    /** Lifetime licence: unlocks entering one's own API key. */
    public static boolean hasLifetimeLicense(Context ctx) {
        return prefs(ctx).getBoolean("key_unlocked", false);
    }

    /** Stores the server's answer as given; -1 means unknown. */
    public static void saveQuota(Context ctx, boolean keyUnlocked, long relayExpires, int used, int limit) {
        prefs(ctx).edit()
                .putBoolean("key_unlocked", keyUnlocked)
                .putLong("relay_expires", relayExpires)
                .putInt("free_used", used)
                .putInt("free_limit", limit)
                .apply();
    }

    /** Local mirror of one free use; the relay counts the real one. */
    public static void consumeFreeUse(Context ctx) {
        SharedPreferences sp = prefs(ctx);
        int used = sp.getInt("free_used", -1);
        if (used >= 0) {
            sp.edit().putInt("free_used", used + 1).apply();
        }
    }

    /** Free uses left, -1 when unknown. */
    public static int freeUsesLeft(Context ctx) {
        SharedPreferences sp = prefs(ctx);
        int used = sp.getInt("free_used", -1);
        int limit = sp.getInt("free_limit", -1);
        if (limit < 0 || used < 0) {
            return -1;
        }
        return Math.max(0, limit - used);
    }

    public static int getRemainingFreeUses(Context ctx) {
        return freeUsesLeft(ctx);
    }

    /** Expiry date, e.g. 2026-12-31. */
    public static String formatExpiry(long epochSec) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(epochSec * 1000));
    }

    /** Expiry date and time, e.g. 2026-12-31 23:59. */
    public static String formatDateTime(long epochSec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(epochSec * 1000));
    }

    /**
     * The bytes the licence server signs: keys sorted at every level, no whitespace, non-ASCII
     * left as it is, UTF-8.
     */
    public static byte[] canonicalJson(JSONObject obj) {
        StringBuilder sb = new StringBuilder();
        appendCanonical(sb, obj);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void appendCanonical(StringBuilder sb, Object value) {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            Collections.sort(keys);
            sb.append('{');
            for (int i = 0; i < keys.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                appendString(sb, keys.get(i));
                sb.append(':');
                appendCanonical(sb, obj.opt(keys.get(i)));
            }
            sb.append('}');
        } else if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            sb.append('[');
            for (int i = 0; i < arr.length(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                appendCanonical(sb, arr.opt(i));
            }
            sb.append(']');
        } else if (value instanceof String) {
            appendString(sb, (String) value);
        } else if (value == null || value == JSONObject.NULL) {
            sb.append("null");
        } else if (value instanceof Number) {
            try {
                sb.append(JSONObject.numberToString((Number) value));
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            sb.append(value);
        }
    }

    private static void appendString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
