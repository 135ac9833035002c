/*
 * Immutable pairing of a preset name and category with a PersonaProfile, plus a copy helper that
 * swaps in a new persona while keeping name and category.
 */
package app.chat2;

import kotlin.jvm.internal.Intrinsics;

public final class Preset {
   public final String category;
   public final String name;
   public final PersonaProfile persona;

   public Preset(String name, PersonaProfile persona, String category) {
      this.name = name;
      this.persona = persona;
      this.category = category;
   }

   public final PersonaProfile getPersona() {
      return this.persona;
   }

   /**
    * Builds a new Preset from the given one's name and category and the supplied persona; name and
    * category are checked non-null and the call fails if either is null, while persona is passed
    * through unchecked. The given preset is left unchanged.
    */
   public static Preset withPersona(Preset preset, PersonaProfile persona) {
      String name = preset.name;
      Intrinsics.checkNotNullParameter(name, "name");
      String category = preset.category;
      Intrinsics.checkNotNullParameter(category, "category");
      return new Preset(name, persona, category);
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Preset)) {
         return false;
      } else {
         Preset that = (Preset)other;
         if (!Intrinsics.areEqual(this.name, that.name)) {
            return false;
         } else if (!Intrinsics.areEqual(this.getPersona(), that.getPersona())) {
            return false;
         } else {
            return Intrinsics.areEqual(this.category, that.category);
         }
      }
   }

   public int hashCode() {
      // Calls hashCode on name, persona and category, so none of them may be null.
      return (this.name.hashCode() * 31 + this.getPersona().hashCode()) * 31 + this.category.hashCode();
   }

   public String toString() {
      String name = this.name;
      PersonaProfile persona = this.getPersona();
      String category = this.category;
      StringBuilder builder = new StringBuilder("Preset(name=");
      builder.append(name);
      builder.append(", persona=");
      builder.append(persona);
      builder.append(", category=");
      builder.append(category);
      builder.append(")");
      return builder.toString();
   }
}
