/*
 * Walks through the app's first run in one test under Robolectric, with native graphics and a
 * fixed device size. A StandInServer with 3 free uses serves as the relay through the
 * "assistant.relay" property. The test builds MainActivity, answers up to three first-run dialogs,
 * photographs two bottom-navigation tabs, and opens three screens from their buttons. Last, it
 * starts FloatingService over a chat placed in AppState. Every picture goes through write, which
 * draws a view into a bitmap and saves a PNG under out. The steps run in order, because each
 * dialog must be dismissed before the home screen beneath it is photographed.
 */
package com.lantatro.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import app.chat.AppState;
import app.chat.ChatMessage;
import app.chat.Side;
import android.content.Context;
import com.lantatro.assistant.overlay.FloatingService;
import com.lantatro.assistant.stub.StandInServer;
import java.util.Arrays;
import java.util.List;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import com.lantatro.assistant.ui.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on this machine (README): Robolectric hosts the app, the stand-in server plays
 * the relay, and each screen the run opens is written as a PNG under target/screens. Run with
 * {@code mvn test -Dtest=StartApp}; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h820dp-xhdpi")
public class StartApp {
   /**
    * The output folder comes from the screens.dir system property, defaulting to a path relative
    * to the working directory.
    */
   private final File out = new File(System.getProperty("screens.dir", "target/screens"));

   @Test
   public void start() throws Exception {
      StandInServer server = StandInServer.start(3);
      System.setProperty("assistant.relay", server.baseUrl());
      try {
         // mkdirs does nothing when the folder already exists.
         out.mkdirs();
         MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
         idle();
         // Each answer photographs the latest dialog and presses its positive button. If no dialog
         // is showing, it does nothing, so the run goes on when a first-run dialog does not
         // appear.
         answer("01-privacy", DialogInterface.BUTTON_POSITIVE);
         answer("02-gender", DialogInterface.BUTTON_POSITIVE);
         answer("03-permissions", DialogInterface.BUTTON_POSITIVE);
         shot(main, "04-home");
         main.b.bottomNav.setSelectedItemId(R.id.nav_member);
         shot(main, "05-membership");
         main.b.bottomNav.setSelectedItemId(R.id.nav_home);
         open(main, main.b.historyButton, "06-history");
         open(main, main.b.knowledgeButton, "07-knowledge");
         open(main, main.b.practiceButton, "08-practice");
         overlay();
      } finally {
         server.stop();
      }
   }

   /**
    * Under Robolectric a click only records the Intent it would start. The Intent is read back
    * from the shadow, and its target class is built with that Intent so the screen can be
    * rendered.
    */
   private void open(MainActivity main, View button, String name) throws Exception {
      button.performClick();
      idle();
      Intent intent = shadowOf(main).getNextStartedActivity();
      @SuppressWarnings("unchecked")
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      Activity screen = Robolectric.buildActivity(type, intent).setup().get();
      // Screens that ask the model wait for its answer before they are shown.
      for (int i = 0; i < 50; i++) {
         idle();
         Thread.sleep(100);
      }
      shot(screen, name);
   }

   /** The floating ball over a chat that the accessibility service has read, then its panel. */
   private void overlay() throws Exception {
      // Holds the AppState.INSTANCE lock while writing, as FloatingServiceTest does, so the three
      // fields change together.
      synchronized (AppState.INSTANCE) {
         AppState.currentPackage = "com.tencent.mm";
         AppState.currentTitle = "小美";
         AppState.currentMessages = Arrays.asList(new ChatMessage("周末去爬山吗", Side.OTHER), new ChatMessage("好啊几点", Side.ME), new ChatMessage("改天吧最近忙", Side.OTHER));
      }
      FloatingService service = Robolectric.setupService(FloatingService.class);
      List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
      // The ball is taken as the last view added to the window manager.
      View ball = windows.get(windows.size() - 1);
      write(ball, "09-ball");
      ball.performClick();
      // Waits up to 100 rounds, about ten seconds, for the status text to start with "点一条".
      // FloatingServiceTest waits for the same prefix after a round of replies.
      for (int i = 0; i < 100 && (service.getStatusText() == null || !String.valueOf(service.getStatusText().getText()).startsWith("点一条")); i++) {
         idle();
         Thread.sleep(100);
      }
      // The window list is read again because the panel was added as a new window by the click.
      windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
      View panel = windows.get(windows.size() - 1);
      write(panel, "10-panel");
      // The service is destroyed directly so that it takes down its windows before the test ends.
      service.onDestroy();
   }

   private void answer(String name, int button) throws Exception {
      Dialog dialog = ShadowDialog.getLatestDialog();
      // With no dialog, or one already dismissed, there is nothing to photograph or press.
      if (dialog == null || !dialog.isShowing()) {
         return;
      }
      write(dialog.getWindow().getDecorView(), name);
      ((AlertDialog) dialog).getButton(button).performClick();
      idle();
   }

   private void shot(Activity activity, String name) throws Exception {
      idle();
      write(activity.getWindow().getDecorView(), name);
   }

   private void write(View root, String name) throws Exception {
      // Bitmap.createBitmap rejects a width or height of 0, which a view that was never laid out
      // would report, so each side is at least 1.
      Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      try (OutputStream stream = new FileOutputStream(new File(out, name + ".png"))) {
         // PNG is lossless, so the quality value has no effect on it.
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      }
      System.out.println("screen: " + new File(out, name + ".png"));
   }

   private static void idle() {
      // Runs every task already due on the main looper, without moving the clock.
      shadowOf(Looper.getMainLooper()).idle();
   }
}
