/*
 * Holds the suspended state of LlmClient.send. On resume it stores the result, sets label's sign
 * bit and re-enters send with null arguments and itself, so send takes its state from this object.
 */
package app.prompt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReplyContinuation extends ContinuationImpl {
    public final LlmClient request;
    public int label;
    public Object result;

    public ReplyContinuation(LlmClient ownerLlmClient2, Continuation continuation) {
        super(continuation);
        this.request = ownerLlmClient2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.request.send(null, null, null, this);
    }
}
