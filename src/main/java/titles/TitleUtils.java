package titles;

import app.chat.ConversationStore;

/**
 * Normalises a chat title to the contact it names, so that variants of one title group together.
 */
public final class TitleUtils {
   private TitleUtils() {
   }

   // Drops zero-width characters, a trailing unread counter such as "(3)" or "（3）" and a
   // trailing ellipsis; a typing hint is not a contact and gives "".
   public static String sanitize(String title) {
      if (title == null) {
         return "";
      }
      String s = title.replaceAll("[\\u200B-\\u200D\\uFEFF]", "").trim();
      s = s.replaceAll("\\s*[(（]\\d+[)）]$", "");
      s = s.replaceAll("(…|\\.\\.\\.)$", "").trim();
      if (ConversationStore.typingHints.contains(title.trim()) || ConversationStore.typingHints.contains(s + "…")) {
         return "";
      }
      return s;
   }
}
