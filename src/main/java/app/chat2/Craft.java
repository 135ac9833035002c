/*
 * Immutable record of a named item with a source, a description and an example, compared, hashed
 * and printed over all four fields.
 */
package app.chat2;

import kotlin.jvm.internal.Intrinsics;

public final class Craft {
   public final String desc;
   public final String example;
   public final String name;
   public final String source;

   /**
    * Arguments run name, source, desc, example, which differs from the field declaration order
    * above, so positional callers must follow this order.
    */
   public Craft(String name, String source, String desc, String example) {
      this.name = name;
      this.source = source;
      this.desc = desc;
      this.example = example;
   }

   /**
    * Fields are compared null-safely in the order name, source, desc, example, and the first
    * mismatch returns false.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Craft)) {
         return false;
      } else {
         Craft that = (Craft)other;
         if (!Intrinsics.areEqual(this.name, that.name)) {
            return false;
         } else if (!Intrinsics.areEqual(this.source, that.source)) {
            return false;
         } else if (!Intrinsics.areEqual(this.desc, that.desc)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.example, that.example);
         }
      }
   }

   public int hashCode() {
      // Folds the four field hashes with factor 31; every field must be non-null here, while
      // equals tolerates nulls.
      return ((this.name.hashCode() * 31 + this.source.hashCode()) * 31 + this.desc.hashCode()) * 31 + this.example.hashCode();
   }

   public String toString() {
      String name = this.name;
      String source = this.source;
      String desc = this.desc;
      String example = this.example;
      StringBuilder builder = new StringBuilder("Craft(name=");
      builder.append(name);
      builder.append(", source=");
      builder.append(source);
      builder.append(", desc=");
      builder.append(desc);
      builder.append(", example=");
      builder.append(example);
      builder.append(")");
      return builder.toString();
   }
}
