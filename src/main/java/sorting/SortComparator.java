package sorting;

import app.chat.ConversationRecord;

import java.util.Comparator;

/**
 * Orders duplicate conversation records: kind 3 oldest first (messages are merged in time order),
 * kind 4 newest first (the newest note wins).
 */
public final class SortComparator implements Comparator<ConversationRecord> {
   public final int kind;

   public SortComparator(int kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(ConversationRecord a, ConversationRecord b) {
      if (this.kind == 3) {
         return Long.compare(a.updated, b.updated);
      }
      return Long.compare(b.updated, a.updated);
   }
}
