package app.chat2;

import runtime.Checks;

public final class PersonaProfile {
   public final String name;
   public final Persona persona;

   /**
    * Only name is checked for null; persona is stored as given.
    */
   public PersonaProfile(String name, Persona persona) {
      Checks.checkNotNull(name, "name");
      this.name = name;
      this.persona = persona;
   }

   /**
    * Keeps the profile's name and swaps in a different persona.
    */
   public static PersonaProfile withPersona(PersonaProfile profile, Persona persona) {
      String name = profile.name;
      Checks.checkNotNull(name, "name");
      return new PersonaProfile(name, persona);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PersonaProfile)) {
         return false;
      } else {
         PersonaProfile profile = (PersonaProfile)other;
         if (!Checks.areEqual(this.name, profile.name)) {
            return false;
         } else if (!Checks.areEqual(this.persona, profile.persona)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Combines the same two fields that equals compares, so equal profiles hash alike.
      return this.name.hashCode() * 31 + this.persona.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("PersonaProfile(name=");
      builder.append(this.name);
      builder.append(", persona=");
      builder.append(this.persona);
      builder.append(")");
      return builder.toString();
   }
}
