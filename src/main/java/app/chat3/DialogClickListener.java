/*
 * Handles taps on dialogs shown by the main and history screens, choosing one branch per action
 * code fixed at construction. Codes 0 to 6 cast the host to MainActivity and the default branch
 * casts it to HistoryActivity, so a host of the wrong type fails with a ClassCastException on the
 * first tap. Most branches read or change the activity's own fields (personas, settings,
 * selectedIndex, binding) and then call its render or navigation methods, so the screen reflects
 * the new state.
 */
package app.chat3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lantatro.assistant.ui.HistoryActivity;
import com.lantatro.assistant.ui.MainActivity;

import app.binding.MainBinding;
import app.chat.ConversationStore;
import app.chat2.Persona;
import app.chat2.PersonaProfile;
import app.chat2.ProfileStore;

import java.io.File;
import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   /**
    * Selects the branch in onClick; the value must match the dialog this listener was attached to,
    * and any code other than 0 to 6 falls to the history-clearing branch.
    */
   public final int action;
   public final Activity host;

   public DialogClickListener(Activity host, int action) {
      this.action = action;
      this.host = host;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.action) {
      case 0: {
         MainActivity activity = (MainActivity) this.host;
         Intrinsics.checkNotNullParameter(activity, "this$0");

         // A failure to start the viewer, for example when no app can open the link, is caught
         // here so that the consent dialog below is still shown.
         try {
            Uri uri = Uri.parse("https://vendor.example/privacy.html");
            activity.startActivity(new Intent("android.intent.action.VIEW", uri));
         } catch (Throwable e) {
            ResultKt.createFailure(e);
         }

         activity.showPrivacyConsent();
         return;
      }
      case 1: {
         Activity activity = (MainActivity) this.host;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.finish();
         return;
      }
      case 2: {
         MainActivity activity = (MainActivity) this.host;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         // which is the tapped item index: 0 opens the template list, and any other index creates
         // a blank persona.
         if (which == 0) {
            activity.showTemplatePicker();
         } else {
            ArrayList personas = activity.personas;
            ProfileStore settings = activity.settings;
            if (settings == null) {
               Intrinsics.throwUninitializedPropertyAccessException("settings");
               throw null;
            }

            String myGender = settings.getDefaultMyGender();
            String otherGender = settings.getDefaultOtherGender();
            // Only the two default genders from settings are passed; the final int argument is a
            // flag mask passed along with the null arguments.
            PersonaProfile profile = new PersonaProfile(null, null, null, null, null, null, null, null, myGender, otherGender, null, null, null, 31999);
            personas.add(new Persona("新人设", profile));
            // The new persona was appended, so its index is size minus one, e.g. 3 personas before
            // the add give index 3; this must be set before it is saved as the active index and
            // handed to editPersona.
            activity.selectedIndex = personas.size() - 1;
            settings = activity.settings;
            if (settings == null) {
               Intrinsics.throwUninitializedPropertyAccessException("settings");
               throw null;
            }

            // The list is saved before the active index, so the stored index points into a list
            // that already holds the new persona.
            settings.saveProfiles(personas);
            settings = activity.settings;
            if (settings == null) {
               Intrinsics.throwUninitializedPropertyAccessException("settings");
               throw null;
            }

            settings.setActiveIndex(activity.selectedIndex);
            activity.renderPersonaList();
            activity.editPersona(activity.selectedIndex);
         }
         return;
      }
      case 3: {
         MainActivity activity = (MainActivity) this.host;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.applyGenders("男", "女");
         return;
      }
      case 4: {
         MainActivity activity = (MainActivity) this.host;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.applyGenders("女", "男");
         return;
      }
      case 5: {
         MainActivity activity = (MainActivity) this.host;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.settings.prefs.edit().putBoolean("onboarded", true).apply();
         activity.openSetup();
         return;
      }
      case 6: {
         MainActivity activity = (MainActivity) this.host;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         ProfileStore settings = activity.settings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
         }

         settings.prefs.edit().putBoolean("onboarded", true).apply();
         MainBinding binding = activity.b;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
         }

         // Switching the bottom tab first, then posting action 9 to the root view's queue, makes
         // that work run after the current click and the tab change have been handled.
         binding.bottomNav.setSelectedItemId(2131231057);
         binding = activity.b;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
         }

         binding.rootView.post(new MainActionRunnable(activity, 9));
         return;
      }
      default: {
         HistoryActivity history = (HistoryActivity) this.host;
         Intrinsics.checkNotNullParameter(history, "this$0");
         ConversationStore store = history.getStore();
         // Holding the store's lock keeps other users of the store from seeing the files gone
         // while the cached messages or current key remain.
         synchronized (store) {
            // listFiles returns null when the directory is missing or cannot be read, in which
            // case nothing is deleted but the cache is still cleared.
            File[] files = store.directory.listFiles();
            if (files != null) {
               for (File file : files) {
                  file.delete();
               }
            }

            store.cachedMessages.clear();
            store.currentKey = null;
         }

         // Runs after the lock is released, so the list is rebuilt from the emptied store.
         history.refreshList();
         return;
      }
      }
   }
}
