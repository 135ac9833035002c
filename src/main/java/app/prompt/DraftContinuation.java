/*
 * Holds the suspended state of ChatBackgroundSummarizer.requestReply. On resume, invokeSuspend
 * stores the result, sets label's sign bit and calls requestReply again with null arguments and
 * itself, so that method must take its state from this object.
 */
package app.prompt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DraftContinuation extends ContinuationImpl {
    public ChatBackgroundSummarizer savedService;
    public final ChatBackgroundSummarizer service;
    public int label;
    public Object result;

    public DraftContinuation(ChatBackgroundSummarizer ownerTextReplyBuilder, Continuation continuation) {
        super(continuation);
        this.service = ownerTextReplyBuilder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.requestReply(null, null, false, this);
    }
}
