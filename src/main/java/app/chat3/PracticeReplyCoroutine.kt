/*
 * Produces the practice partner's next reply. The class adapts a launch to practiceReplyCoroutine,
 * which builds a request from the settings and sends the persona with recent history. It then
 * updates the chat. The typing indicator is removed on success and on ordinary failure, but not on
 * cancellation.
 */
package app.chat3

import app.prompt.ChatSupport
import com.lantatro.assistant.ui.PracticeActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

suspend fun practiceReplyCoroutine(activity: PracticeActivity, topic: String?) {
    try {
        val request = ChatSupport.buildRequest(activity, activity.settings, 0.85)
        val profile = activity.persona
        // At most the 30 newest messages are sent, and a shorter list goes whole.
        val history = activity.messages.takeLast(30)
        val foreign = ChatSupport.isForeignProvider(activity.settings)
        val outcome = request.requestReply(profile, history, foreign)
        activity.removeTypingIndicator()
        // Coach feedback appears only when a topic is set and the coach text is non-blank. It is
        // added before the reply bubble.
        if (topic != null && !outcome.coach.isBlank()) {
            PracticeActivity.addCoachFeedback(activity, outcome.coach, outcome.score)
        }
        val text = outcome.reply
        if (text.isBlank()) {
            // With a null topic, an empty reply gets a note. With a topic, the empty reply is
            // dropped silently.
            if (topic == null) {
                activity.addSystemNote("对方没能开场，点右上角重开试试")
            }
            return
        }
        // The reply is stored as not sent by me before the bubble is drawn, so later requests
        // include it in their history.
        activity.messages.add(Pair(false, text))
        activity.addBubble(false, text)
        return
    } catch (failure: Exception) {
        // A reply cancelled by restart() or onDestroy must not touch the fresh chat.
        if (failure is CancellationException) throw failure
        activity.removeTypingIndicator()
        activity.addSystemNote("这条没生成成功，网络顺了再发一句，或点右上角重开")
        return
    }
}

/**
 * The launch block PracticeActivity.sendMessage starts from Java on its own scope; it runs
 * [practiceReplyCoroutine] for [topic].
 */
class PracticeReplyCoroutine(
    private val activity: PracticeActivity,
    private val topic: String?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = practiceReplyCoroutine(activity, topic)
}
