package app.chat2;

import kotlin.collections.CollectionsKt;
import java.util.List;

/**
 * The middle entry matches the default length that PersonaProfile applies for bit 32.
 */
public final class LengthOptions {
    public static final List<String> lengths = CollectionsKt.listOf(new String[]{"简短(一句话)", "适中(1-2句)", "详细(可以多说几句)"});
}
