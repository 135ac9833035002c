/*
 * Holds the suspended state of ChatBackgroundSummarizer.generateReplies. Resuming stores the
 * result, sets label's sign bit and calls generateReplies again with null or false in every
 * argument slot and itself last, so the method takes its state from this object.
 */
package app.prompt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TurnContinuation extends ContinuationImpl {
    public ChatBackgroundSummarizer savedService;
    public final ChatBackgroundSummarizer service;
    public int label;
    public Object result;

    public TurnContinuation(ChatBackgroundSummarizer ownerTextReplyBuilder, Continuation continuation) {
        super(continuation);
        this.service = ownerTextReplyBuilder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.generateReplies(null, null, null, false, null, null, null, null, null, null, null, false, null, null, this);
    }
}
