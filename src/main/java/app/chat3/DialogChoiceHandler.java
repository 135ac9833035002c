package app.chat3;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwnerKt;

import com.lantatro.assistant.ui.HistoryActivity;
import com.lantatro.assistant.ui.MainActivity;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.ConversationMeta;
import app.chat.ConversationStore;
import app.chat2.ProfileStore;
import app.chat2.Voice;
import app.chat2.VoiceCatalog;
import m1.Intrinsics;

/**
 * Dialog choice handler: action 0 saves a conversation note, and any other value picks a TTS voice
 * and plays a preview.
 */
public final class DialogChoiceHandler implements DialogInterface.OnClickListener {
    public final int action;
    public final g.i owner;
    public final Object payload;
    public final Object extra;

    public DialogChoiceHandler(g.i dialogOwner, Object obj1, Object obj2, int i) {
        super();
        this.action = i;
        this.owner = dialogOwner;
        this.payload = obj1;
        this.extra = obj2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any Throwable, checked JSONException included, is rethrown unchanged through
        // sneakyThrow.
        try {
            switch (action) {
                case 0: {
                    HistoryActivity historyActivity = (HistoryActivity) owner;
                    ConversationMeta conversationMeta = (ConversationMeta) payload;
                    EditText editText = (EditText) extra;
                    int i = HistoryActivity.NO_FLAGS;
                    Intrinsics.checkNotNullParameter(historyActivity, "this$0");
                    Intrinsics.checkNotNullParameter(conversationMeta, "$m");
                    Intrinsics.checkNotNullParameter(editText, "$input");
                    ConversationStore store = historyActivity.getStore();
                    String key = conversationMeta.key;
                    String note = editText.getText().toString();
                    synchronized (store) {
                        Intrinsics.checkNotNullParameter(key, "key");
                        Intrinsics.checkNotNullParameter(note, "note");
                        File file = new File(store.directory, key.concat(".json"));
                        JSONObject json;
                        // A file that is missing or cannot be parsed starts from an empty object,
                        // so saving a note never fails on bad existing content.
                        if (file.exists()) {
                            Object parsed;
                            try {
                                parsed = new JSONObject(j1.a_2.x(file));
                            } catch (Throwable e) {
                                parsed = I1.d.o(e);
                            }
                            JSONObject fallback = new JSONObject();
                            // A Z0.d result marks a failed parse, so the empty fallback replaces
                            // it.
                            json = (JSONObject) (parsed instanceof Z0.d ? fallback : parsed);
                        } else {
                            json = new JSONObject();
                        }
                        // The note is trimmed by s1.d.Y before it is stored.
                        json.put("note", s1.d.Y(note).toString());
                        // A messages array "m" is kept present so the file stays readable as a
                        // conversation even when only a note exists.
                        if (!json.has("m")) {
                            json.put("m", new JSONArray());
                        }
                        // Write failures are swallowed, so the list below refreshes even when the
                        // note was not saved.
                        try {
                            String content = json.toString();
                            Intrinsics.checkNotNullExpressionValue(content, "toString(...)");
                            j1.a_2.z(file, content);
                        } catch (Throwable e) {
                            I1.d.o(e);
                        }
                        key.equals(store.currentKey);
                    }
                    historyActivity.refreshList();
                    return;
                }
                default: {
                    int i2 = MainActivity.DEFAULT_MODE;
                    MainActivity main = (MainActivity) owner;
                    Intrinsics.checkNotNullParameter(main, "this$0");
                    List ids = (List) payload;
                    Intrinsics.checkNotNullParameter(ids, "$ids");
                    List voices = (List) extra;
                    Intrinsics.checkNotNullParameter(voices, "$voices");
                    ProfileStore profile = main.settings;
                    if (profile == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                    // The ids list is indexed directly by the chosen row, so ids and the dialog
                    // items must line up one-to-one.
                    profile.setTtsVoice((String) ids.get(which));
                    main.updateGenderLabel();
                    // Row 0 is the current voice; every later row maps to voices[which - 1], so
                    // voices holds one entry fewer than ids.
                    String voiceName = which == 0 ? "当前音色" : s1.d.V(((Voice) voices.get(which - 1)).label, '（');
                    String usedVoice = (String) ids.get(which);
                    String greet = "你好呀，我是".concat(voiceName);
                    // A blank id means "current voice", so the preview falls back to the default
                    // voice for the active persona's gender.
                    if (s1.l_2.y(usedVoice)) {
                        ProfileStore profile2 = main.settings;
                        if (profile2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("settings");
                            throw null;
                        }
                        usedVoice = Intrinsics.areEqual(profile2.getActiveProfile().persona.gender, "女") ? VoiceCatalog.defaultFemaleVoiceId : VoiceCatalog.defaultMaleVoiceId;
                    }
                    t1.w_2.l(LifecycleOwnerKt.getLifecycleScope(main), null, new VoicePreviewCoroutine(main, greet, usedVoice, null), 3);
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
