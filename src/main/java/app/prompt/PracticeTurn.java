/*
 * Immutable value for one practice round: a reply text, a coach text and an integer score, with
 * equality, hash and text form over all three.
 */
package app.prompt;

import kotlin.jvm.internal.Intrinsics;
import app.text.StringFormatter;

/** 一轮练习：模拟对方回复 + 教练点评 + 该条回复得分。 */
public final class PracticeTurn {
    public final String reply;
    public final String coach;
    public final int score;

    /**
     * The constructor takes score between reply and coach, an order that differs from the field
     * order. Both strings must be non-null.
     */
    public PracticeTurn(String reply, int score, String coach) {
        Intrinsics.checkNotNullParameter(reply, "reply");
        Intrinsics.checkNotNullParameter(coach, "coach");
        this.reply = reply;
        this.coach = coach;
        this.score = score;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PracticeTurn)) {
            return false;
        }
        PracticeTurn practiceTurn = (PracticeTurn) obj;
        return Intrinsics.areEqual(this.reply, practiceTurn.reply) && Intrinsics.areEqual(this.coach, practiceTurn.coach) && this.score == practiceTurn.score;
    }

    @Override
    public final int hashCode() {
        // The hash folds reply, then coach through StringFormatter.mixHash, then adds score, so
        // turns that are equal under equals hash alike.
        return Integer.hashCode(this.score) + StringFormatter.mixHash(this.coach, this.reply.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "PracticeTurn(reply=" + this.reply + ", coach=" + this.coach + ", score=" + this.score + ')';
    }
}
