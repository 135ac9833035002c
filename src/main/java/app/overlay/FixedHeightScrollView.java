package app.overlay;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Scroll view whose height is capped at fixedHeight pixels. Shorter content still measures
 * smaller.
 */
public final class FixedHeightScrollView extends ScrollView {
    public final int fixedHeight;

    public FixedHeightScrollView(Context context, int fixedHeight) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.fixedHeight = fixedHeight;
    }

    // measures the height as "at most fixedHeight", so the view never grows past it
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(this.fixedHeight, View.MeasureSpec.AT_MOST));
    }
}
