/*
 * Runs one of four deferred jobs for the main activity when invoked as a no-argument function,
 * chosen by kind. Kind 0 builds the backend list: each built-in BackendConfig is overlaid with a
 * default model and model list taken from the "backends" object of the cached remote config. Kind
 * 1 loads the preset library with the activity as context. Any other kind opens a system settings
 * screen, either accessibility or this package's overlay permission. Kinds 0 and 1 return their
 * result, and the settings jobs return Unit.
 */
package app.chat3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lantatro.assistant.ui.MainActivity;
import app.prompt.BackendConfig;
import app.prompt.BackendRegistry;
import app.prompt.ModelOption;
import app.prompt.RemoteConfig;
import app.chat2.PresetCatalog;
import okhttp3.OkHttpClient;
import kotlin.ranges.RangesKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgressionIterator;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeferredSetupAction extends Lambda implements Function0 {
    public final MainActivity activity;
    // 0 = backends with remote overrides, 1 = presets, 2 = accessibility settings, other = overlay permission
    public final int kind;

    /**
     * The arity passed to super is 0, matching the Function0 contract of invoke.
     */
    public DeferredSetupAction(MainActivity mainActivity, int i) {
        super(0);
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        Context context = this.activity;
        switch (this.kind) {
            case 0:
                List list = BackendRegistry.backends;
                Intrinsics.checkNotNullParameter(context, "context");
                OkHttpClient httpClient = RemoteConfig.client;
                Iterable backends = BackendRegistry.backends;
                Intrinsics.checkNotNullParameter(backends, "backends");
                // If the cached config has no "backends" object, the built-in list is returned
                // unchanged.
                JSONObject jSONObject = RemoteConfig.readCachedConfig(context).optJSONObject("backends");
                if (jSONObject != null) {
                    // The result keeps the built-ins' order and count. Each slot holds either the
                    // original config or a copy with overrides.
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(backends, 10));
                    Iterator it = backends.iterator();
                    while (it.hasNext()) {
                        BackendConfig backendConfig = (BackendConfig) it.next();
                        // Overrides are looked up by backend id, so a backend without a matching
                        // entry is added as it is.
                        JSONObject optJSONObject = jSONObject.optJSONObject(backendConfig.id);
                        if (optJSONObject != null) {
                            String optString = optJSONObject.optString("default");
                            // org.json's optString gives "" for a missing key, so a missing or
                            // blank "default" keeps the built-in model. For example,
                            // {"default":""} changes nothing, while {"default":"m2"} makes m2 the
                            // default.
                            String defaultModel = StringsKt.isBlank(optString) ? backendConfig.defaultModel : optString;
                            JSONArray optJSONArray = optJSONObject.optJSONArray("models");
                            List<ModelOption> list2 = backendConfig.models;
                            if (optJSONArray != null) {
                                List<ModelOption> list3 = new ArrayList<>();
                                // Walks indices 0 up to but not including the array length.
                                Iterator it2 = RangesKt.until(0, optJSONArray.length()).iterator();
                                while (((IntProgressionIterator) it2).hasNext()) {
                                    // An array item that is not a JSON object yields null and is
                                    // skipped.
                                    JSONObject optJSONObject2 = optJSONArray.optJSONObject(((IntProgressionIterator) it2).nextInt());
                                    ModelOption modelOption = null;
                                    if (optJSONObject2 != null) {
                                        String id = optJSONObject2.optString("id");
                                        Intrinsics.checkNotNull(id);
                                        // Items with a blank id are dropped. A blank label falls
                                        // back to the id, so {"id":"x"} becomes a ModelOption with
                                        // id and label both "x".
                                        if (!StringsKt.isBlank(id)) {
                                            String optString2 = optJSONObject2.optString("label");
                                            if (StringsKt.isBlank(optString2)) {
                                                optString2 = id;
                                            }
                                            modelOption = new ModelOption(id, optString2);
                                        }
                                    }
                                    if (modelOption != null) {
                                        list3.add(modelOption);
                                    }
                                }
                                // If no item survives, the built-in models are kept rather than an
                                // empty list. For example, "models":[{"id":""}] leaves the
                                // original models in place.
                                List<ModelOption> list4 = list3.isEmpty() ? null : list3;
                                if (list4 != null) {
                                    list2 = list4;
                                }
                            }
                            List<ModelOption> models = list2;
                            Intrinsics.checkNotNull(defaultModel);
                            String id2 = backendConfig.id;
                            Intrinsics.checkNotNullParameter(id2, "id");
                            String displayName = backendConfig.displayName;
                            Intrinsics.checkNotNullParameter(displayName, "displayName");
                            String baseUrl = backendConfig.baseUrl;
                            Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
                            String keyHint = backendConfig.keyHint;
                            Intrinsics.checkNotNullParameter(keyHint, "keyHint");
                            String signupUrl = backendConfig.signupUrl;
                            Intrinsics.checkNotNullParameter(signupUrl, "signupUrl");
                            Intrinsics.checkNotNullParameter(models, "models");
                            // Only defaultModel and models can differ from the built-in. Id,
                            // display name, base URL, key hint and signup URL are copied over.
                            backendConfig = new BackendConfig(id2, displayName, baseUrl, defaultModel, keyHint, signupUrl, models);
                        }
                        arrayList.add(backendConfig);
                    }
                    backends = arrayList;
                }
                return backends;
            case 1:
                Set set = PresetCatalog.defaultAdultTags;
                // Kind 1 returns whatever loadPresets reads for this context.
                return PresetCatalog.loadPresets(context);
            case 2:
                // Kind 2 opens the system accessibility settings screen and then returns Unit.
                context.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                break;
            default:
                // The "package:" URI scopes the overlay permission screen to this app's own
                // package name.
                context.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName())));
                break;
        }
        return Unit.INSTANCE;
    }
}
