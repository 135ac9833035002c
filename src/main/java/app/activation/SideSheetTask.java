/*
 * Runs one of two deferred jobs: kind 0 reports a font retrieval failure with value as the reason,
 * and every other kind settles a side sheet to state value.
 */
package app.activation;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * The argument order is target, value, kind.
     */
    public SideSheetTask(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((FontCallback) target).onFontRetrievalFailed(value);
                return;
            default:
                SideSheetBehavior sheet = (SideSheetBehavior) target;
                // The sheet's view reference may be empty, in which case nothing happens.
                View view = (View) sheet.viewRef.get();
                if (view != null) {
                    sheet.startSettling(view, value, false);
                }
                return;
        }
    }
}
