/*
 * Immutable container tying together a category list, an icon map, an adult set and a list of
 * Preset objects, with value equality, hashing and a string form over all four.
 */
package app.chat2;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PresetSet {
   public final Set adult;
   public final List categories;
   public final Map icons;
   /**
    * Typed as List<Preset> while the other collections are raw; the constructor stores the passed
    * ArrayList reference directly, so later changes by its owner show through here.
    */
   public final List<Preset> presets;

   /**
    * Only categories, icons and adult are checked for null; presets is stored without a check, and
    * hashCode below needs it non-null.
    */
   public PresetSet(List categories, Map icons, Set adult, ArrayList presets) {
      Intrinsics.checkNotNullParameter(categories, "categories");
      Intrinsics.checkNotNullParameter(icons, "icons");
      Intrinsics.checkNotNullParameter(adult, "adult");
      this.categories = categories;
      this.icons = icons;
      this.adult = adult;
      this.presets = presets;
   }

   /**
    * Compares categories, icons, adult, then presets using each collection's own equals, so two
    * sets built from equal contents are equal.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PresetSet)) {
         return false;
      } else {
         PresetSet that = (PresetSet)other;
         if (!Intrinsics.areEqual(this.categories, that.categories)) {
            return false;
         } else if (!Intrinsics.areEqual(this.icons, that.icons)) {
            return false;
         } else if (!Intrinsics.areEqual(this.adult, that.adult)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.presets, that.presets);
         }
      }
   }

   public int hashCode() {
      return ((this.categories.hashCode() * 31 + this.icons.hashCode()) * 31 + this.adult.hashCode()) * 31 + this.presets.hashCode();
   }

   public String toString() {
      List categories = this.categories;
      Map icons = this.icons;
      Set adult = this.adult;
      List presets = this.presets;
      StringBuilder builder = new StringBuilder("PresetSet(categories=");
      builder.append(categories);
      builder.append(", icons=");
      builder.append(icons);
      builder.append(", adult=");
      builder.append(adult);
      builder.append(", presets=");
      builder.append(presets);
      builder.append(")");
      return builder.toString();
   }
}
