/*
 * Suspends on SpeechApi to turn text into audio bytes for a voice.
 */
package app.chat3

import app.prompt.SpeechApi

suspend fun audioRequestCoroutine(text: String, voice: String): ByteArray {
    return SpeechApi.synthesize(text, voice)
}
