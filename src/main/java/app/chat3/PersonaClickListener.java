/*
 * Handles taps on persona rows in the main screen and on profile chips in the floating service,
 * using the stored position and an action code. The context is cast to MainActivity for codes 0 to
 * 2 and to FloatingService otherwise, so the constructor's context must match the code.
 */
package app.chat3;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.Toast;

import com.lantatro.assistant.overlay.FloatingService;
import com.lantatro.assistant.ui.MainActivity;

import app.chat2.Persona;
import app.chat2.ProfileStore;
import app.text.StringFormatter;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class PersonaClickListener implements View.OnClickListener {
   public final int action;
   public final ContextWrapper context;
   public final int position;

   /**
    * Sets action 0, the select branch.
    */
   public PersonaClickListener(int position, MainActivity activity) {
      this.action = 0;
      this.position = position;
      this.context = activity;
   }

   public PersonaClickListener(ContextWrapper context, int position, int action) {
      this.action = action;
      this.context = context;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      int position = this.position;
      ContextWrapper context = this.context;
      switch (this.action) {
      case 0: {
         MainActivity activity = (MainActivity) context;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         // Tapping the already selected persona does nothing; otherwise the new index is stored on
         // the activity, saved as active in settings, and the list is redrawn.
         if (position != activity.selectedIndex) {
            activity.selectedIndex = position;
            ProfileStore settings = activity.settings;
            if (settings == null) {
               Intrinsics.throwUninitializedPropertyAccessException("settings");
               throw null;
            }

            settings.setActiveIndex(position);
            activity.renderPersonaList();
         }

         return;
      }
      case 1: {
         MainActivity activity = (MainActivity) context;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.editPersona(position);
         return;
      }
      case 2: {
         MainActivity activity = (MainActivity) context;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         ArrayList personas = activity.personas;
         // Deletion is refused when one or fewer personas remain, so the list is never emptied
         // from here.
         if (personas.size() <= 1) {
            Toast.makeText(activity, "至少保留一个人设", Toast.LENGTH_SHORT).show();
         } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = StringFormatter.concat("删除人设「", ((Persona) personas.get(position)).name, "」？悬浮球里也会一起移除。");
            builder.setMessage(message);
            // Deletion itself happens in DeleteOrUpgradeClickListener when the user confirms;
            // cancelling leaves the list unchanged.
            builder.setPositiveButton("删除", new DeleteOrUpgradeClickListener(activity, position));
            builder.setNegativeButton("取消", null);
            builder.show();
         }
         return;
      }
      default:
         // Any other code passes the position and tapped view to the floating service's chip
         // handler.
         FloatingService.onProfileChipClick((FloatingService) context, position, view);
         return;
      }
   }
}
