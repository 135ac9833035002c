package app.chat;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the conversation files (*.json) of the history folder. Both kinds callers pass behave
 * alike.
 */
public final class JsonFileFilter implements FileFilter {
   public final int kind;

   public JsonFileFilter(int kind) {
      this.kind = kind;
   }

   @Override
   public final boolean accept(File file) {
      return file.isFile() && file.getName().endsWith(".json");
   }
}
