package app.chat;

import kotlin.jvm.internal.Intrinsics;

/**
 * One chat line as read from the screen or from a stored conversation.
 */
public final class ChatMessage {
   public final String text;
   public final Side side;

   public ChatMessage(String text, Side side) {
      Intrinsics.checkNotNullParameter(text, "text");
      Intrinsics.checkNotNullParameter(side, "side");
      this.text = text;
      this.side = side;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ChatMessage)) {
         return false;
      } else {
         ChatMessage that = (ChatMessage) other;
         return Intrinsics.areEqual(this.text, that.text) && this.side == that.side;
      }
   }

   @Override
   public final int hashCode() {
      return this.text.hashCode() * 31 + this.side.hashCode();
   }

   @Override
   public final String toString() {
      return "ChatMessage(text=" + this.text + ", side=" + this.side + ')';
   }
}
