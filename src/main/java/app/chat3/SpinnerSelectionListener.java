/*
 * Dispatches spinner selections to the target by kind, and the target is cast to MainActivity for
 * kinds 0 and 1. Kind 0 switches to the chosen provider unless the activity is initializing. Kind
 * 1 shows the chosen example for the provider currently selected in the provider spinner, unless
 * presets are being updated. Any other kind ignores selections, and a cleared selection has no
 * effect for any kind.
 */
package app.chat3;

import android.view.View;
import android.widget.AdapterView;

import com.lantatro.assistant.ui.MainActivity;
import app.prompt.BackendConfig;
import kotlin.jvm.internal.Intrinsics;
import app.binding.MainBinding;

import java.util.List;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    // 0 = provider spinner, 1 = example spinner, other = popup list
    public final int kind;
    public final Object target;

    public SpinnerSelectionListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    private final void ignoreSelectionFirst(AdapterView adapterView) {
    }

    private final void ignoreSelectionSecond(AdapterView adapterView) {
    }

    private final void ignoreSelectionThird(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int i, long j) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                // While initializing is true, selections are ignored, so no provider switch
                // happens during setup.
                if (!mainActivity.initializing) {
                    mainActivity.selectProvider(i, true);
                    return;
                }
                return;
            case 1:
                MainActivity mainActivity2 = (MainActivity) this.target;
                if (!mainActivity2.updatingPresets) {
                    List list = mainActivity2.providers.getValue();
                    MainBinding b4 = mainActivity2.b;
                    if (b4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    int selectedItemPosition = b4.providerSpinner.getSelectedItemPosition();
                    // A position of −1 means nothing is selected in the provider spinner, and it
                    // falls back to provider 0. The providers list must then be non-empty, or get
                    // throws.
                    if (selectedItemPosition < 0) {
                        selectedItemPosition = 0;
                    }
                    // i is the example's index within the chosen provider, passed as is.
                    mainActivity2.showExample((BackendConfig) list.get(selectedItemPosition), i);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        int i = this.kind;
    }
}
