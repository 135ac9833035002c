/*
 * Immutable bundle of three text fields, quirks, reactions and dialogs, with value equality,
 * hashing and a string form; quirks and reactions also have getter methods.
 */
package app.chat2;

import kotlin.jvm.internal.Intrinsics;

public final class Flesh {
   public final String dialogs;
   public final String quirks;
   public final String reactions;

   /**
    * Arguments are taken as quirks, reactions, dialogs, unlike the field declaration order, so
    * positional callers must follow this order.
    */
   public Flesh(String quirks, String reactions, String dialogs) {
      this.quirks = quirks;
      this.reactions = reactions;
      this.dialogs = dialogs;
   }

   public final String getQuirks() {
      return this.quirks;
   }

   public final String getReactions() {
      return this.reactions;
   }

   /**
    * Compares quirks, reactions and dialogs in turn using null-safe checks, stopping at the first
    * mismatch.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Flesh)) {
         return false;
      } else {
         Flesh that = (Flesh)other;
         if (!Intrinsics.areEqual(this.quirks, that.quirks)) {
            return false;
         } else if (!Intrinsics.areEqual(this.reactions, that.reactions)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.dialogs, that.dialogs);
         }
      }
   }

   public int hashCode() {
      // Each field is dereferenced, so a null field makes hashing throw NullPointerException; e.g.
      // hashes 1, 1 and 1 give (1*31+1)*31+1 = 993.
      return (this.quirks.hashCode() * 31 + this.reactions.hashCode()) * 31 + this.dialogs.hashCode();
   }

   public String toString() {
      String quirks = this.quirks;
      String reactions = this.reactions;
      String dialogs = this.dialogs;
      StringBuilder builder = new StringBuilder("Flesh(quirks=");
      builder.append(quirks);
      builder.append(", reactions=");
      builder.append(reactions);
      builder.append(", dialogs=");
      builder.append(dialogs);
      builder.append(")");
      return builder.toString();
   }
}
