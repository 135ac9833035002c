/*
 * Runs one of several deferred jobs, selected by an integer kind, on whatever thread posts it. The
 * kind 4 job builds an encrypted activation request and sends it with a blocking call. It checks
 * the RSA signature on the reply, stores the outcome in the "activation" preferences, and posts a
 * kind 5 task back to the UI thread. The kind 5 job shows the outcome dialog. The other kinds
 * refresh MainActivity from a network probe result or from quota JSON.
 */
package app.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import app.chat3.DialogClickHandler;
import app.prompt.ProbeResult;
import app.prompt.ChatSupport;
import app.prompt.MembershipUtil;
import app.prompt.ProviderProbe;

import com.lantatro.assistant.overlay.FloatingService;
import com.lantatro.assistant.ui.MainActivity;

import android.app.AlertDialog;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/** Runnable whose work is chosen by kind; target and payload depend on the kind. */
public final class RelayTask implements Runnable {
    /**
     * Chooses the branch in run(): 3, 4, 5 and 6 have their own cases, and every other value falls
     * to the quota refresh.
     */
    public final int kind;
    /**
     * The object the job acts on, cast per kind: an EditText for kind 3 and a MainActivity for all
     * other kinds.
     */
    public final Object target;
    /**
     * The job's input, cast per kind: a FloatingService, the raw activation code, a Result value,
     * a ProbeResult, or a JSONObject.
     */
    public final Object payload;

    /**
     * X.509-encoded RSA public key. It wraps the per-request AES key and also verifies the
     * server's signature on replies.
     */
    private static final String RELAY_PUBKEY_B64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuUyrRvRxPCez/qhXSa5OZzoMCTL+w6PwYNMWK4ivhBCfRask8P4mXWwLI6m6vsWCaX2ki/Mdzp+elIYXjRVjHv998yXlFUJPAKkiFp+IUCYJHoa2SZPo2fm+QBJLeW3V0nu7mvfF1MeLV6e/Y62bLG1QSc/snTnmS1Lnx+mms1eF82w3uG5wPrx/xbGs0CYf4/e3AXJ8wCj5NQ0YboN7LyMLm+/4PwLOQHbxytDmkmd4dv4YrO5+xzG5DOxxmJJaiBBoj/kzHGYvv7VGY94qFAKZ21yfrRuyLEu1T0b5zQo9HLyEsFZdiDbVL6N04+GyG04gWt97QVES6s4FUhZ1UQIDAQAB";

    /**
     * The argument order is target, kind, payload, which differs from the order of the fields.
     */
    public RelayTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                FloatingService.onIntentInputFocus((EditText) target, (FloatingService) payload);
                return;
            case 4:
                // This makes a synchronous network call, so a kind 4 task must be run off the main
                // thread.
                activationRequest((MainActivity) target, (String) payload);
                return;
            case 5:
                // The payload is either a Result.Failure or the plain success message string
                // produced by activationRequest.
                Object result0 = payload;
                MainActivity self0 = (MainActivity) target;
                // The button is restored first so it is usable again whichever dialog follows.
                self0.b.activateButton.setEnabled(true);
                self0.b.activateButton.setText("立即激活");
                if (result0 instanceof Result.Failure) {
                    Throwable failure0 = ((Result.Failure) result0).exception;
                    AlertDialog.Builder failureDialog = new AlertDialog.Builder(self0);
                    failureDialog.setTitle("激活失败");
                    String msg0 = failure0.getMessage();
                    if (msg0 == null) {
                        // Fallback text for exceptions that have no message.
                        msg0 = "未知错误";
                    }
                    failureDialog.setMessage(msg0);
                    failureDialog.setPositiveButton("知道了", null);
                    // The neutral button hands the failure to DialogClickHandler kind 2, so the
                    // contact action can see what went wrong.
                    DialogClickHandler contactHandler = new DialogClickHandler(self0, 2, failure0);
                    failureDialog.setNeutralButton("联系客服", contactHandler);
                    failureDialog.show();
                } else {
                    String key = (String) result0;
                    self0.b.activationCodeInput.setText("");
                    // Passing -1, -1 asks for the quota display to be refreshed, the same sentinel
                    // the default branch gets for missing fields.
                    self0.updateQuotaDisplay(-1, -1);
                    self0.updateMenuVisibility();
                    self0.updatePlanStatus();
                    AlertDialog.Builder success = new AlertDialog.Builder(self0);
                    success.setTitle("激活成功");
                    success.setMessage(key);
                    success.setPositiveButton("好", null);
                    success.show();
                }
                return;
            case 6: {
                MainActivity self;
                self = (MainActivity) target;
                self.b.networkCheckButton.setEnabled(true);
                self.b.networkCheckButton.setText("检测网络环境，看我能用哪些模型");
                ProbeResult outcome = (ProbeResult) payload;
                if (outcome == null) {
                    Toast.makeText(self, "没检测成功，稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(self);
                dialog.setTitle("网络环境检测结果");
                // Read only so that the probe's shared client is initialized.
                OkHttpClient probeClient = ProviderProbe.client;
                StringBuilder sb = new StringBuilder();
                sb.append("· DeepSeek（国内）：");
                sb.append(outcome.deepSeek ? "✅ 可直连" : "❌ 不可达（检查网络）");
                sb.append('\n');
                sb.append("· Kimi/月之暗面（国内）：");
                sb.append(!outcome.kimi ? "❌ 不可达" : "✅ 可直连");
                sb.append('\n');
                sb.append("· OpenRouter（海外）：");
                sb.append(outcome.openRouter ? "✅ 可达" : "❌ 不可达（需科学上网）");
                sb.append('\n');
                // The value is tri-state: TRUE means the Claude test got a region block (403),
                // FALSE means it worked, and null means it was not tested. When claude is null and
                // openRouter is false, no Claude line is added.
                Boolean claude = outcome.claude;
                if (Intrinsics.areEqual(claude, Boolean.TRUE)) {
                    sb.append("· Claude 实测：🚫 你的账号被地区封锁（403）\n");
                } else if (Intrinsics.areEqual(claude, Boolean.FALSE)) {
                    sb.append("· Claude 实测：✅ 可用\n");
                } else if (claude == null && outcome.openRouter) {
                    sb.append("· Claude 实测：未测（先在下面配好 OpenRouter Key 再点一次）\n");
                }
                sb.append('\n');
                // Checked in order, and the first match wins. For example, openRouter=false with
                // deepSeek=true gives the domestic-only advice even if claude is set. With
                // openRouter=true and claude=null, only the last-but-one branch applies.
                String advice = !outcome.openRouter && (outcome.deepSeek || outcome.kimi)
                        ? "建议：你现在是纯国内网络——主力用 DeepSeek 或 Kimi（都可直连、支付宝充值）。OpenRouter 系模型先别选。"
                        : Intrinsics.areEqual(claude, Boolean.TRUE)
                        ? "建议：OpenRouter 可达，但 Claude/GPT/Gemini 对你的账号地区封锁——主力选 Grok 4.1 Fast 或 Kimi K2（这两个不受限）；或平时用国内后端，玩尺度时切 Grok。"
                        : Intrinsics.areEqual(claude, Boolean.FALSE)
                        ? "建议：海外环境完整可用——日常主力推荐 Claude Haiku 4.5，关键局切 Sonnet 4.6，SM 场景切 Grok。"
                        : outcome.openRouter
                        ? "建议：OpenRouter 能连上。注意大陆/香港账号调 Claude/GPT/Gemini 会被 403——稳妥起见主力选 Grok 4.1 Fast 或 Kimi K2；配好 Key 后再点一次可实测 Claude。"
                        : "建议：当前网络哪个后端都够呛，先检查网络连接。";
                sb.append(advice);
                dialog.setMessage(sb.toString());
                dialog.setPositiveButton("知道了", null);
                dialog.show();
                return;
            }
            default: {
                MainActivity self = (MainActivity) target;
                JSONObject o = (JSONObject) payload;
                // optInt returns -1 for a missing "used" or "limit", so absent fields reach the
                // display as -1.
                self.updateQuotaDisplay(o.optInt("used", -1), o.optInt("limit", -1));
                self.updatePlanStatus();
                self.updateMenuVisibility();
                return;
            }
        }
    }

    /**
     * Never throws. Every outcome, including crypto, network and parse errors, becomes either a
     * success string or a Result.Failure, which is delivered to the UI thread as a kind 5 task.
     */
    private static void activationRequest(MainActivity self, String code) {
        // Read only so that the shared client is initialized.
        OkHttpClient sharedClient = MembershipUtil.client;
        Object result;
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(RELAY_PUBKEY_B64, Base64.DEFAULT)));
            // The plaintext payload is the trimmed, upper-cased code plus the device id, a Unix
            // time in seconds and a random UUID nonce.
            byte[] data = new JSONObject()
                    .put("verify_id", StringsKt.trim(code).toString().toUpperCase(Locale.ROOT))
                    .put("device_id", ChatSupport.deviceId(self))
                    .put("ts", System.currentTimeMillis() / 1000)
                    .put("nonce", UUID.randomUUID().toString())
                    .toString()
                    .getBytes(Charsets.UTF_8);
            // A fresh 256-bit AES key and a fresh 96-bit GCM nonce are made for each request.
            byte[] aesKey = new byte[32];
            new SecureRandom().nextBytes(aesKey);
            byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, nonce));
            byte[] encrypted = aes.doFinal(data);
            // The envelope is the nonce followed by the ciphertext with its 16-byte tag. For
            // example, a 100-byte JSON payload gives 12 + 116 = 128 bytes.
            byte[] envelope = Arrays.copyOf(nonce, nonce.length + encrypted.length);
            System.arraycopy(encrypted, 0, envelope, nonce.length, encrypted.length);
            String enc = Base64.encodeToString(envelope, Base64.NO_WRAP);
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey,
                    new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            // Only the AES key goes through RSA-OAEP (SHA-256 digest and MGF1 with SHA-256). The
            // server needs that key to open "enc".
            String wrappedKey = Base64.encodeToString(rsa.doFinal(aesKey), Base64.NO_WRAP);
            String body = new JSONObject().put("k", wrappedKey).put("enc", enc).toString();
            Request.Builder requestBuilder = new Request.Builder();
            // The activation endpoint comes from the relay URL: a URL ending in
            // /relay/v1/chat/completions becomes one ending in /api/activate. If the substring is
            // absent, the URL is used as it is.
            requestBuilder.url(StringsKt.replace(ChatSupport.relayUrl(), "/relay/v1/chat/completions", "/api/activate", false));
            requestBuilder.method("POST", RequestBody.create(body,
                    MediaType.get("application/json")));
            Request request = requestBuilder.build();
            Response response = MembershipUtil.client.newCall(request).execute();
            JSONObject resp;
            try {
                String rawBody;
                ResponseBody responseBody = response.body();
                // A missing body becomes "", and parsing "" throws JSONException, which is later
                // mapped to the server-error message.
                rawBody = responseBody != null ? responseBody.string() : null;
                resp = new JSONObject(rawBody != null ? rawBody : "");
            } catch (Throwable t) {
                // The response is closed on both the failure path and the success path.
                CloseableKt.closeFinally(response, t);
                throw t;
            }
            CloseableKt.closeFinally(response, null);
            // Verify the signed data envelope with the pinned key.
            JSONObject data2 = resp.optJSONObject("data");
            // Without a data object there is nothing signed to check, so the reply's top-level
            // msg, or a generic text, becomes the error.
            if (data2 == null) {
                String respMsg = resp.optString("msg");
                throw new IllegalStateException((StringsKt.isBlank(respMsg) ? "服务器响应异常" : respMsg).toString());
            }
            String sigB64 = resp.optString("sig");
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey);
            // The signature covers MembershipUtil.canonicalJson(data2), so the signer must produce
            // the same canonical bytes for verification to pass.
            verifier.update(MembershipUtil.canonicalJson(data2));
            // A blank signature fails just like a wrong one.
            if (StringsKt.isBlank(sigB64) || !verifier.verify(Base64.decode(sigB64, 0))) {
                throw new IllegalStateException("响应验签失败".toString());
            }
            // All business fields come only from the signed data envelope.
            boolean inner0 = data2.optBoolean("ok", false);
            String uiMessage = StringsKt.isBlank(data2.optString("msg"))
                    ? (inner0 ? "激活成功" : "激活失败")
                    : data2.optString("msg");
            // The signature is checked before ok is read, so an unsigned "ok" never counts as
            // success.
            if (!inner0) {
                throw new IllegalStateException(uiMessage.toString());
            }
            // Defaults to "key" and 0 when the fields are absent, so replies without these fields
            // take the key-unlock path.
            String ltype = data2.optString("ltype", "key");
            long expires = data2.optLong("expires", 0L);
            SharedPreferences sp = self.getSharedPreferences("activation", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            // The code is stored in the same normalized form that was sent.
            ed.putString("verify_id", StringsKt.trim(code).toString().toUpperCase(Locale.ROOT));
            // A relay licence records its expiry time. Any other ltype just sets key_unlocked.
            if (Intrinsics.areEqual(ltype, "relay")) {
                ed.putLong("relay_expires", expires);
            } else {
                ed.putBoolean("key_unlocked", true);
            }
            ed.apply();
            result = Intrinsics.areEqual(ltype, "relay")
                    ? uiMessage + "\n会员已生效，有效期至 " + MembershipUtil.formatExpiry(expires) + "。"
                    : uiMessage + "\n已解锁「大模型」页，可以填自己的 API Key 了。";
        } catch (Throwable failure) {
            result = ResultKt.createFailure(failure);
        }
        // Remaps the failure. IOException and JSONException get user-facing texts, and other
        // exceptions keep their own message. The throw-and-catch only rewraps the chosen exception
        // as a new Result.Failure.
        Throwable failureThrown = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (failureThrown != null) {
            try {
                Throwable failureValue;
                if (failureThrown instanceof IOException) {
                    failureValue = new IllegalStateException("网络不通，检查网络后再试一次");
                } else if (failureThrown instanceof JSONException) {
                    failureValue = new IllegalStateException("服务器响应异常，稍后再试；反复出现请联系客服");
                } else {
                    failureValue = failureThrown;
                }
                throw failureValue;
            } catch (Throwable cause) {
                result = ResultKt.createFailure(cause);
            }
        }
        // Posts the outcome as kind 5 so the dialogs and view updates run on the UI thread.
        self.runOnUiThread(new RelayTask(self, 5, result));
    }
}
