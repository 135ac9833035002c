/*
 * Synthesizes the text to a file and asks the service to play it. Any exception instead leaves a
 * retry message in the status text.
 */
package app.overlay

import com.lantatro.assistant.overlay.FloatingService
import java.io.File

class PlayVoiceTask(
    private val service: FloatingService,
    private val text: String
) {
    suspend fun run() {
        try {
            val f: File = service.synthToFile(text)
            service.playFile(f, "播完了 · 要发语音条改用旁边的麦克风按钮")
            service.statusText?.setText("播放中…（音量开大点）")
        } catch (_: Exception) {
            service.statusText?.setText("语音没生成出来，再点一次试试")
        }
    }
}
