/*
 * Pairs a non-null name with a PersonaProfile that may be null and gives them value semantics:
 * equals and hashCode both use the two fields, and withPersona builds a copy that keeps the name
 * but swaps the profile.
 */
package app.chat2;

import kotlin.jvm.internal.Intrinsics;

public final class Persona {
   public final String name;
   public final PersonaProfile persona;

   public Persona(String name, PersonaProfile persona) {
      Intrinsics.checkNotNullParameter(name, "name");
      this.name = name;
      this.persona = persona;
   }

   /**
    * Takes the name from profile and the PersonaProfile from the argument, which may be null; the
    * given Persona is left unchanged.
    */
   public static Persona withPersona(Persona profile, PersonaProfile persona) {
      String name = profile.name;
      Intrinsics.checkNotNullParameter(name, "name");
      return new Persona(name, persona);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Persona)) {
         return false;
      } else {
         Persona profile = (Persona)other;
         if (!Intrinsics.areEqual(this.name, profile.name)) {
            return false;
         } else if (!Intrinsics.areEqual(this.persona, profile.persona)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      // A null persona contributes 0, so Persona(n, null) hashes to n.hashCode() * 31.
      return this.name.hashCode() * 31 + (this.persona == null ? 0 : this.persona.hashCode());
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("Persona(name=");
      builder.append(this.name);
      builder.append(", persona=");
      builder.append(this.persona);
      builder.append(")");
      return builder.toString();
   }
}
