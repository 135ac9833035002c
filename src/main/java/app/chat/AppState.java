package app.chat;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The chat currently on screen, as the accessibility service last read it. Writers publish a new
 * message list under the INSTANCE lock and never change a published list in place.
 */
public final class AppState {
   public static final AppState INSTANCE = new AppState();
   public static volatile String currentPackage = "";
   public static volatile String currentTitle = "";
   public static volatile List<ChatMessage> currentMessages = CollectionsKt.emptyList();

   private AppState() {
   }
}
