/*
 * Writes the persona editor dialog back into the persona at position in the activity's list. Each
 * spinner and text field is read, the text is trimmed, and fallbacks fill a blank name or a tone
 * or length that is missing. A new PersonaProfile is built from these, keeping the tactic and book
 * of the entry being replaced, since the form has no fields for them. Non-blank gender choices
 * also become the ProfileStore defaults that ApplyPresetClickListener falls back on. The new entry
 * then replaces the old one, the list and active index are saved, the list is redrawn and a short
 * toast names the saved persona.
 */
package app.chat3;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.chat2.Persona;
import app.chat2.PersonaProfile;
import app.chat2.ProfileStore;
import com.lantatro.assistant.ui.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Each value list runs parallel to the items of its spinner, so a spinner position indexes the
 * matching list.
 */
public final class SaveSettingsClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText personalityInput;
    public final EditText backgroundInput;
    public final EditText goalInput;
    public final Spinner lengthSpinner;
    public final List myGenderValues;
    public final Spinner myGenderSpinner;
    public final EditText nameInput;
    public final List otherGenderValues;
    public final Spinner otherGenderSpinner;
    public final int position;
    public final EditText examplesInput;
    public final EditText roleInput;
    public final Spinner stageSpinner;
    public final List stageValues;
    public final EditText counterpartInput;
    public final EditText quirksInput;
    public final EditText reactionsInput;
    public final Spinner toneSpinner;

    /**
     * The parameter order differs from the field order. The assignments below are the only mapping
     * from arguments to fields, so keep them aligned when changing the signature.
     */
    public SaveSettingsClickListener(List list, Spinner spinner, List list2, Spinner spinner2,
                                      MainActivity mainActivity, int i, EditText editText, EditText editText2,
                                      EditText editText3, EditText editText4, EditText editText5,
                                      Spinner spinner3, Spinner spinner4, EditText editText6, EditText editText7,
                                      ArrayList arrayList, Spinner spinner5, EditText editText8, EditText editText9) {
        this.myGenderValues = list;
        this.myGenderSpinner = spinner;
        this.otherGenderValues = list2;
        this.otherGenderSpinner = spinner2;
        this.activity = mainActivity;
        this.position = i;
        this.nameInput = editText;
        this.roleInput = editText2;
        this.counterpartInput = editText3;
        this.goalInput = editText4;
        this.backgroundInput = editText5;
        this.toneSpinner = spinner3;
        this.lengthSpinner = spinner4;
        this.personalityInput = editText6;
        this.examplesInput = editText7;
        this.stageValues = arrayList;
        this.stageSpinner = spinner5;
        this.quirksInput = editText8;
        this.reactionsInput = editText9;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String str;
        Object selectedItem;
        String str2;
        Object selectedItem2;
        String str3;
        Intrinsics.checkNotNullParameter(this.myGenderValues, "$myGenderVals");
        Intrinsics.checkNotNullParameter(this.otherGenderValues, "$otherGenderVals");
        MainActivity this_with = this.activity;
        Intrinsics.checkNotNullParameter(this_with, "this$0");
        Intrinsics.checkNotNullParameter(this.stageValues, "$stageVals");
        Spinner spinner = this.myGenderSpinner;
        List myGenderVals = this.myGenderValues;
        // A position outside the list gives an empty string instead of an exception; this includes
        // −1, when nothing is selected. For example, position 3 on a list of 3 values gives "".
        int selectedItemPosition = spinner.getSelectedItemPosition();
        if (selectedItemPosition < 0 || selectedItemPosition > CollectionsKt.getLastIndex(myGenderVals)) {
            str = "";
        } else {
            str = (String) myGenderVals.get(selectedItemPosition);
        }
        Spinner spinner2 = this.otherGenderSpinner;
        List otherGenderVals = this.otherGenderValues;
        int selectedItemPosition2 = spinner2.getSelectedItemPosition();
        if (selectedItemPosition2 < 0 || selectedItemPosition2 > CollectionsKt.getLastIndex(otherGenderVals)) {
            str2 = "";
        } else {
            str2 = (String) otherGenderVals.get(selectedItemPosition2);
        }
        // Only non-blank choices overwrite the stored defaults, so an empty choice leaves the
        // earlier default in place. The empty value is still written into this persona's profile
        // below.
        if (!StringsKt.isBlank(str)) {
            ProfileStore profileStore = this_with.settings;
            if (profileStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
            profileStore.setDefaultMyGender(str);
        }
        if (!StringsKt.isBlank(str2)) {
            ProfileStore profileStore2 = this_with.settings;
            if (profileStore2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
            profileStore2.setDefaultOtherGender(str2);
        }
        ArrayList arrayList = this_with.personas;
        // The name is trimmed, and if it is blank a fixed placeholder name is stored instead.
        String obj = StringsKt.trim(this.nameInput.getText().toString()).toString();
        if (StringsKt.isBlank(obj)) {
            obj = "\u672a\u547d\u540d";
        }
        // Tone and length use the spinner's selected item directly, not a value list. They fall
        // back to fixed strings when nothing is selected or the item is not a String.
        selectedItem = this.toneSpinner.getSelectedItem();
        String tone = selectedItem instanceof String ? (String) selectedItem : null;
        if (tone == null) {
            tone = "\u771f\u8bda\u8d70\u5fc3";
        }
        selectedItem2 = this.lengthSpinner.getSelectedItem();
        String length = selectedItem2 instanceof String ? (String) selectedItem2 : null;
        if (length == null) {
            length = "\u9002\u4e2d(1-2\u53e5)";
        }
        List stageVals = this.stageValues;
        // Stage follows the same bounds rule as the gender spinners, so an out-of-range position
        // stores "".
        int selectedItemPosition3 = this.stageSpinner.getSelectedItemPosition();
        if (selectedItemPosition3 < 0 || selectedItemPosition3 > CollectionsKt.getLastIndex(stageVals)) {
            str3 = "";
        } else {
            str3 = (String) stageVals.get(selectedItemPosition3);
        }
        // The arguments must follow PersonaProfile's constructor order. Tactic and book are read
        // from the entry at position here, before set below replaces it, so they survive the edit.
        PersonaProfile personaProfile = new PersonaProfile(StringsKt.trim(this.roleInput.getText().toString()).toString(), StringsKt.trim(this.counterpartInput.getText().toString()).toString(), StringsKt.trim(this.goalInput.getText().toString()).toString(), StringsKt.trim(this.backgroundInput.getText().toString()).toString(), tone, length, StringsKt.trim(this.personalityInput.getText().toString()).toString(), StringsKt.trim(this.examplesInput.getText().toString()).toString(), str, str2, str3, ((Persona) arrayList.get(this.position)).persona.tactic, ((Persona) arrayList.get(this.position)).persona.book, StringsKt.trim(this.quirksInput.getText().toString()).toString(), StringsKt.trim(this.reactionsInput.getText().toString()).toString());
        int i2 = this.position;
        // The entry is replaced in place, so the list size and every other index stay the same.
        arrayList.set(i2, new Persona(obj, personaProfile));
        ProfileStore profileStore3 = this_with.settings;
        if (profileStore3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
        profileStore3.saveProfiles(arrayList);
        ProfileStore profileStore4 = this_with.settings;
        if (profileStore4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
        // The active index saved is the activity's selectedIndex, not position, so editing a
        // persona does not change which one is active.
        profileStore4.setActiveIndex(this_with.selectedIndex);
        this_with.renderPersonaList();
        // The name shown is the one just stored, meaning the trimmed input or the placeholder.
        Toast.makeText(this_with, "已保存「" + ((Persona) arrayList.get(i2)).name + "」", Toast.LENGTH_SHORT).show();
    }
}
