/*
 * Dispatches taps on the main screen's buttons and rows, with the action code chosen when the
 * listener is created deciding what one tap does. Many branches read text fields through the
 * activity's binding and write values into the settings preferences, then ask the activity to
 * refresh itself; others start screens, open dialogs whose own listeners continue the flow, or
 * hand slow work to a new thread. The binding and settings fields are checked before each use and
 * throw an uninitialized-property exception if the activity has not set them yet.
 */
package app.chat3;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatro.assistant.chat.ChatScanService;
import com.lantatro.assistant.overlay.FloatingService;
import com.lantatro.assistant.ui.HistoryActivity;
import com.lantatro.assistant.ui.KnowledgeActivity;
import com.lantatro.assistant.ui.MainActivity;
import com.lantatro.assistant.ui.PracticeActivity;

import app.activation.RelayTask;
import app.binding.MainBinding;
import app.chat2.Category;
import app.chat2.PhraseCatalog;
import app.chat2.ProfileStore;
import app.chat2.Voice;
import app.chat2.VoiceCatalog;
import app.overlay.OverlayClickListener;
import app.prompt.BackendConfig;
import app.prompt.MembershipUtil;
import app.text.StringFormatter;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainClickListener implements View.OnClickListener {
   /**
    * Picks the branch in onClick; codes 0 to 15 have their own cases and any other value opens the
    * voice picker.
    */
   public final int action;
   public final MainActivity activity;

   public MainClickListener(MainActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Checked item used by the voice picker when the saved voice id is not among the known ids.
      int fallbackIndex = 0;
      MainActivity activity = this.activity;
      switch (this.action) {
      case 0: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         List providers = activity.providers.getValue();
         MainBinding binding = activity.b;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
         }

         // A spinner with no selection reports a negative position, which is mapped to the first
         // backend so the list lookup stays in range.
         int position = binding.providerSpinner.getSelectedItemPosition();
         BackendConfig backend = (BackendConfig) providers.get(position < 0 ? 0 : position);
         ProfileStore settings = activity.settings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
         }

         String backendId = backend.id;
         Intrinsics.checkNotNullParameter(backendId, "v");
         // Each value is written with its own edit and apply, so each is saved on its own as it is
         // read.
         settings.prefs.edit().putString("backend_id", backendId).apply();
         settings = activity.settings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
         }

         binding = activity.b;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
         }

         String apiKey = StringsKt.trim(binding.apiKeyInput.getText().toString()).toString();
         Intrinsics.checkNotNullParameter(apiKey, "v");
         settings.prefs.edit().putString("api_key", apiKey).apply();
         settings = activity.settings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
         }

         binding = activity.b;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
         }

         // The field is trimmed first, so input made only of spaces counts as blank and the
         // backend's default model is stored instead.
         String model = StringsKt.trim(binding.modelInput.getText().toString()).toString();
         if (StringsKt.isBlank(model)) {
            model = backend.defaultModel;
         }

         Intrinsics.checkNotNullParameter(model, "v");
         settings.prefs.edit().putString("model", model).apply();
         settings = activity.settings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
         }

         binding = activity.b;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
         }

         String baseUrl = StringsKt.trim(binding.baseUrlInput.getText().toString()).toString();
         // Same fallback as the model: a blank field stores the selected backend's base URL.
         if (StringsKt.isBlank(baseUrl)) {
            baseUrl = backend.baseUrl;
         }

         Intrinsics.checkNotNullParameter(baseUrl, "v");
         settings.prefs.edit().putString("base_url", baseUrl).apply();
         // Runs after all four values are saved so the refresh reads the new configuration.
         activity.refreshModelConfig();
         activity.refreshStatus();
         Toast.makeText(activity, "已保存模型配置", Toast.LENGTH_SHORT).show();
         return;
      }
      case 1: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         MainBinding binding = activity.b;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
         }

         // The button is disabled and relabeled before the thread starts; nothing in this branch
         // enables it again.
         binding.networkCheckButton.setEnabled(false);
         binding = activity.b;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
         }

         binding.networkCheckButton.setText("正在检测…（最多十几秒）");
         (new Thread(new MainActionRunnable(activity, 4))).start();
         return;
      }
      case 2: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setTitle("添加人设");
         CharSequence[] items = new String[]{"从模板挑一个（推荐）", "自定义（空白）"};
         // Action 2 of DialogClickListener reads the tapped item index: 0 for the template list, 1
         // for a blank persona.
         DialogClickListener listener = new DialogClickListener(activity, 2);
         builder.setItems(items, listener);
         builder.show();
         return;
      }
      case 3: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.showTemplatePicker();
         return;
      }
      case 4: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.startActivity(new Intent(activity, HistoryActivity.class));
         return;
      }
      case 5: {
         int mode = MainActivity.DEFAULT_MODE;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         // Without the overlay permission the user is sent to the system settings page for this
         // package and must tap again after granting it.
         if (!Settings.canDrawOverlays(activity)) {
            Toast.makeText(activity, "请先允许「显示在其他应用上层」，回来再点一次", Toast.LENGTH_LONG).show();
            activity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName())));
         } else {
            FloatingService.Companion.getClass();
            // When the floating service is already running it is stopped and action 3 is posted to
            // run 300 ms later on the root view.
            if (FloatingService.isRunning) {
               activity.stopService(new Intent(activity, FloatingService.class));
               MainBinding binding = activity.b;
               if (binding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("b");
                  throw null;
               }

               binding.rootView.postDelayed(new MainActionRunnable(activity, 3), 300L);
            } else {
               ChatScanService.Companion.getClass();
               // A missing scan service only produces a warning; the floating service is still
               // prepared and started.
               if (ChatScanService.instance == null) {
                  Toast.makeText(activity, "读取聊天权限未开启，悬浮球读不到聊天", Toast.LENGTH_LONG).show();
               }

               activity.prepareFloating();
               // Members go straight to startFloating; non-members reach it only when settings
               // hold an API key.
               if (!MembershipUtil.isMember(activity)) {
                  ProfileStore settings = activity.settings;
                  if (settings == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("settings");
                     throw null;
                  }

                  // Neither a membership nor an own API key: let the user pick how to continue
                  if (!settings.hasApiKey()) {
                     int remaining = MembershipUtil.getRemainingFreeUses(activity);
                     String[] options = {
                        StringFormatter.concat("先免费体验（", remaining >= 0 ? StringFormatter.concatInt("剩 ", remaining, " 次") : "送 10 次", "）· 觉得好再开通"),
                        "会员 · 包月 $10 / 包年 $100\n每月 1000 次起 · 什么都不用配",
                        "自备 Key · 一次买断 $20\n填自己的 API Key · 模型费走你账号"
                     };
                     AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                     builder.setTitle("选择使用方式");
                     CharSequence[] items = (CharSequence[]) options;
                     // The tapped option is handled by DeleteOrUpgradeClickListener, which also
                     // receives the remaining count; returning here keeps the floating service
                     // from starting until the user chooses.
                     DeleteOrUpgradeClickListener listener = new DeleteOrUpgradeClickListener(remaining, activity);
                     builder.setItems(items, listener);
                     builder.setNegativeButton("取消", null);
                     builder.show();
                     return;
                  }
               }

               activity.startFloating();
            }
         }
         return;
      }
      case 6: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.showTemplatePicker();
         return;
      }
      case 7: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         int padding = activity.dp(16);
         LinearLayout layout = new LinearLayout(activity);
         layout.setOrientation(1);
         layout.setPadding(padding, activity.dp(8), padding, activity.dp(8));
         // Builds one vertical list: each category adds a bold header, followed by one clickable
         // row per phrase.
         for (Category category : (List<Category>) PhraseCatalog.categories) {
            TextView header = new TextView(activity);
            header.setText(category.name);
            header.setTextColor(activity.getColor(2131034155));
            header.setTextSize(15.0F);
            header.setTypeface(header.getTypeface(), 1);
            header.setPadding(0, activity.dp(12), 0, activity.dp(4));
            layout.addView(header);
            for (String phrase : (List<String>) category.phrases) {
               TextView phraseView = new TextView(activity);
               phraseView.setText(phrase);
               phraseView.setTextColor(activity.getColor(2131034918));
               phraseView.setTextSize(15.0F);
               phraseView.setBackgroundResource(2131165464);
               phraseView.setClickable(true);
               phraseView.setPadding(activity.dp(8), activity.dp(12), activity.dp(8), activity.dp(12));
               // Each row gets its own OverlayClickListener carrying that phrase, so a tap acts on
               // the exact text shown.
               phraseView.setOnClickListener(new OverlayClickListener(activity, phrase, 1));
               layout.addView(phraseView);
            }
         }

         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setTitle("\u8bdd\u672f\u5e93\uff08\u70b9\u4e00\u53e5\u590d\u5236\uff09");
         ScrollView scrollView = new ScrollView(activity);
         scrollView.addView(layout);
         builder.setView(scrollView);
         builder.setNegativeButton("\u5173\u95ed", null);
         builder.show();
         return;
      }
      case 8: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.openSetup();
         return;
      }
      case 9: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.startActivity(new Intent(activity, HistoryActivity.class));
         return;
      }
      case 10: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.openSetup();
         return;
      }
      case 11: {
         int mode = MainActivity.DEFAULT_MODE;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         MainBinding binding = activity.b;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
         }

         // The code is trimmed before the blank check, so pasting only spaces shows the prompt
         // instead of starting activation.
         String code = StringsKt.trim(binding.activationCodeInput.getText().toString()).toString();
         if (StringsKt.isBlank(code)) {
            Toast.makeText(activity, "先粘贴激活码", 0).show();
         } else {
            binding = activity.b;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("b");
               throw null;
            }

            binding.activateButton.setEnabled(false);
            binding = activity.b;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("b");
               throw null;
            }

            binding.activateButton.setText("激活中…");
            (new Thread(new RelayTask(activity, 4, code))).start();
         }
         return;
      }
      case 12: {
         int mode = MainActivity.DEFAULT_MODE;
         Intrinsics.checkNotNullParameter(activity, "this$0");

         // A failure to open the page is caught so the tap does nothing instead of crashing.
         try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example/buy.html")));
         } catch (Throwable e) {
            ResultKt.createFailure(e);
         }
         return;
      }
      case 13: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.contactSupport("会员/激活咨询");
         return;
      }
      case 14: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.startActivity(new Intent(activity, KnowledgeActivity.class));
         return;
      }
      case 15: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         activity.startActivity(new Intent(activity, PracticeActivity.class));
         return;
      }
      default: {
         Intrinsics.checkNotNullParameter(activity, "this$0");
         Iterable voices = VoiceCatalog.voices;
         List labelHead = CollectionsKt.listOf("跟性别（自动选）");
         // Labels and ids are both built from the same voice list, each prefixed with one
         // automatic entry, so item i in the dialog maps to voiceIds[i].
         ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(voices, 10));
         for (Voice voice : (Iterable<Voice>) voices) {
            labels.add(voice.label + "\u3000" + voice.desc);
         }

         String[] items = (String[]) CollectionsKt.plus(labelHead, labels).toArray(new String[0]);
         // Index 0 (empty id) stands for the automatic choice
         List idHead = CollectionsKt.listOf("");
         ArrayList ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(voices, 10));
         for (Voice voice : (Iterable<Voice>) voices) {
            ids.add(voice.id);
         }

         List voiceIds = CollectionsKt.plus(idHead, ids);
         ProfileStore settings = activity.settings;
         if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
         }

         // The saved voice id is looked up in the combined list, e.g. an id equal to the second
         // catalog voice's id gives index 2; an id not found gives -1 and the fallback index 0 is
         // checked.
         int index = voiceIds.indexOf(settings.getTtsVoice());
         int checkedItem = index >= 0 ? index : fallbackIndex;
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setTitle("语音音色（点一项即试听）");
         CharSequence[] sequences = (CharSequence[]) items;
         // Each tap on a choice is handled by DialogChoiceHandler with the same id list, so its
         // index lookup matches the one used here.
         DialogChoiceHandler handler = new DialogChoiceHandler(activity, voiceIds, voices, 1);
         builder.setSingleChoiceItems(sequences, checkedItem, handler);
         builder.setPositiveButton("就用这个", null);
         // Closing the dialog by any route releases the activity's media player.
         builder.setOnDismissListener(new PlayerDismissListener(activity));
         builder.show();
         return;
      }
      }
   }
}
