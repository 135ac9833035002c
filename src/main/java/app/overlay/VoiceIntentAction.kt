/*
 * Maps fixed panel buttons to FloatingService calls by action code. Code 1 and every unlisted code
 * both call generate(null, true).
 */
package app.overlay

import com.lantatro.assistant.overlay.FloatingService

/** 浮窗里的固定操作项：重置音色 / 换一批 / 用输入的意思生成 / 恢复建议 / 打开口令库。 */
internal class VoiceIntentAction(private val service: FloatingService, private val action: Int) : () -> Unit {
    override fun invoke() {
        when (action) {
            // Stores an empty voice id, rebuilds the voice chips, then plays a preview line.
            0 -> { service.settings.setTtsVoice(""); service.buildVoiceChips()
                service.ttsPlay("你好呀，这是当前音色") }
            1 -> service.generate(null, true)
            2 -> {
                // 用输入框里的文字作为想说的意思；空白则清空。
                val want = service.intentInput?.text?.toString()?.trim().orEmpty()
                service.currentWant = want.takeIf { it.isNotBlank() }
                service.disablePanelTyping()
                service.buildIntentChips(); service.generate(null) }
            3 -> {
                service.restoreSuggestions()
            }
            4 -> service.showPhraseLibrary(0)
            else -> service.generate(null, true) }
    }
}
