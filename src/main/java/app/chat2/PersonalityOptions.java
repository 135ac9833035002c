package app.chat2;

import kotlin.collections.CollectionsKt;
import java.util.List;

/**
 * The last entry matches the default tone that PersonaProfile applies for bit 16.
 */
public final class PersonalityOptions {
    public static final List<String> tones = CollectionsKt.listOf(new String[]{"深情款款", "幽默风趣", "冷酷高冷", "霸道强势", "温柔体贴", "礼貌正式", "热情主动", "真诚走心"});
}
