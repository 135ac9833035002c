package app.text;

/**
 * String and hash helpers shared by the data classes and the screens.
 */
public final class StringFormatter {
   private StringFormatter() {
   }

   public static String concat(String prefix, Object value, String suffix) {
      return prefix + value + suffix;
   }

   public static String concatInt(String prefix, int value, String suffix) {
      return prefix + value + suffix;
   }

   // One step of the data-class hash chain: (hash + text.hashCode()) * multiplier.
   public static int mixHash(String text, int hash, int multiplier) {
      return (hash + text.hashCode()) * multiplier;
   }

   public static String appendAndBuild(StringBuilder builder, String value, String suffix) {
      builder.append(value);
      builder.append(suffix);
      return builder.toString();
   }

   public static String concatToString(StringBuilder builder, String value, String suffix) {
      return builder.append(value).append(suffix).toString();
   }
}
