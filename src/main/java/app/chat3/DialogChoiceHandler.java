/*
 * Handles the positive button of two dialogs, chosen by action. Action 0 saves a conversation's
 * note from a HistoryActivity dialog. Under the store's lock it reads the conversation's JSON
 * file, replaces the note, makes sure a message array exists, writes the file back, and then
 * refreshes the list. Any other action applies the picked TTS voice from a MainActivity dialog,
 * updates the gender label and launches a coroutine that speaks a greeting in that voice. The
 * constructor's payload and extra must have the types that the chosen action casts them to, or the
 * casts fail.
 */
package app.chat3;

import android.content.DialogInterface;
import android.widget.EditText;

import android.app.Activity;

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
import kotlin.jvm.internal.Intrinsics;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DialogChoiceHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 saves the note, and any other value applies the voice
     * choice.
     */
    public final int action;
    public final Activity owner;
    /**
     * Either a ConversationMeta (action 0) or the list of voice ids (other actions).
     */
    public final Object payload;
    /**
     * Either the note's EditText (action 0) or the list of Voice entries (other actions).
     */
    public final Object extra;

    public DialogChoiceHandler(Activity owner, Object obj1, Object obj2, int i) {
        super();
        this.action = i;
        this.owner = owner;
        this.payload = obj1;
        this.extra = obj2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            switch (action) {
                case 0: {
                    HistoryActivity historyActivity = (HistoryActivity) owner;
                    ConversationMeta conversationMeta = (ConversationMeta) payload;
                    EditText editText = (EditText) extra;
                    Intrinsics.checkNotNullParameter(historyActivity, "this$0");
                    Intrinsics.checkNotNullParameter(conversationMeta, "$m");
                    Intrinsics.checkNotNullParameter(editText, "$input");
                    ConversationStore store = historyActivity.getStore();
                    String key = conversationMeta.key;
                    String note = editText.getText().toString();
                    // Locking on the store serializes this read-modify-write with the delete path
                    // in DialogClickHandler, which locks the same object.
                    synchronized (store) {
                        Intrinsics.checkNotNullParameter(key, "key");
                        Intrinsics.checkNotNullParameter(note, "note");
                        // Each conversation is stored as <directory>/<key>.json, so the key "abc"
                        // maps to abc.json.
                        File file = new File(store.directory, key.concat(".json"));
                        JSONObject json;
                        if (file.exists()) {
                            Object parsed;
                            try {
                                // A read or parse error is caught and turned into a failure value
                                // instead of being thrown. A corrupt file therefore falls back to
                                // an empty object, and that object is written over the file.
                                parsed = new JSONObject(FilesKt.readText(file, Charsets.UTF_8));
                            } catch (Throwable e) {
                                parsed = ResultKt.createFailure(e);
                            }
                            JSONObject fallback = new JSONObject();
                            // A Result.Failure marks a failed parse, so the empty fallback replaces
                            // it.
                            json = (JSONObject) (parsed instanceof Result.Failure ? fallback : parsed);
                        } else {
                            json = new JSONObject();
                        }
                        // The note is trimmed before it is stored.
                        json.put("note", StringsKt.trim(note).toString());
                        // A file without messages gets an empty "m" array, so the saved object
                        // always has that key.
                        if (!json.has("m")) {
                            json.put("m", new JSONArray());
                        }
                        // Write errors are caught and dropped, so the list is still refreshed
                        // afterwards.
                        try {
                            String content = json.toString();
                            Intrinsics.checkNotNullExpressionValue(content, "toString(...)");
                            FilesKt.writeText(file, content, Charsets.UTF_8);
                        } catch (Throwable e) {
                            ResultKt.createFailure(e);
                        }
                        key.equals(store.currentKey);
                    }
                    // The refresh runs after the lock is released and shows the saved note in the
                    // history list.
                    historyActivity.refreshList();
                    return;
                }
                default: {
                    MainActivity main = (MainActivity) owner;
                    Intrinsics.checkNotNullParameter(main, "this$0");
                    // ids has one more entry than voices. Position 0 is the current-voice option,
                    // and position n maps to voices[n-1].
                    List ids = (List) payload;
                    Intrinsics.checkNotNullParameter(ids, "$ids");
                    List voices = (List) extra;
                    Intrinsics.checkNotNullParameter(voices, "$voices");
                    ProfileStore profile = main.settings;
                    if (profile == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settings");
                        throw null;
                    }
                    // The id is stored even when it is blank. A blank id is only resolved below,
                    // for the preview.
                    profile.setTtsVoice((String) ids.get(which));
                    main.updateGenderLabel();
                    // Example: which 2 reads voices[1], and a label "Aria（warm）" becomes "Aria". A
                    // label without the full-width parenthesis is used whole.
                    String voiceName = which == 0 ? "当前音色" : StringsKt.substringBefore(((Voice) voices.get(which - 1)).label, '（', ((Voice) voices.get(which - 1)).label);
                    String usedVoice = (String) ids.get(which);
                    String greet = "你好呀，我是".concat(voiceName);
                    // A blank id falls back to a catalog default chosen by the active profile's
                    // gender. "女" gives the female default, and any other value gives the male
                    // one.
                    if (StringsKt.isBlank(usedVoice)) {
                        ProfileStore profile2 = main.settings;
                        if (profile2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("settings");
                            throw null;
                        }
                        usedVoice = Intrinsics.areEqual(profile2.getActiveProfile().persona.myGender, "女") ? VoiceCatalog.defaultFemaleVoiceId : VoiceCatalog.defaultMaleVoiceId;
                    }
                    // The preview runs in the activity's scope, so the click callback returns
                    // without waiting for playback.
                    BuildersKt.launch(main.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new VoicePreviewCoroutine(main, greet, usedVoice, null));
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable from either branch, checked or not, leaves onClick as it is, without a
            // wrapping exception.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
