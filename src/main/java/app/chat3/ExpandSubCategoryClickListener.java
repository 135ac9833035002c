/*
 * Toggles one sub-category of the preset dialog open or closed, then redraws its category. The
 * captured expanded flag records the state the row had when this listener was created. If the row
 * was open, subKey is removed from the shared expandedSubs set; otherwise it is added.
 * populateCategory then rebuilds the container from that set, with the same dialog and
 * showCategories reference.
 */
package app.chat3;

import android.view.View;
import android.widget.LinearLayout;

import com.lantatro.assistant.ui.MainActivity;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;
import android.app.Dialog;

import java.util.Set;

public final class ExpandSubCategoryClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String category;
    public final LinearLayout container;
    public final boolean expanded;
    public final Set expandedSubs;
    public final Dialog dialog;
    public final ObjectRef showCategories;
    public final String subKey;

    /**
     * All values are captured at construction, and the set is shared with
     * CategoryHeaderClickListener and populateCategory.
     */
    public ExpandSubCategoryClickListener(boolean z, Set set, String str, String str2,
                                           LinearLayout linearLayout, MainActivity mainActivity,
                                           ObjectRef objectRef, Dialog dialog) {
        this.expanded = z;
        this.expandedSubs = set;
        this.subKey = str;
        this.category = str2;
        this.container = linearLayout;
        this.activity = mainActivity;
        this.showCategories = objectRef;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        Intrinsics.checkNotNullParameter(this.expandedSubs, "$expandedSubs");
        String subKey = this.subKey;
        Intrinsics.checkNotNullParameter(subKey, "$subKey");
        String cat = this.category;
        Intrinsics.checkNotNullParameter(cat, "$cat");
        LinearLayout container = this.container;
        Intrinsics.checkNotNullParameter(container, "$container");
        MainActivity this_with = this.activity;
        Intrinsics.checkNotNullParameter(this_with, "this$0");
        ObjectRef showCategories = this.showCategories;
        Intrinsics.checkNotNullParameter(showCategories, "$showCategories");
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        // The captured flag decides the toggle, not a lookup in the set. Removing an absent key,
        // or adding one already present, leaves the set unchanged.
        if (this.expanded) {
            this.expandedSubs.remove(subKey);
        } else {
            this.expandedSubs.add(subKey);
        }
        // The redraw must use the same set instance so that the new open or closed state shows at
        // once.
        MainActivity.populateCategory(container, this_with, dialog, cat, this.expandedSubs, showCategories);
    }
}
