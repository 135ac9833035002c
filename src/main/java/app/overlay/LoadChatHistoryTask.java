package app.overlay;

import com.lantatro.assistant.overlay.FloatingService;

import app.prompt.ChatSupport;

import app.coroutine.d;

import f1.f_2;

import l1.p_2;

/**
 * Collects reply candidates for the service. A Throwable thrown by the collection is caught here
 * and never escapes j.
 */
public final class LoadChatHistoryTask extends f_2 implements p_2 {
    public Object bestEffortSeenCorpus;
    public final FloatingService service;

    public LoadChatHistoryTask(FloatingService service, d completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((LoadChatHistoryTask) h((t1.t_2) obj, (d) obj2)).j(Z0.g_2.c);
    }

    @Override
    public final d h(Object obj, d completion) {
        LoadChatHistoryTask task = new LoadChatHistoryTask(this.service, completion);
        // The argument given to h is kept here and read back in j as the scope.
        task.bestEffortSeenCorpus = obj;
        return task;
    }

    @Override
    public final Object j(Object obj) {
        I1.d.g0(obj);
        t1.t_2 scope = (t1.t_2) this.bestEffortSeenCorpus;
        FloatingService floatingService = this.service;
        Object result;
        try {
            result = ChatSupport.collectReplyCandidates(floatingService);
        } catch (Throwable th) {
            result = I1.d.o(th);
        }
        // a failed collection yields the fallback value instead
        a1.t_2 fallback = a1.t_2.a;
        return result instanceof Z0.d ? fallback : result;
    }
}
