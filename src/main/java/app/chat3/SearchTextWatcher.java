/*
 * Filters the preset dialog as the search text changes. If the text is empty after trimming, the
 * category view is restored through the function held in showCategories. Otherwise the container
 * is cleared and refilled with one card per matching preset, or with a single not-found message.
 * Presets in the library's adult categories are left out unless ChatSupport.isForeignProvider is
 * true for the current settings.
 */
package app.chat3;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantatro.assistant.ui.MainActivity;
import app.chat2.Preset;
import app.chat2.PersonaProfile;
import app.chat2.ProfileStore;
import app.prompt.ChatSupport;
import android.app.Dialog;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;

public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final LinearLayout container;
    public final Dialog dialog;
    public final ObjectRef showCategories;

    public SearchTextWatcher(ObjectRef objectRef, LinearLayout linearLayout,
                              MainActivity mainActivity, Dialog dialog) {
        this.showCategories = objectRef;
        this.container = linearLayout;
        this.activity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String str;
        // A null editable and whitespace-only text both end up as "". Clearing the field or typing
        // only spaces therefore returns to the category view.
        if (editable == null || (str = editable.toString()) == null) {
            str = null;
        } else {
            str = StringsKt.trim(str).toString();
        }
        if (str == null) {
            str = "";
        }
        // showCategories.element must already hold a Function0 by the first edit, because it is
        // cast and invoked without a check.
        if (str.length() == 0) {
            ((Function0) this.showCategories.element).invoke();
            return;
        }
        LinearLayout linearLayout = this.container;
        // Old views are removed before results are added, so each change of text replaces the
        // whole list.
        linearLayout.removeAllViews();
        MainActivity this_with = this.activity;
        Iterable presets = this_with.getLibrary().presets;
        ArrayList arrayList = new ArrayList();
        for (Object obj : presets) {
            Preset preset = (Preset) obj;
            // restricted categories only show up for a foreign provider
            if (this_with.getLibrary().adult.contains(preset.category)) {
                ProfileStore profileStore = this_with.settings;
                if (profileStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
                if (!ChatSupport.isForeignProvider(profileStore)) {
                    continue;
                }
            }
            // Matching is a case-insensitive substring test, checked on the name and then on goal,
            // my role and counterpart; one hit keeps the preset. For example, "tea" matches a
            // preset named "Teacher".
            if (!StringsKt.contains(preset.name, str, true)) {
                PersonaProfile persona = preset.persona;
                if (!StringsKt.contains(persona.goal, str, true) && !StringsKt.contains(persona.myRole, str, true) && !StringsKt.contains(persona.counterpart, str, true)) {
                    continue;
                }
            }
            arrayList.add(obj);
        }
        // With no match, a single message quoting the trimmed query is shown instead of cards.
        if (arrayList.isEmpty()) {
            TextView textView = new TextView(this_with);
            textView.setText("没找到「" + str + "」，换个词试试");
            textView.setTextColor(this_with.getColor(2131034917));
            textView.setPadding(this_with.dp(4), this_with.dp(20), 0, 0);
            linearLayout.addView(textView);
            return;
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            // Cards are added in the library's order, and each one is built with the same dialog.
            linearLayout.addView(MainActivity.buildPersonaCard(this_with, this.dialog, (Preset) it.next()));
        }
    }

    /**
     * Only the final text matters, so this callback and onTextChanged do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
