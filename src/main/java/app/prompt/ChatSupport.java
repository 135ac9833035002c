/*
 * Gathers static helpers the prompt code shares: choosing which route a chat profile takes,
 * building the request object for that route, reading chat history and reply candidates from the
 * conversation store, and deriving a cached device token. buildRequest uses a direct client when
 * the profile has an API key. Otherwise it uses a relay client whose URL comes from relayUrl and
 * whose X-Device-Id header comes from deviceId. loadChatHistory and collectReplyCandidates both
 * read the current package and title from AppState, and the first also saves the live messages
 * before reading back. hashToken is the single digest step behind both device-token forms.
 */
package app.prompt;

import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;

import app.chat.AppState;
import app.chat.ChatMessage;
import app.chat.ConversationMeta;
import app.chat.ConversationStore;
import app.chat.Side;
import app.chat2.ProfileStore;
import kotlin.Result.Failure;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import titles.TitleUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** 共享辅助：抽回表、设备指纹、LLM 工厂。 */
public final class ChatSupport {

    /**
     * Null until deviceId first runs, then holds its result for the life of the process, including
     * the unknown-device fallback. It is volatile so a value written on one thread is seen by
     * others. Two threads racing on the first call may each compute and write it.
     */
    public static volatile String cachedDeviceId;

    /** The relay setting: JVM system property holding the relay's base URL (e.g. http://127.0.0.1:1234). */
    public static final String RELAY_PROPERTY = "assistant.relay";

    /** The one relay address: its chat-completions URL, from {@link #RELAY_PROPERTY}; callers swap the path for /api/... */
    public static String relayUrl() {
        // Without the property the base falls back to a fixed example host, which starts with http
        // and so passes isRelayRoute's check.
        String base = System.getProperty(RELAY_PROPERTY, "https://relay-service.example");
        return base.replaceAll("/+$", "") + "/relay/v1/chat/completions";
    }

    public static final boolean isForeignProvider(ProfileStore profileStore) {
        Intrinsics.checkNotNullParameter(profileStore, "settings");
        if (profileStore.hasApiKey()) {
            boolean z = false;
            if (!profileStore.hasApiKey()) {
                return false;
            }
            String string = profileStore.prefs.getString("base_url", "https://api.deepseek.com/chat/completions");
            if (string == null) {
                string = "";
            }
            // Locale.ROOT keeps the lowercasing independent of the device language, so the
            // substring tests below behave the same on every locale.
            String lowerCase = string.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            // Matching is plain substring search on the lowercased URL, so an entry also hits any
            // host or path that merely contains those letters.
            Iterator it = CollectionsKt.listOf(new String[]{"deepseek", "doubao", "volces", "dashscope", "qwen", "aliyun", "bigmodel", "moonshot", "baidu", "hunyuan", "tencent", "zhipu", "01.ai", "minimax", "spark", "xf-yun"}).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (StringsKt.contains(lowerCase, (String) it.next(), false)) {
                    z = true;
                    break;
                }
            }
            if (!z) {
                String backendId = profileStore.getBackendId();
                // The double negation reduces to an equality test: a backend id of exactly
                // openrouter returns true whatever the URL says.
                if (!(!Intrinsics.areEqual(backendId, "openrouter"))) {
                    return true;
                }
                Iterator it2 = CollectionsKt.listOf(new String[]{"openai.com", "anthropic", "claude", "openrouter", "x.ai", "grok", "gemini", "googleapis"}).iterator();
                while (true) {
                    if (it2.hasNext()) {
                        if (StringsKt.contains(lowerCase, (String) it2.next(), false)) {
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * True only when no API key is set and the relay URL is usable. A profile with its own key
     * never takes the relay route, which matches the branch buildRequest picks.
     */
    public static final boolean isRelayRoute(ProfileStore profileStore) {
        Intrinsics.checkNotNullParameter(profileStore, "settings");
        if (!profileStore.hasApiKey()) {
            String relayUrl = relayUrl();
            // The relay address is a setting (relayUrl); one that is no http URL, or still the
            // your-server placeholder, means no relay.
            if (StringsKt.startsWith(relayUrl, "http", false) && !StringsKt.contains(relayUrl, "your-server", false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 抽回表：把当前会话记录入库，再从本地库读该会话最近 40 条；读不到时回落到当前会话记录。
     */
    public static final List loadChatHistory(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        ConversationStore conversationStore = new ConversationStore(ctx);
        String str2 = AppState.currentPackage;
        String str = AppState.currentTitle;
        List list;
        // Only the list reference is read under the AppState lock; the list itself is used
        // afterwards outside it.
        synchronized (AppState.INSTANCE) {
            list = AppState.currentMessages;
        }
        // Saving comes before loading so the read below already sees the live messages. It is
        // skipped for a blank title or an empty list, and any failure is swallowed so history
        // still loads.
        if (!StringsKt.isBlank(str) && !list.isEmpty()) {
            try {
                conversationStore.saveMessages(str2, str, list);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        // A blank title yields an empty list, so the live messages are returned unchanged; a title
        // with nothing stored falls back to them too.
        List listLoadRecent = StringsKt.isBlank(str) ? CollectionsKt.emptyList() : conversationStore.loadRecent(str2, 40, str);
        return !listLoadRecent.isEmpty() ? listLoadRecent : list;
    }

    /** 设备指纹：优先 Widevine DRM ID，降级 ANDROID_ID；结果缓存。 */
    public static final String deviceId(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        // Once cached, the stored token is returned without touching the DRM or settings APIs
        // again.
        String str = cachedDeviceId;
        if (str != null) {
            return str;
        }
        byte[] drm = null;
        // The fixed scheme UUID is used only if isCryptoSchemeSupported confirms the device has
        // it; otherwise drm stays null and the ANDROID_ID path runs.
        UUID uuidFromString = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
        try {
            if (MediaDrm.isCryptoSchemeSupported(uuidFromString)) {
                MediaDrm mediaDrm = new MediaDrm(uuidFromString);
                try {
                    drm = mediaDrm.getPropertyByteArray("deviceUniqueId");
                } finally {
                    if (Build.VERSION.SDK_INT >= 28) {
                        mediaDrm.release();
                    } else {
                        mediaDrm.release();
                    }
                }
            }
        } catch (Throwable th2) {
            Object createFailure2 = ResultKt.createFailure(th2);
            if (createFailure2 instanceof Failure) {
                createFailure2 = null;
            }
            drm = (byte[]) createFailure2;
        }
        // An empty byte array is treated as absent so that an empty id never becomes a token.
        if (drm != null && drm.length == 0) {
            drm = null;
        }
        // The w prefix marks a DRM-derived token and the a prefix below marks an
        // ANDROID_ID-derived one, so each token shows its source. Each is one letter plus at most
        // 32 characters from hashToken.
        String strHashToken = drm != null ? "w".concat(hashToken(drm)) : null;
        if (strHashToken != null) {
            String str2 = strHashToken;
            cachedDeviceId = str2;
            return str2;
        }
        String string;
        try {
            string = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        } catch (Throwable th3) {
            string = null;
        }
        // A blank ANDROID_ID is handled the same as a missing one.
        if (string != null && StringsKt.isBlank(string)) {
            string = null;
        }
        String fingerprint;
        if (string == null) {
            // With neither source available the fixed text unknown-device is cached as well, so
            // later calls in this process keep returning it even if a source becomes readable.
            fingerprint = "unknown-device";
        } else {
            Charset charset = Charsets.UTF_8;
            byte[] bytes = string.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            fingerprint = "a".concat(hashToken(bytes));
        }
        cachedDeviceId = fingerprint;
        return fingerprint;
    }

    /**
     * 按设置造请求：自带 key → 直连；无 key → relay 免费通道（带设备指纹头）。
     */
    public static final ChatBackgroundSummarizer buildRequest(Context ctx, ProfileStore profileStore, double temperature) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        Intrinsics.checkNotNullParameter(profileStore, "settings");
        LlmClient llmClient;
        // Direct branch: the profile's key, model and base_url go to the client as they are, and
        // unlike the relay branch a blank model is not replaced.
        if (profileStore.hasApiKey()) {
            String baseUrl = profileStore.prefs.getString("base_url", "https://api.deepseek.com/chat/completions");
            if (baseUrl == null) {
                baseUrl = "";
            }
            // An empty map is passed as the header map. The relay branch passes an X-Device-Id header
            // instead.
            llmClient = new LlmClient(profileStore.getApiKey(), profileStore.getModel(), baseUrl, temperature, MapsKt.emptyMap());
        } else {
            // Relay branch: a blank model falls back to deepseek-chat, the key is the literal
            // free, and the URL comes from relayUrl().
            String model = profileStore.getModel();
            String str = model;
            if (StringsKt.isBlank(str)) {
                model = "deepseek-chat";
            }
            // deviceId caches on first use, so building a relay request may query MediaDrm or the
            // settings provider once per process.
            String strDeviceId = deviceId(ctx);
            llmClient = new LlmClient("free", model, relayUrl(), temperature, (Map) MapsKt.mapOf(new Pair("X-Device-Id", strDeviceId)));
        }
        return new ChatBackgroundSummarizer(llmClient);
    }

    /**
     * Computes SHA-256 over the input bytes and formats each digest byte with
     * SupportLambdas.BYTE_FORMAT. The pieces are joined with no separator (limit -1, so nothing is
     * cut there), and the joined text is cut to its first 32 characters. The same input always
     * gives the same token.
     */
    public static final String hashToken(byte[] bArr) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] bArrDigest = messageDigest.digest(bArr);
            Intrinsics.checkNotNullExpressionValue(bArrDigest, "digest(...)");
            return StringsKt.take(ArraysKt.joinToString(bArrDigest, "", "", "", -1, "...", SupportLambdas.BYTE_FORMAT), 32);
        } catch (Throwable th) {
            // rethrow passes the throwable on unchanged, including checked ones such as a
            // missing-algorithm exception, without declaring them.
            throw rethrow(th);
        }
    }

    /** 收集真实「ME」表达候选：先取当前会话，再跨其他会话补足，最多 12 条。 */
    public static final List collectReplyCandidates(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        ConversationStore conversationStore = new ConversationStore(ctx);
        String str2 = AppState.currentPackage;
        String str = AppState.currentTitle;
        // The LinkedHashSet drops repeated texts and keeps first-seen order, so candidates from
        // the current conversation come before those from other records.
        final LinkedHashSet linkedHashSet = new LinkedHashSet();
        if (!StringsKt.isBlank(str)) {
            // The current conversation is searched 300 messages deep, more than the 12 that can be
            // kept, because many messages may fail addCandidates's filters.
            addCandidates(linkedHashSet, 12, conversationStore.loadRecent(str2, 300, str));
        }
        // Other records are read only if the current conversation left slots free, and the loop
        // breaks as soon as all 12 are filled.
        if (linkedHashSet.size() < 12) {
            String strNormalize = TitleUtils.sanitize(str);
            for (ConversationMeta conversationMeta : conversationStore.listRecords()) {
                if (linkedHashSet.size() < 12) {
                    // 当前会话上面已读过，跳过
                    if (Intrinsics.areEqual(conversationMeta.pkg, str2)) {
                        // Both titles go through TitleUtils.sanitize before comparing, the same
                        // step applied to the current title above.
                        String strNormalize2 = TitleUtils.sanitize(conversationMeta.title);
                        if (Intrinsics.areEqual(strNormalize2, strNormalize)) {
                            continue;
                        }
                    }
                    // Each remaining record's messages are loaded by key, and addCandidates stops
                    // taking them once the cap is reached.
                    List messages = conversationStore.getMessages(conversationMeta.key);
                    int iSize = 12;
                    addCandidates(linkedHashSet, iSize, messages);
                } else {
                    break;
                }
            }
        }
        return CollectionsKt.toList(linkedHashSet);
    }

    public static final void addCandidates(LinkedHashSet linkedHashSet, int i, List list) {
        // Walks the list from its end (CollectionsKt.asReversed). The loop stops as soon as
        // the set reaches its cap.
        for (Object item : CollectionsKt.asReversed(list)) {
            ChatMessage chatMessage = (ChatMessage) item;
            if (linkedHashSet.size() < i) {
                if (chatMessage.side == Side.ME) {
                    String string = StringsKt.trim((CharSequence) chatMessage.text).toString();
                    // Keeps only texts of 2 to 60 characters after trimming that start with
                    // neither [ nor http.
                    if (2 <= string.length() && string.length() < 61 && !StringsKt.startsWith(string, "[", false) && !StringsKt.startsWith(string, "http", false)) {
                        int i2 = 0;
                        int length = string.length();
                        // 纯数字的不收
                        while (true) {
                            if (i2 >= length) {
                                break;
                            } else {
                                // The first non-digit character is enough to add the text and stop
                                // scanning it.
                                if (!Character.isDigit(string.charAt(i2))) {
                                    linkedHashSet.add(string);
                                    break;
                                }
                                i2++;
                            }
                        }
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Throws the given throwable as it is while appearing to return a RuntimeException, so callers
     * can write throw rethrow(th) and Java treats that path as ending. It never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
