package app.chat;

import java.io.File;
import java.util.List;

/**
 * A parsed conversation file, used while merging duplicate files of one contact.
 */
public final class ConversationRecord {
   public final File file;
   public final String title;
   public final String pkg;
   public final String note;
   public final List<ChatMessage> messages;
   public final long updated;

   public ConversationRecord(File file, String title, String pkg, String note, List<ChatMessage> messages, long updated) {
      this.file = file;
      this.title = title;
      this.pkg = pkg;
      this.note = note;
      this.messages = messages;
      this.updated = updated;
   }
}
