package com.lantatro.assistant

// Switches the service to the style whose key was picked, if it exists.
internal class FloatingBallServiceShowStylePicker2(
    private val styles: List<ReplyStyle>,
    private val service: FloatingBallService,
) : (String) -> Unit {

    /**
     * An unknown key is ignored; with duplicate keys the first match is used.
     */
    override fun invoke(key: String) {
        val replyStyle = styles.firstOrNull { it.key == key }
        if (replyStyle != null) {
            service.switchStyle(replyStyle)
        }
    }
}
