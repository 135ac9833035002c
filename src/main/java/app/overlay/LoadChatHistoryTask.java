package app.overlay;

import com.lantatro.assistant.overlay.FloatingService;

import app.prompt.ChatSupport;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

/**
 * Collects reply candidates for the service. A Throwable thrown by the collection is caught here
 * and never escapes invokeSuspend.
 */
public final class LoadChatHistoryTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final FloatingService service;

    public LoadChatHistoryTask(FloatingService service, Continuation completion) {
        super(2, completion);
        this.service = service;
    }

    /** Runs the collection directly, for callers that are already off the main thread. */
    public LoadChatHistoryTask(FloatingService service) {
        this(service, null);
    }

    public final java.util.List<String> run() {
        return (java.util.List<String>) invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadChatHistoryTask) create((kotlinx.coroutines.CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        LoadChatHistoryTask task = new LoadChatHistoryTask(this.service, completion);
        // The argument given to create is kept here and read back in invokeSuspend as the scope.
        task.scope = obj;
        return task;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) this.scope;
        FloatingService floatingService = this.service;
        Object result;
        try {
            result = ChatSupport.collectReplyCandidates(floatingService);
        } catch (Throwable th) {
            result = kotlin.ResultKt.createFailure(th);
        }
        // a failed collection yields the fallback value instead
        java.util.List fallback = kotlin.collections.CollectionsKt.emptyList();
        return result instanceof kotlin.Result.Failure ? fallback : result;
    }
}
