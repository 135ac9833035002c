package app.chat2;

import kotlin.collections.CollectionsKt;
import java.util.List;

/**
 * None of these entries is the empty default that PersonaProfile gives stage.
 */
public abstract class DefaultPhrases {
   public static final List<String> stages = CollectionsKt.listOf(new String[]{"刚认识", "暧昧中", "热恋中", "冷淡期", "闹矛盾"});
}
