package app.chat;

/**
 * One stored conversation as listed in the history: file key, title, app package, message count
 * and the file's last change in epoch milliseconds.
 */
public final class ConversationMeta {
   public final String key;
   public final String title;
   public final String pkg;
   public final int count;
   public final long updated;

   public ConversationMeta(String key, String title, String pkg, int count, long updated) {
      this.key = key;
      this.title = title;
      this.pkg = pkg;
      this.count = count;
      this.updated = updated;
   }
}
