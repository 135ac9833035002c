/*
 * Suspends until the service has synthesized the text into a file.
 */
package app.overlay

import com.lantatro.assistant.overlay.FloatingService

class SynthesizeVoiceTask(
    private val service: FloatingService,
    private val text: String
) {
    suspend fun run() = service.synthToFile(text)
}
