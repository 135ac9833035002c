package app.chat3

import android.media.MediaPlayer
import android.widget.Toast
import com.lantatro.assistant.ui.MainActivity
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun voicePreviewCoroutine(activity: MainActivity, text: String, voice: String) {
    // Synthesis runs on the IO dispatcher; a failure shows a toast and stops before touching the
    // player.
    val bytes = try {
        withContext(
            Dispatchers.IO
        ) { audioRequestCoroutine(text, voice) }
    } catch (exception: Exception) {
        Toast.makeText(activity, "试听没放出来，换个音色或稍后再试", Toast.LENGTH_SHORT).show()
        return
    }
    try {
        // Empty audio is dropped silently, with no toast.
        if (bytes.size == 0) {
            return
        }
        // One fixed cache file is reused, so each preview overwrites the previous one.
        val file = File(activity.cacheDir, "voice_preview.mp3")
        file.writeBytes(bytes)
        // Releases the old player before creating a new one, so two previews never play at once.
        activity.mediaPlayer?.release()
        val mediaPlayer = MediaPlayer()
        // Held before preparing, so a player that fails to prepare is released next time too.
        activity.mediaPlayer = mediaPlayer
        mediaPlayer.setDataSource(file.absolutePath)
        mediaPlayer.prepare()
        mediaPlayer.start()
    } catch (exception: Exception) {
        Toast.makeText(activity, "试听没放出来，换个音色或稍后再试", Toast.LENGTH_SHORT).show()
    }
}

/**
 * The launch block the voice picker starts from Java on MainActivity's scope: it previews [text]
 * in [voice] through [voicePreviewCoroutine].
 */
class VoicePreviewCoroutine(
    private val activity: MainActivity,
    private val text: String,
    private val voice: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = voicePreviewCoroutine(activity, text, voice)
}
