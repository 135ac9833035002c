/*
 * Answers dialog buttons of two kinds, and which constructor is used sets the kind. Kind 0
 * confirms deletion of the persona at position. It removes that entry from the activity's list,
 * repairs selectedIndex, saves the list and the active index, redraws the list and shows a short
 * toast. Kind 1 handles an item picked from a prompt. Depending on the item and the stored
 * position, it either switches to the persona tab, shows a toast first, or starts floating mode.
 */
package app.chat3;

import android.content.DialogInterface;
import android.widget.Toast;

import kotlin.ranges.RangesKt;
import app.chat2.ProfileStore;
import com.lantatro.assistant.ui.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class DeleteOrUpgradeClickListener implements DialogInterface.OnClickListener {
    // 0 = delete the persona at position, 1 = handle the chosen upgrade option
    public final int kind;
    public final int position;
    public final MainActivity activity;

    /**
     * With the int first, kind is 1, and position acts as a flag that is checked only when item 0
     * is chosen.
     */
    public DeleteOrUpgradeClickListener(int position, MainActivity activity) {
        this.kind = 1;
        this.position = position;
        this.activity = activity;
    }

    /**
     * With the activity first, kind is 0, and position is the index of the persona to delete.
     */
    public DeleteOrUpgradeClickListener(MainActivity activity, int position) {
        this.kind = 0;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = 0;
        int i2 = this.position;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                ArrayList arrayList = mainActivity.personas;
                // remove(int) removes by index, so position must lie within the list or it throws.
                arrayList.remove(i2);
                // If the selection now falls past the end, it moves to the last entry, or to −1
                // when the list is empty. If an earlier entry was removed, it shifts down by one.
                // For example, with 4 personas, selected 2, deleting 0 gives 1; with 3 personas,
                // selected 2, deleting 2 also gives 1.
                if (mainActivity.selectedIndex >= arrayList.size()) {
                    mainActivity.selectedIndex = arrayList.size() - 1;
                } else if (i2 < mainActivity.selectedIndex) {
                    mainActivity.selectedIndex--;
                }
                ProfileStore profileStore = mainActivity.settings;
                if (profileStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
                profileStore.saveProfiles(arrayList);
                ProfileStore profileStore2 = mainActivity.settings;
                if (profileStore2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
                // coerceAtMost caps the stored index at size minus one. For an empty list, both
                // values are −1.
                profileStore2.setActiveIndex(RangesKt.coerceAtMost(mainActivity.selectedIndex, arrayList.size() - 1));
                mainActivity.renderPersonaList();
                Toast.makeText(mainActivity, "已删除", i).show();
                return;
            default:
                int i4 = MainActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Items 1 and 2 open the persona tab, and any other nonzero item does nothing.
                if (which != 0) {
                    if (which == 1 || which == 2) {
                        mainActivity.selectPersonaTab();
                        return;
                    }
                    return;
                }
                // For item 0, a position of 0 shows a long toast and opens the persona tab, and
                // any other position starts floating mode.
                if (i2 == 0) {
                    Toast.makeText(mainActivity, "免费次数已用完，去会员中心开通后继续", 1).show();
                    mainActivity.selectPersonaTab();
                    return;
                } else {
                    mainActivity.startFloating();
                    return;
                }
        }
    }
}
