/*
 * Robolectric tests for ConversationStore, each building chats from short marked strings with the
 * chat helper. They save through one store instance and read back through a fresh one, so the
 * checks cover what reached the record file and not only in-memory state. Between them they cover
 * the merging of overlapping screens, the title clean-up that groups variants under one key, the
 * note kept across saves, the 300-message cap and record listing.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationStoreTest {
   private final Context context = RuntimeEnvironment.getApplication();

   /**
    * Each line starts with a side marker and a colon, which substring(2) drops: "我:在呀" gives ME
    * with text "在呀", and any other marker, such as "她:在吗", gives OTHER.
    */
   private static List<ChatMessage> chat(String... lines) {
      ChatMessage[] out = new ChatMessage[lines.length];
      for (int i = 0; i < lines.length; i++) {
         out[i] = new ChatMessage(lines[i].substring(2), lines[i].startsWith("我") ? Side.ME : Side.OTHER);
      }
      return Arrays.asList(out);
   }

   @Test
   public void savesOnlyTheNewTailAndKeepsTheNote() throws Exception {
      ConversationStore store = new ConversationStore(context);
      store.saveMessages("com.tencent.mm", "小美", chat("她:在吗", "我:在呀", "她:周末有空吗"));
      // The note is written into the file by the history screen.
      String key = ConversationStore.cacheKey("com.tencent.mm", "小美");
      // The record file is the cache key plus ".json" inside the store's directory, which is the
      // file the note is written into here.
      File file = new File(store.directory, key + ".json");
      JSONObject json = new JSONObject(FilesKt.readText(file, Charsets.UTF_8));
      FilesKt.writeText(file, json.put("note", "大学同学").toString(), Charsets.UTF_8);

      // The next screen overlaps the stored tail by two lines; the title carries an unread count.
      new ConversationStore(context).saveMessages("com.tencent.mm", " 小美(2) ", chat("我:在呀", "她:周末有空吗", "我:有空", "她:那去爬山"));

      ConversationStore fresh = new ConversationStore(context);
      // The second screen's first two lines match the stored tail, so only "有空" and "那去爬山" are
      // appended, giving five messages instead of seven.
      assertEquals(chat("她:在吗", "我:在呀", "她:周末有空吗", "我:有空", "她:那去爬山"), fresh.getMessages(key));
      // A count of 2 returns the last two messages, in their original order.
      assertEquals(chat("我:有空", "她:那去爬山"), fresh.loadRecent("com.tencent.mm", 2, "小美"));
      assertEquals("大学同学", fresh.readNote(key));
      JSONObject saved = new JSONObject(FilesKt.readText(file, Charsets.UTF_8));
      // The padded title with a counter landed in the same key as "小美", yet the stored title keeps
      // the counter and loses only the surrounding spaces.
      assertEquals("小美(2)", saved.getString("title"));
      // Message 1 is "我:在呀", so a ME side is written as "M" in the "s" field of each entry in the
      // "m" array.
      assertEquals("M", saved.getJSONArray("m").getJSONObject(1).getString("s"));

      // Typing hints are not contacts.
      fresh.saveMessages("com.tencent.mm", "对方正在输入…", chat("她:嗨"));
      // The typing hint is not saved as a new record, so the list still has one record.
      assertEquals(1, fresh.listRecords().size());
   }

   @Test
   public void capsTheHistoryAtThreeHundredNewest() {
      ConversationStore store = new ConversationStore(context);
      String[] lines = new String[310];
      for (int i = 0; i < lines.length; i++) {
         lines[i] = "她:第" + i + "句";
      }
      store.saveMessages("com.tencent.mm", "阿强", chat(lines));
      List<ChatMessage> kept = new ConversationStore(context).loadRecent("com.tencent.mm", 1000, "阿强");
      assertEquals(300, kept.size());
      assertEquals("第10句", kept.get(0).text);
   }

   @Test
   public void listsReadableRecordsNewestFirst() throws Exception {
      ConversationStore store = new ConversationStore(context);
      store.saveMessages("com.tencent.mm", "旧", chat("她:一"));
      store.saveMessages("com.tencent.mobileqq", "新", chat("她:一", "我:二"));
      // Setting the file times fixes the order, and the asserted updated value of 2,000,000 shows
      // that this field comes from the file's modification time.
      new File(store.directory, ConversationStore.cacheKey("com.tencent.mm", "旧") + ".json").setLastModified(1_000_000L);
      new File(store.directory, ConversationStore.cacheKey("com.tencent.mobileqq", "新") + ".json").setLastModified(2_000_000L);
      // A record file holding invalid JSON is left out of the list rather than failing it.
      FilesKt.writeText(new File(store.directory, "broken.json"), "{", Charsets.UTF_8);

      List<ConversationMeta> records = store.listRecords();
      assertEquals(2, records.size());
      assertEquals("新", records.get(0).title);
      assertEquals("com.tencent.mobileqq", records.get(0).pkg);
      assertEquals(2, records.get(0).count);
      assertEquals(2_000_000L, records.get(0).updated);
      assertEquals(ConversationStore.cacheKey("com.tencent.mm", "旧"), records.get(1).key);
      assertTrue(ConversationStore.isPlainText("好的"));
      assertFalse(ConversationStore.isPlainText("[图片]"));
   }
}
