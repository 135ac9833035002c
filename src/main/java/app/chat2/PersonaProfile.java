/*
 * Holds fifteen non-null text settings for a chat persona as a value with final fields and
 * field-wise equals, hashCode and toString. Every value passes through the fifteen-argument
 * constructor, which rejects null. A second constructor fills thirteen of them from a defaults
 * bitmask and always leaves quirks and reactions empty. The static copy derives a new profile from
 * an existing one, choosing per field by a mask bit between the source's value and the given one.
 * Both masks use the same bit for a field: 128 selects examples, 1024 stage and 4096 book.
 */
package app.chat2;

import kotlin.jvm.internal.Intrinsics;
import app.text.StringFormatter;

public final class PersonaProfile {
   /**
    * Every field is non-null, because both other construction paths end in the fifteen-argument
    * constructor, which checks each argument.
    */
   public final String background;
   public final String book;
   public final String counterpart;
   public final String examples;
   public final String goal;
   public final String length;
   public final String myGender;
   public final String myRole;
   public final String otherGender;
   public final String personality;
   public final String tone;
   public final String stage;
   public final String tactic;
   public final String quirks;
   public final String reactions;

   // Each set bit in defaults replaces the matching argument with its default value.
   public PersonaProfile(String myRole, String counterpart, String goal, String background, String tone, String length, String personality, String examples, String myGender, String otherGender, String stage, String tactic, String book, int defaults) {
      // Bits 1 through 4096 map to the thirteen arguments in order. A set bit discards the
      // argument, so a null passed there is harmless, while a null whose bit is clear fails the
      // check in the called constructor. Example: defaults = 48 (16 | 32) keeps every argument
      // except tone and length, which become 真诚走心 and 适中(1-2句). Quirks and reactions are always ""
      // on this path.
      this((defaults & 1) != 0 ? "" : myRole,
            (defaults & 2) != 0 ? "" : counterpart,
            (defaults & 4) != 0 ? "" : goal,
            (defaults & 8) != 0 ? "" : background,
            (defaults & 16) != 0 ? "真诚走心" : tone,
            (defaults & 32) != 0 ? "适中(1-2句)" : length,
            (defaults & 64) != 0 ? "" : personality,
            (defaults & 128) != 0 ? "" : examples,
            (defaults & 256) != 0 ? "" : myGender,
            (defaults & 512) != 0 ? "" : otherGender,
            (defaults & 1024) != 0 ? "" : stage,
            (defaults & 2048) != 0 ? "" : tactic,
            (defaults & 4096) != 0 ? "" : book,
            "", "");
   }

   /**
    * Each checkNotNullParameter call throws on a null argument before any field is assigned, so no
    * profile with a null field is ever returned.
    */
   public PersonaProfile(String myRole, String counterpart, String goal, String background, String tone, String length, String personality, String examples, String myGender, String otherGender, String stage, String tactic, String book, String quirks, String reactions) {
      Intrinsics.checkNotNullParameter(myRole, "myRole");
      Intrinsics.checkNotNullParameter(counterpart, "counterpart");
      Intrinsics.checkNotNullParameter(goal, "goal");
      Intrinsics.checkNotNullParameter(background, "background");
      Intrinsics.checkNotNullParameter(tone, "tone");
      Intrinsics.checkNotNullParameter(length, "length");
      Intrinsics.checkNotNullParameter(personality, "personality");
      Intrinsics.checkNotNullParameter(examples, "examples");
      Intrinsics.checkNotNullParameter(myGender, "myGender");
      Intrinsics.checkNotNullParameter(otherGender, "otherGender");
      Intrinsics.checkNotNullParameter(stage, "stage");
      Intrinsics.checkNotNullParameter(tactic, "tactic");
      Intrinsics.checkNotNullParameter(book, "book");
      Intrinsics.checkNotNullParameter(quirks, "quirks");
      Intrinsics.checkNotNullParameter(reactions, "reactions");
      this.myRole = myRole;
      this.counterpart = counterpart;
      this.goal = goal;
      this.background = background;
      this.tone = tone;
      this.length = length;
      this.personality = personality;
      this.examples = examples;
      this.myGender = myGender;
      this.otherGender = otherGender;
      this.stage = stage;
      this.tactic = tactic;
      this.book = book;
      this.quirks = quirks;
      this.reactions = reactions;
   }

   // Set bits in mask keep the source's value instead of the given argument.
   public static PersonaProfile copy(PersonaProfile source, String examples, String myGender, String otherGender, String stage, String tactic, String book, String quirks, String reactions, int mask) {
      // myRole through personality have no parameters here and are always taken from source, so
      // mask bits 1 to 64 change nothing. Example: mask = 1024 | 8192 keeps the source's stage and
      // quirks and takes examples, both genders, tactic, book and reactions from the arguments.
      String newMyRole = source.myRole;
      String newCounterpart = source.counterpart;
      String newGoal = source.goal;
      String newBackground = source.background;
      String newTone = source.tone;
      String newLength = source.length;
      String newPersonality = source.personality;
      String newExamples;
      // Each of the eight blocks below tests one bit, doubling from 128 up to 16384, in the same
      // field order as the constructor.
      if ((mask & 128) != 0) {
         newExamples = source.examples;
      } else {
         newExamples = examples;
      }

      String newMyGender;
      if ((mask & 256) != 0) {
         newMyGender = source.myGender;
      } else {
         newMyGender = myGender;
      }

      String newOtherGender;
      if ((mask & 512) != 0) {
         newOtherGender = source.otherGender;
      } else {
         newOtherGender = otherGender;
      }

      String newStage;
      if ((mask & 1024) != 0) {
         newStage = source.stage;
      } else {
         newStage = stage;
      }

      String newTactic;
      if ((mask & 2048) != 0) {
         newTactic = source.tactic;
      } else {
         newTactic = tactic;
      }

      String newBook;
      if ((mask & 4096) != 0) {
         newBook = source.book;
      } else {
         newBook = book;
      }

      String newQuirks;
      if ((mask & 8192) != 0) {
         newQuirks = source.quirks;
      } else {
         newQuirks = quirks;
      }

      String newReactions;
      if ((mask & 16384) != 0) {
         newReactions = source.reactions;
      } else {
         newReactions = reactions;
      }

      // These checks run on the chosen values, so a null argument is accepted when its mask bit
      // makes the source value win; an unmasked null throws here.
      Intrinsics.checkNotNullParameter(newMyRole, "myRole");
      Intrinsics.checkNotNullParameter(newCounterpart, "counterpart");
      Intrinsics.checkNotNullParameter(newGoal, "goal");
      Intrinsics.checkNotNullParameter(newBackground, "background");
      Intrinsics.checkNotNullParameter(newTone, "tone");
      Intrinsics.checkNotNullParameter(newLength, "length");
      Intrinsics.checkNotNullParameter(newPersonality, "personality");
      Intrinsics.checkNotNullParameter(newExamples, "examples");
      Intrinsics.checkNotNullParameter(newMyGender, "myGender");
      Intrinsics.checkNotNullParameter(newOtherGender, "otherGender");
      Intrinsics.checkNotNullParameter(newStage, "stage");
      Intrinsics.checkNotNullParameter(newTactic, "tactic");
      Intrinsics.checkNotNullParameter(newBook, "book");
      Intrinsics.checkNotNullParameter(newQuirks, "quirks");
      Intrinsics.checkNotNullParameter(newReactions, "reactions");
      // The result is always a new instance, even when every bit is set and it equals source.
      return new PersonaProfile(newMyRole, newCounterpart, newGoal, newBackground, newTone, newLength, newPersonality, newExamples, newMyGender, newOtherGender, newStage, newTactic, newBook, newQuirks, newReactions);
   }

   /**
    * Compares all fifteen fields in constructor order with Intrinsics.areEqual and returns false
    * at the first mismatch; anything that is not a PersonaProfile is never equal.
    */
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PersonaProfile)) {
         return false;
      } else {
         PersonaProfile persona = (PersonaProfile)other;
         if (!Intrinsics.areEqual(this.myRole, persona.myRole)) {
            return false;
         } else if (!Intrinsics.areEqual(this.counterpart, persona.counterpart)) {
            return false;
         } else if (!Intrinsics.areEqual(this.goal, persona.goal)) {
            return false;
         } else if (!Intrinsics.areEqual(this.background, persona.background)) {
            return false;
         } else if (!Intrinsics.areEqual(this.tone, persona.tone)) {
            return false;
         } else if (!Intrinsics.areEqual(this.length, persona.length)) {
            return false;
         } else if (!Intrinsics.areEqual(this.personality, persona.personality)) {
            return false;
         } else if (!Intrinsics.areEqual(this.examples, persona.examples)) {
            return false;
         } else if (!Intrinsics.areEqual(this.myGender, persona.myGender)) {
            return false;
         } else if (!Intrinsics.areEqual(this.otherGender, persona.otherGender)) {
            return false;
         } else if (!Intrinsics.areEqual(this.stage, persona.stage)) {
            return false;
         } else if (!Intrinsics.areEqual(this.tactic, persona.tactic)) {
            return false;
         } else if (!Intrinsics.areEqual(this.book, persona.book)) {
            return false;
         } else if (!Intrinsics.areEqual(this.quirks, persona.quirks)) {
            return false;
         } else if (!Intrinsics.areEqual(this.reactions, persona.reactions)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Starts from myRole's hash times 31 and threads the running result through
      // StringFormatter.mixHash for the thirteen middle fields, in the same order equals uses.
      // Reactions' hash is then added last without a further multiply.
      int result = this.myRole.hashCode() * 31;
      result = StringFormatter.mixHash(this.counterpart, result, 31);
      result = StringFormatter.mixHash(this.goal, result, 31);
      result = StringFormatter.mixHash(this.background, result, 31);
      result = StringFormatter.mixHash(this.tone, result, 31);
      result = StringFormatter.mixHash(this.length, result, 31);
      result = StringFormatter.mixHash(this.personality, result, 31);
      result = StringFormatter.mixHash(this.examples, result, 31);
      result = StringFormatter.mixHash(this.myGender, result, 31);
      result = StringFormatter.mixHash(this.otherGender, result, 31);
      result = StringFormatter.mixHash(this.stage, result, 31);
      result = StringFormatter.mixHash(this.tactic, result, 31);
      result = StringFormatter.mixHash(this.book, result, 31);
      result = StringFormatter.mixHash(this.quirks, result, 31);
      return this.reactions.hashCode() + result;
   }

   @Override
   public final String toString() {
      // Renders PersonaProfile(myRole=..., ..., reactions=...) in constructor parameter order. The
      // last value and the closing parenthesis are added by StringFormatter.appendAndBuild, whose
      // result is returned.
      StringBuilder builder = new StringBuilder("PersonaProfile(myRole=");
      builder.append(this.myRole);
      builder.append(", counterpart=");
      builder.append(this.counterpart);
      builder.append(", goal=");
      builder.append(this.goal);
      builder.append(", background=");
      builder.append(this.background);
      builder.append(", tone=");
      builder.append(this.tone);
      builder.append(", length=");
      builder.append(this.length);
      builder.append(", personality=");
      builder.append(this.personality);
      builder.append(", examples=");
      builder.append(this.examples);
      builder.append(", myGender=");
      builder.append(this.myGender);
      builder.append(", otherGender=");
      builder.append(this.otherGender);
      builder.append(", stage=");
      builder.append(this.stage);
      builder.append(", tactic=");
      builder.append(this.tactic);
      builder.append(", book=");
      builder.append(this.book);
      builder.append(", quirks=");
      builder.append(this.quirks);
      builder.append(", reactions=");
      return StringFormatter.appendAndBuild(builder, this.reactions, ")");
   }
}
