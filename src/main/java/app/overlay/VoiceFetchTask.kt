/*
 * Synthesizes the text through SpeechApi using the voice the service reports.
 */
package app.overlay

import app.prompt.SpeechApi
import com.lantatro.assistant.overlay.FloatingService

class VoiceFetchTask(
    private val service: FloatingService,
    private val text: String
) {
    suspend fun run() = SpeechApi.synthesize(text, service.voiceForMe())
}
