package app.overlay

import com.lantatro.assistant.overlay.FloatingService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

/** 「我来说」：先倒数 2 秒，让用户切到微信按住说话，同时并行合成语音；倒数完播放合成好的语音。 */
internal class CountdownSpeakJob(private val service: FloatingService, private val text: String) {
    /**
     * 取消时静默结束；其它失败在状态栏提示重试。
     */
    suspend fun run(scope: CoroutineScope) {
        try {
            // 倒数期间并行合成语音文件。
            val voiceFile = scope.async { SynthesizeVoiceTask(service, text).run() }
            // There are two one-second ticks, showing 2 and then 1. If synthesis is still running
            // after that, await below suspends until it finishes.
            for (sec in 2 downTo 1) {
                service.statusText?.text = "$sec 秒后开始念 · 快切到微信「按住说话」别松手"
                delay(1000)
            }
            service.statusText?.text = "念中…微信保持按住，念完再松手就发出语音条"
            // If synthesis failed, await rethrows the error here, and the generic handler shows
            // the retry hint.
            service.playFile(voiceFile.await(), "念完了 · 微信松手即发出语音条")
        } catch (e: CancellationException) {
        } catch (e: Exception) {
            service.statusText?.text = "语音没生成出来，再点一次试试"
        }
    }
}
