/*
 * Handles one menu choice. Code 0 treats payload as a Voice, saves its id, rebuilds the voice
 * chips and plays a greeting. Any other code stores payload as the wanted intent and regenerates.
 */
package app.overlay

import app.chat2.Voice
import com.lantatro.assistant.overlay.FloatingService

/** 选择菜单的一个选项：选音色（选中即生效并试听）或选意图（选中即重新生成）。 */
internal class VoiceChoiceAction(private val service: FloatingService, private val payload: Any, private val action: Int) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> { val v = payload as Voice; service.settings.setTtsVoice(v.id); service.buildVoiceChips()
                // The greeting keeps the label up to the first full-width '（', so "A（B）" gives
                // "A". A label without one is used whole.
                service.ttsPlay("你好呀，我是" + v.label.substringBefore('（')) }
            else -> { service.currentWant = payload as String; service.buildIntentChips()
                service.generate(null) }
        }
    }
}
