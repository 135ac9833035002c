/*
 * Redraws one category of the preset dialog when its header is tapped, by handing every captured
 * value to MainActivity.populateCategory. The expandedSubs set and the showCategories reference
 * are passed through untouched. As a result, the sub-category state that
 * ExpandSubCategoryClickListener toggles is kept across the redraw, and so is the category-view
 * function that SearchTextWatcher calls.
 */
package app.chat3;

import android.view.View;
import android.widget.LinearLayout;

import com.lantatro.assistant.ui.MainActivity;
import android.app.Dialog;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

/**
 * The set and the ObjectRef are shared references. Changes made to them by other listeners are
 * therefore seen on the next click here.
 */
public final class CategoryHeaderClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String category;
    public final LinearLayout container;
    public final Set expandedSubs;
    public final Dialog dialog;
    public final ObjectRef showCategories;

    public CategoryHeaderClickListener(LinearLayout linearLayout, MainActivity mainActivity,
                                        Dialog dialog, String str, Set set,
                                        ObjectRef objectRef) {
        this.category = str;
        this.container = linearLayout;
        this.activity = mainActivity;
        this.showCategories = objectRef;
        this.expandedSubs = set;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        String cat = this.category;
        Intrinsics.checkNotNullParameter(cat, "$cat");
        LinearLayout container = this.container;
        Intrinsics.checkNotNullParameter(container, "$container");
        MainActivity this_with = this.activity;
        Intrinsics.checkNotNullParameter(this_with, "this$0");
        ObjectRef showCategories = this.showCategories;
        Intrinsics.checkNotNullParameter(showCategories, "$showCategories");
        Set expandedSubs = this.expandedSubs;
        Intrinsics.checkNotNullParameter(expandedSubs, "$expandedSubs");
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        // No state changes here. The click only rebuilds the container's contents for this
        // category.
        MainActivity.populateCategory(container, this_with, dialog, cat, expandedSubs, showCategories);
    }
}
