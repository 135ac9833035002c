/*
 * Fills a background text field with a summary of chat history. The class below only adapts its
 * stored message list; historyFillCoroutine does the work by asking the request built from
 * ChatSupport to summarize the pairs with the active profile's persona, then appending the result
 * to the field. The button is restored on every exit.
 */
package app.chat3

import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.chat.ChatMessage
import app.chat.Side
import app.prompt.ChatSupport
import com.lantatro.assistant.ui.HistoryActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

suspend fun historyFillCoroutine(activity: HistoryActivity, list: List<Pair<Boolean, String>>, editText: EditText, button: TextView) {
    try {
        try {
            val request = ChatSupport.buildRequest(activity, activity.settings.value, 0.85)
            val profile = activity.settings.value.activeProfile.persona
            val summary = request.summarizeBackground(profile, list)
            // A blank summary leaves the field untouched, and the finally block still restores the
            // button.
            if (summary.isBlank()) {
                Toast.makeText(activity, "没生成出内容，换个时候再试", Toast.LENGTH_SHORT).show()
                return
            }
            val existing = editText.text.toString().trim()
            // Appends on a new line after the trimmed existing text: "A " plus summary "B" gives
            // "A\nB". An empty or blank field just gets the summary.
            editText.setText(if (!existing.isBlank()) existing + "\n" + summary else summary)
            // Puts the cursor after the appended text.
            editText.setSelection(editText.text.length)
        } catch (failure: Exception) {
            // A fill cancelled because the screen closed shows nothing.
            if (failure is CancellationException) throw failure
            // Any other failure, whether in building the request or in summarizing, only shows a
            // toast, and the field keeps its text.
            Toast.makeText(activity, "没生成成功，检查网络后再试一次", Toast.LENGTH_LONG).show()
        }
    } finally {
        // Runs on success, blank result, failure and cancellation alike, so the button ends up
        // enabled with its label reset.
        button.isEnabled = true
        button.text = "用聊天记录自动生成"
    }
}

/**
 * The launch block the background dialog's "用聊天记录自动生成" button starts from Java on the
 * history screen's scope: the stored messages become (sent by me, text) pairs for
 * [historyFillCoroutine].
 */
class HistoryFillCoroutine(
    private val activity: HistoryActivity,
    private val messages: List<*>,
    private val editText: EditText,
    private val button: TextView,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = historyFillCoroutine(
        activity,
        messages.map { (it as ChatMessage).let { m -> Pair(m.side == Side.ME, m.text) } },
        editText,
        button,
    )
}
