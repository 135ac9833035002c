package selection;

import com.lantatro.assistant.ui.PracticeActivity;

import app.chat2.PersonaProfile;
import app.chat2.Preset;
import app.chat2.ProfileStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Action of a scenario chip (kind 1): practise the preset's scene, with the preset's counterpart,
 * goal and stage, and start a fresh session under the chip's name.
 */
public final class PresetSelection extends Lambda implements Function0 {
    public final PracticeActivity activity;
    public final Preset preset;
    public final String name;
    public final int kind;

    public PresetSelection(PracticeActivity activity, Preset preset, String name, int kind) {
        super(0);
        this.activity = activity;
        this.preset = preset;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        PracticeActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Preset preset = this.preset;
        Intrinsics.checkNotNullParameter(preset, "$preset");
        String name = this.name;
        Intrinsics.checkNotNullParameter(name, "$name");
        ProfileStore settings = activity.settings;
        if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
        PersonaProfile persona = preset.persona;
        // Blank genders in the preset are filled from the stored defaults, as applying a preset
        // on the main screen does.
        String myGender = persona.myGender;
        if (StringsKt.isBlank(myGender)) {
            myGender = settings.getDefaultMyGender();
        }
        String otherGender = persona.otherGender;
        if (StringsKt.isBlank(otherGender)) {
            otherGender = settings.getDefaultOtherGender();
        }
        activity.persona = PersonaProfile.copy(persona, null, myGender, otherGender, null, null, null, null, null, 31999);
        activity.scenario = name;
        activity.restart();
        return Unit.INSTANCE;
    }
}
