/*
 * Persists chat-reply settings and a list of named profiles in one private SharedPreferences file,
 * and gives each string getter a fallback so callers never see null. Profiles are kept as a single
 * JSON array string: getProfiles reads it through parseProfiles and saveProfiles writes it through
 * serializeProfiles. Both replace an empty list with one default profile, so getActiveProfile
 * always has an element to return. The active profile is a separate stored index that
 * getActiveIndex clamps below zero and getActiveProfile checks against the list's end. When no
 * list has been stored yet, getProfiles builds one from the older single-profile keys and writes
 * it back.
 */
package app.chat2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ProfileStore {
    public final SharedPreferences prefs;

    public ProfileStore(Context context) {
        // Resolving through the application context means the stored preferences do not depend on
        // the lifetime of the context passed in; MODE_PRIVATE keeps the file to this app.
        this.prefs = context.getApplicationContext().getSharedPreferences("chat_reply_prefs", Context.MODE_PRIVATE);
    }

    public final String getBackendId() {
        // The null check covers a null stored under the key; a missing key already yields the
        // default passed to getString.
        String str = this.prefs.getString("backend_id", "deepseek");
        return str == null ? "deepseek" : str;
    }

    public final String getApiKey() {
        String str = this.prefs.getString("api_key", "");
        return str == null ? "" : str;
    }

    public final String getDefaultMyGender() {
        String str = this.prefs.getString("default_my_gender", "男");
        return str == null ? "男" : str;
    }

    public final String getDefaultOtherGender() {
        String str = this.prefs.getString("default_other_gender", "女");
        return str == null ? "女" : str;
    }

    public final String getTtsVoice() {
        String str = this.prefs.getString("tts_voice", "");
        return str == null ? "" : str;
    }

    public final void setTtsVoice(String str) {
        this.prefs.edit().putString("tts_voice", str).apply();
    }

    public final String getModel() {
        String str = this.prefs.getString("model", "deepseek-reasoner");
        return str == null ? "" : str;
    }

    public final List<Persona> getProfiles() {
        String string = this.prefs.getString("profiles_json", null);
        // A null stored list takes the migration path below; a blank one (StringsKt.isBlank)
        // also ends up there.
        if (string != null && !StringsKt.isBlank(string)) {
            Collection parsed;
            try {
                parsed = parseProfiles(string);
            } catch (Throwable e) {
                // Unreadable stored profiles count as none.
                parsed = CollectionsKt.emptyList();
            }
            // An empty result, from either a parse failure or an empty JSON array, yields one
            // profile named 默认 built from all-null arguments. It is returned but not written back,
            // so the stored string stays as it was.
            return (List<Persona>) (parsed.isEmpty()
                    ? CollectionsKt.listOf(new Persona("默认", new PersonaProfile(null, null, null, null, null, null, null, null, null, null, null, null, null, 32767)))
                    : parsed);
        }
        // No stored profile list yet: build one default profile from the single-profile keys and store it.
        String role = this.prefs.getString("role", "");
        String counterpart = this.prefs.getString("counterpart", "");
        String goal = this.prefs.getString("goal", "");
        String background = this.prefs.getString("background", "");
        String tone = this.prefs.getString("tone", "真诚走心");
        String length = this.prefs.getString("length", "适中(1-2句)");
        // Null reads fall back to the same defaults the keys were read with, and the two gender
        // slots take the current default genders.
        PersonaProfile profile = new PersonaProfile(role == null ? "" : role,
                counterpart == null ? "" : counterpart,
                goal == null ? "" : goal,
                background == null ? "" : background,
                tone == null ? "真诚走心" : tone,
                length == null ? "适中(1-2句)" : length,
                null, null, getDefaultMyGender(), getDefaultOtherGender(), null, null, null, 31936);
        Persona persona = new Persona("默认", profile);
        // Writing the list back sends the next call down the stored-JSON path instead of migrating
        // again; the old single-profile keys are left in place.
        this.prefs.edit().putString("profiles_json", serializeProfiles(CollectionsKt.listOf(persona))).apply();
        return CollectionsKt.listOf(persona);
    }

    /**
     * Reads each array element as an object, and optString supplies a default for every missing
     * key, so sparse or older entries still load. A string that is not an array, or an element
     * that is not an object, throws JSONException, which getProfiles turns into an empty list.
     */
    public final ArrayList<Persona> parseProfiles(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<Persona> list = new ArrayList<>();
        for (int index = 0; index < array.length(); index++) {
            JSONObject object = array.getJSONObject(index);
            // Unnamed entries get a positional name: index 0 becomes 档案1 and index 2 becomes 档案3.
            String name = object.optString("name", "档案" + (index + 1));
            String role = object.optString("role", "");
            String counterpart = object.optString("counterpart", "");
            String goal = object.optString("goal", "");
            String background = object.optString("bg", "");
            String tone = object.optString("tone", "真诚走心");
            String length = object.optString("len", "适中(1-2句)");
            String personality = object.optString("pers", "");
            String examples = object.optString("ex", "");
            String myGender = object.optString("mg", "");
            // Blank gender fields (StringsKt.isBlank) take the current defaults, so a default change
            // applies to every profile saved without one.
            if (StringsKt.isBlank(myGender)) {
                myGender = getDefaultMyGender();
            }
            String otherGender = object.optString("og", "");
            if (StringsKt.isBlank(otherGender)) {
                otherGender = getDefaultOtherGender();
            }
            String stage = object.optString("stage", "");
            String tactic = object.optString("tactic", "");
            String book = object.optString("book", "");
            String quirks = object.optString("quirks", "");
            String reactions = object.optString("reactions", "");
            PersonaProfile profile = new PersonaProfile(role, counterpart, goal, background, tone, length, personality,
                    examples, myGender, otherGender, stage, tactic, book, quirks, reactions);
            list.add(new Persona(name, profile));
        }
        return list;
    }

    /**
     * getProfiles never returns an empty list, so first() cannot fail here. For example, with two
     * profiles and a stored index of 5, the first profile is returned.
     */
    public final Persona getActiveProfile() {
        List<Persona> profiles = getProfiles();
        int activeIndex = getActiveIndex();
        // The index is read separately from the list and can point past its end; out-of-range
        // values fall back to the first profile (CollectionsKt.first).
        if (activeIndex >= 0 && activeIndex <= CollectionsKt.getLastIndex(profiles)) {
            return profiles.get(activeIndex);
        }
        return (Persona) CollectionsKt.first(profiles);
    }

    /**
     * Writes the whole list, replacing an empty one with a single default profile, then resets the
     * active index to 0 if it no longer points inside the list. For example, saving two profiles
     * while index 3 is active makes index 0 active.
     */
    public final void saveProfiles(List<Persona> list) {
        if (list.isEmpty()) {
            list = CollectionsKt.listOf(new Persona("默认", new PersonaProfile(null, null, null, null, null, null, null, null, null, null, null, null, null, 32767)));
        }
        this.prefs.edit().putString("profiles_json", serializeProfiles(list)).apply();
        if (getActiveIndex() >= list.size()) {
            setActiveIndex(0);
        }
    }

    /**
     * Negative stored values read as 0. Values past the end are not checked here, which is why
     * getActiveProfile and saveProfiles compare the index against the list.
     */
    public final int getActiveIndex() {
        int i = this.prefs.getInt("active_profile", 0);
        return i < 0 ? 0 : i;
    }

    public final void setActiveIndex(int i) {
        this.prefs.edit().putInt("active_profile", i).apply();
    }

    /**
     * Emits the same short keys (bg, len, pers, ex, mg, og and the rest) that parseProfiles reads.
     * Renaming a key on only one side would make saved values load as defaults.
     */
    public static String serializeProfiles(List<Persona> list) {
        try {
            JSONArray array = new JSONArray();
            for (Persona persona : list) {
                PersonaProfile personaProfile = persona.persona;
                array.put(new JSONObject().put("name", persona.name).put("role", personaProfile.myRole).put("counterpart", personaProfile.counterpart).put("goal", personaProfile.goal).put("bg", personaProfile.background).put("tone", personaProfile.tone).put("len", personaProfile.length).put("pers", personaProfile.personality).put("ex", personaProfile.examples).put("mg", personaProfile.myGender).put("og", personaProfile.otherGender).put("stage", personaProfile.stage).put("tactic", personaProfile.tactic).put("book", personaProfile.book).put("quirks", personaProfile.quirks).put("reactions", personaProfile.reactions));
            }
            String json = array.toString();
            return json;
        } catch (JSONException e) {
            // JSONException is checked; sneakyThrow rethrows the same exception unwrapped, so the
            // method needs no throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * A key made only of whitespace counts as absent.
     */
    public final boolean hasApiKey() {
        return !StringsKt.isBlank(getApiKey());
    }

    public final void setDefaultMyGender(String str) {
        this.prefs.edit().putString("default_my_gender", str).apply();
    }

    public final void setDefaultOtherGender(String str) {
        this.prefs.edit().putString("default_other_gender", str).apply();
    }

    /**
     * Stored under current_scene; no getter in this class reads it back.
     */
    public final void setCurrentScene(String str) {
        this.prefs.edit().putString("current_scene", str).apply();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
