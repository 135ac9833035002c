package app.chat;

/**
 * Who wrote a chat line. Stored files keep only the first letter of the name, so the two constants
 * must start with different letters.
 */
public enum Side {
   ME,
   OTHER
}
