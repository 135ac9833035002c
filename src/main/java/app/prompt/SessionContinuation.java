/*
 * Holds the suspended state of ChatBackgroundSummarizer.summarizeBackground. On resume it stores
 * the result, sets label's sign bit and re-enters that method with null arguments and itself,
 * which carries the saved state.
 */
package app.prompt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionContinuation extends ContinuationImpl {
    public final ChatBackgroundSummarizer service;
    public int label;
    public Object result;

    public SessionContinuation(ChatBackgroundSummarizer ownerTextReplyBuilder, Continuation continuation) {
        super(continuation);
        this.service = ownerTextReplyBuilder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.summarizeBackground(null, null, this);
    }
}
