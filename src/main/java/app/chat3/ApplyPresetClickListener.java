/*
 * Handles a tap on a preset in the preset dialog, and the preset's category alone decides the
 * result. A preset in a category listed in PresetCatalog.reservedTags becomes a new persona. Its
 * blank genders are filled from the ProfileStore defaults, and it is appended to the activity's
 * personas list and selected. The list and active index are then saved, the list is redrawn, the
 * dialog is closed and the editor opens on the new entry. Any other preset is stored only as the
 * current scene, by name, and then the dialog closes and a long toast names the scene.
 */
package app.chat3;

import android.view.View;
import android.widget.Toast;

import com.lantatro.assistant.ui.MainActivity;
import app.chat2.Persona;
import app.chat2.PersonaProfile;
import app.chat2.Preset;
import app.chat2.PresetCatalog;
import app.chat2.ProfileStore;
import android.app.Dialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Set;

/**
 * The activity, dialog and preset are set once in the constructor and only read in onClick.
 */
public final class ApplyPresetClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;
    public final Preset preset;

    public ApplyPresetClickListener(MainActivity mainActivity, Dialog dialog, Preset preset) {
        this.preset = preset;
        this.activity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        Preset preset = this.preset;
        // Each captured value goes through an Intrinsics null check, which throws before any list
        // or store is touched.
        Intrinsics.checkNotNullParameter(preset, "$preset");
        MainActivity this_with = this.activity;
        Intrinsics.checkNotNullParameter(this_with, "this$0");
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        Set set = PresetCatalog.defaultAdultTags;
        String category = preset.category;
        Intrinsics.checkNotNullParameter(category, "category");
        // Membership of the category in reservedTags picks the branch. A listed category turns the
        // preset into a persona, and any other category only sets a scene.
        boolean contains = PresetCatalog.reservedTags.contains(category);
        String str = preset.name;
        if (contains) {
            PersonaProfile personaProfile = preset.persona;
            String str2 = personaProfile.myGender;
            // A blank gender on the preset counts as unset, so the user's saved default is used. A
            // non-blank gender is kept as the preset gives it.
            if (StringsKt.isBlank(str2)) {
                ProfileStore profileStore = this_with.settings;
                // settings is a late-initialized property, so reading it before it is assigned
                // throws instead of yielding null. The same guard repeats before every store
                // access below.
                if (profileStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
                str2 = profileStore.getDefaultMyGender();
            }
            String str3 = personaProfile.otherGender;
            if (StringsKt.isBlank(str3)) {
                ProfileStore profileStore2 = this_with.settings;
                if (profileStore2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
                str3 = profileStore2.getDefaultOtherGender();
            }
            // Copy of the preset persona with only the two genders replaced; the trailing mask
            // tells copy which arguments to keep from the original.
            PersonaProfile copy = PersonaProfile.copy(personaProfile, null, str2, str3, null, null, null, null, null, 31999);
            ArrayList arrayList = this_with.personas;
            arrayList.add(new Persona(str, copy));
            // Appending puts the new persona last, so size minus one is its index. For example,
            // with 3 personas before, the new one is index 3 and becomes the selection.
            this_with.selectedIndex = arrayList.size() - 1;
            ProfileStore profileStore3 = this_with.settings;
            if (profileStore3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
            // The whole list is saved first and then the active index. This keeps the store in
            // step with selectedIndex, which now points at the appended entry.
            profileStore3.saveProfiles(arrayList);
            ProfileStore profileStore4 = this_with.settings;
            if (profileStore4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
            profileStore4.setActiveIndex(this_with.selectedIndex);
            this_with.renderPersonaList();
            // The dialog is closed before the editor opens on the newly selected persona.
            dialog.dismiss();
            this_with.editPersona(this_with.selectedIndex);
            return;
        }
        ProfileStore profileStore5 = this_with.settings;
        if (profileStore5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
        // Only the preset's name is stored here. Its persona is not applied, and the personas list
        // and selection stay as they were.
        profileStore5.setCurrentScene(str);
        dialog.dismiss();
        Toast.makeText(this_with, "已应用场景：" + str + " · 会用当前人设的方式去办这件事", Toast.LENGTH_LONG).show();
    }
}
