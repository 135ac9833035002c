/*
 * Immutable value holding an icon, a display name and a list of phrases, with field-by-field
 * equality, hashing and a readable string form. PhraseCatalog builds its entries from it.
 */
package app.chat2;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class Category {
   public final String icon;
   public final String name;
   public final List phrases;

   public Category(String icon, String name, List phrases) {
      this.icon = icon;
      this.name = name;
      this.phrases = phrases;
   }

   /**
    * Compares icon, then name, then phrases with null-safe checks, returning false at the first
    * mismatch; phrases are compared with List.equals, so element order matters.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Category)) {
         return false;
      } else {
         Category that = (Category)other;
         if (!Intrinsics.areEqual(this.icon, that.icon)) {
            return false;
         } else if (!Intrinsics.areEqual(this.name, that.name)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.phrases, that.phrases);
         }
      }
   }

   public int hashCode() {
      // All three fields must be non-null here; e.g. hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
      return (this.icon.hashCode() * 31 + this.name.hashCode()) * 31 + this.phrases.hashCode();
   }

   public String toString() {
      String icon = this.icon;
      String name = this.name;
      List phrases = this.phrases;
      StringBuilder builder = new StringBuilder("Category(icon=");
      builder.append(icon);
      builder.append(", name=");
      builder.append(name);
      builder.append(", phrases=");
      builder.append(phrases);
      builder.append(")");
      return builder.toString();
   }
}
