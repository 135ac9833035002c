/*
 * Builds a fake accessibility tree of a chat screen and hands it to ChatScanService as the active
 * window's root. It then checks that syncChat reads the messages into AppState and the
 * ConversationStore, and that insertText fills the input field and the clipboard. node makes each
 * entry visible, with screen bounds and a package name, and attaches it under its parent through
 * the shadow. All bounds are fractions of the display size, so the layout holds on whatever
 * display Robolectric reports.
 */
package com.lantatro.assistant.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import app.chat.AppState;
import app.chat.ChatMessage;
import app.chat.ConversationStore;
import app.chat.Side;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatScanServiceTest {
   private static AccessibilityNodeInfo node(AccessibilityNodeInfo parent, String text, int left, int top, int right, int bottom) {
      AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
      n.setText(text);
      n.setBoundsInScreen(new Rect(left, top, right, bottom));
      n.setVisibleToUser(true);
      n.setPackageName("com.tencent.mm");
      // The root is made with a null parent and attached to nothing.
      if (parent != null) shadowOf(parent).addChild(n);
      return n;
   }

   @Test
   public void readsTheChatOnScreenIntoAppStateAndTheHistoryAndFillsTheInput() {
      ChatScanService service = Robolectric.setupService(ChatScanService.class);
      service.onServiceConnected();
      int w = service.getResources().getDisplayMetrics().widthPixels;
      int h = service.getResources().getDisplayMetrics().heightPixels;
      // A chat window: the contact's name centred on top, their bubble on the left, mine on the
      // right, a centred notice, and the input bar at the bottom.
      AccessibilityNodeInfo root = node(null, null, 0, 0, w, h);
      // The title is a narrow node centred across the middle, between h/50 and h/16 from the top.
      node(root, "小美", w / 2 - 30, h / 50, w / 2 + 30, h / 16);
      // This bubble spans from w/30 to 6/10 of the width and is expected to be read as OTHER. The
      // next one spans from 4/10 to w − w/30 and is expected to be read as ME.
      node(root, "周末去爬山吗", w / 30, h * 3 / 10, w * 6 / 10, h * 35 / 100);
      node(root, "好啊几点", w * 4 / 10, h * 4 / 10, w - w / 30, h * 45 / 100);
      // A centred notice from w/3 to 2w/3. The expected list leaves it out, as it does the title.
      node(root, "你撤回了一条消息", w / 3, h / 2, w * 2 / 3, h * 53 / 100);
      // An editable EditText between 9/10 and 95/100 of the height. insertText writes into it.
      AccessibilityNodeInfo input = node(root, null, w / 30, h * 9 / 10, w - w / 30, h * 95 / 100);
      input.setEditable(true);
      input.setClassName("android.widget.EditText");
      shadowOf(service).setRootInActiveWindow(root);

      // Read on demand, as the overlay does when it asks for replies.
      List<ChatMessage> expected = Arrays.asList(new ChatMessage("周末去爬山吗", Side.OTHER), new ChatMessage("好啊几点", Side.ME));
      // syncChat returns the messages and also stores them in AppState and in the
      // ConversationStore, under cacheKey of the package and the title.
      assertEquals(expected, service.syncChat());
      assertEquals("com.tencent.mm", AppState.currentPackage);
      assertEquals("小美", AppState.currentTitle);
      assertEquals(expected, AppState.currentMessages);
      assertEquals(expected, new ConversationStore(service).getMessages(ConversationStore.cacheKey("com.tencent.mm", "小美")));

      // Using a suggestion sets it into the chat's input and leaves it on the clipboard.
      assertTrue(service.insertText("那就九点"));
      // The second recorded action that carried arguments is expected to be ACTION_SET_TEXT. The
      // first one is not checked.
      assertEquals(AccessibilityNodeInfo.ACTION_SET_TEXT, (int) shadowOf(input).getPerformedActionsWithArgs().get(1).first);
      assertEquals("那就九点", shadowOf(input).getPerformedActionsWithArgs().get(1).second
            .getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
      ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
      // The same text is also left on the clipboard.
      assertEquals("那就九点", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

   }
}
