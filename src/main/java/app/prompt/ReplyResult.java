/*
 * Immutable result of a reply request: subtext and advice text plus lists of intents and replies,
 * compared, hashed and printed by value.
 */
package app.prompt;

import app.text.StringFormatter;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ReplyResult {
    public final String subtext;
    public final String advice;
    public final List intents;
    public final List replies;

    /**
     * Only subtext and advice are null-checked. intents and replies are stored as given, but
     * hashCode calls their hashCode, so they must be non-null for the object to be hashed.
     */
    public ReplyResult(String subtext, String advice, List intents, List replies) {
        Intrinsics.checkNotNullParameter(subtext, "subtext");
        Intrinsics.checkNotNullParameter(advice, "advice");
        this.subtext = subtext;
        this.advice = advice;
        this.intents = intents;
        this.replies = replies;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReplyResult)) {
            return false;
        }
        ReplyResult replyResult = (ReplyResult) obj;
        return Intrinsics.areEqual(this.subtext, replyResult.subtext) && Intrinsics.areEqual(this.advice, replyResult.advice) && Intrinsics.areEqual(this.intents, replyResult.intents) && Intrinsics.areEqual(this.replies, replyResult.replies);
    }

    @Override
    public final int hashCode() {
        // Hash order is subtext, then advice through mixHash, then intents and replies, with a
        // multiply by 31 between steps.
        return this.replies.hashCode() + ((this.intents.hashCode() + StringFormatter.mixHash(this.advice, this.subtext.hashCode() * 31, 31)) * 31);
    }

    @Override
    public final String toString() {
        return "ReplyResult(subtext=" + this.subtext + ", advice=" + this.advice + ", intents=" + this.intents + ", replies=" + this.replies + ')';
    }
}
