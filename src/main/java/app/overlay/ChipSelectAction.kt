/*
 * Applies one chip tap from the floating panel. The action code picks which selection on
 * FloatingService changes, the matching chip row is rebuilt from the new state, and generation
 * reruns. Codes 0 and 1 both rebuild the gender row. Any code outside 0–3, including the default
 * 4, passes value and clearExisting straight to generate.
 */
package app.overlay

import com.lantatro.assistant.overlay.FloatingService

/** chip 点击动作：按 action 设置对应选项（clearExisting 时清空该项），刷新 chips 并重新生成。 */
internal class ChipSelectAction(
    private val service: FloatingService,
    private val clearExisting: Boolean,
    private val value: String,
    private val action: Int = 4,
) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> {
                val g = if (clearExisting) "" else value
                service.setActiveGender(g)
                service.buildGenderChips()
                service.generate(null) }
            1 -> {
                val a = if (clearExisting) "" else value
                service.setActiveGender(age = a)
                service.buildGenderChips()
                service.generate(null) }
            2 -> {
                val v = if (clearExisting) "" else value
                service.setActiveStage(v)
                service.buildStageChips()
                service.generate(null) }
            3 -> {
                // Style is cleared to null here, while codes 0–2 clear to an empty string.
                val v = if (clearExisting) null else value
                service.currentStyle = v
                service.buildStyleChips()
                service.generate(null) }
            else -> service.generate(value, clearExisting)
        }
    }
}
