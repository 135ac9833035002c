/*
 * Immutable reply suggestion of four strings (strategy, tip, text, craft), compared, hashed and
 * printed over all four.
 */
package app.prompt;

import app.text.StringFormatter;
import kotlin.jvm.internal.Intrinsics;

/** 一条回复话术：策略标签 + 提示 + 话术文本。 */
public final class ReplyItem {
    public final String strategy;
    public final String tip;
    public final String text;
    public final String craft;

    /**
     * The three-argument form sets craft to an empty string, so such items equal only items whose
     * craft is also empty.
     */
    public ReplyItem(String strategy, String tip, String text) {
        this(strategy, tip, text, "");
    }

    /**
     * All four values must be non-null; Intrinsics.checkNotNullParameter rejects a null and
     * reports the parameter name.
     */
    public ReplyItem(String strategy, String tip, String text, String craft) {
        Intrinsics.checkNotNullParameter(strategy, "strategy");
        Intrinsics.checkNotNullParameter(tip, "tip");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(craft, "craft");
        this.strategy = strategy;
        this.tip = tip;
        this.text = text;
        this.craft = craft;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReplyItem)) {
            return false;
        }
        ReplyItem replyItem = (ReplyItem) obj;
        return Intrinsics.areEqual(this.strategy, replyItem.strategy) && Intrinsics.areEqual(this.tip, replyItem.tip) && Intrinsics.areEqual(this.text, replyItem.text) && Intrinsics.areEqual(this.craft, replyItem.craft);
    }

    @Override
    public final int hashCode() {
        // The hash folds strategy, tip and text through StringFormatter.mixHash with multiplier
        // 31, then adds craft's hash.
        return this.craft.hashCode() + StringFormatter.mixHash(this.text, StringFormatter.mixHash(this.tip, this.strategy.hashCode() * 31, 31), 31);
    }

    @Override
    public final String toString() {
        return "ReplyItem(strategy=" + this.strategy + ", tip=" + this.tip + ", text=" + this.text + ", craft=" + this.craft + ')';
    }
}
