/*
 * Immutable name and description pair with value equality over both fields.
 */
package app.chat2;

import kotlin.jvm.internal.Intrinsics;

public final class Effect {
   public final String desc;
   public final String name;

   public Effect(String name, String desc) {
      this.name = name;
      this.desc = desc;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Effect)) {
         return false;
      } else {
         Effect that = (Effect)other;
         if (!Intrinsics.areEqual(this.name, that.name)) {
            return false;
         } else {
            // Two effects are equal only when both name and desc match, compared null-safely.
            return Intrinsics.areEqual(this.desc, that.desc);
         }
      }
   }

   public int hashCode() {
      // Both fields must be non-null; e.g. hashes 2 and 5 give 2*31+5 = 67.
      return this.name.hashCode() * 31 + this.desc.hashCode();
   }

   /**
    * Prints as Effect(name=..., desc=...), and StringBuilder appends a null field as the text
    * null.
    */
   public String toString() {
      String name = this.name;
      String desc = this.desc;
      StringBuilder builder = new StringBuilder("Effect(name=");
      builder.append(name);
      builder.append(", desc=");
      builder.append(desc);
      builder.append(")");
      return builder.toString();
   }
}
