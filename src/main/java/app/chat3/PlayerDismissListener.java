/*
 * Releases the main screen's media player when a dialog closes and clears the field, so later code
 * sees null instead of a released player.
 */
package app.chat3;

import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.lantatro.assistant.ui.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
   public final MainActivity activity;

   public PlayerDismissListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      MainActivity activity = this.activity;
      Intrinsics.checkNotNullParameter(activity, "this$0");
      MediaPlayer player = activity.mediaPlayer;
      if (player != null) {
         player.release();
      }

      activity.mediaPlayer = null;
   }
}
