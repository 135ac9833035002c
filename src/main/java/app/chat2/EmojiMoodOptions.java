/*
 * Holds a fixed list of ten string pairs. In each Pair the first string is a short label and the
 * second a longer phrase.
 */
package app.chat2;

import kotlin.collections.CollectionsKt;
import java.util.List;
import kotlin.Pair;

public abstract class EmojiMoodOptions {
    public static final List<Pair<String, String>> options;

    static {
        options = CollectionsKt.listOf(new Pair[]{new Pair("😄 开心", "开心、心情好"), new Pair("\uD83E\uDD70 撒娇", "撒娇、想被哄"),
                new Pair("\uD83E\uDD7A 委屈", "有点委屈、想求安慰"), new Pair("\uD83D\uDE0F 调侃", "调侃、想皮一下"),
                new Pair("\uD83E\uDD79 想念", "想念对方、走心"), new Pair("\uD83D\uDE20 生气", "生气、有点不爽"),
                new Pair("\uD83D\uDE10 冷淡", "冷淡、没什么兴致"), new Pair("\uD83D\uDE33 害羞", "害羞、不好意思"),
                new Pair("\uD83E\uDDD0 认真", "认真、正经"), new Pair("\uD83D\uDE4F 抱歉", "愧疚、想道歉")});
    }
}
