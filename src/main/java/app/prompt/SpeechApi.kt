package app.prompt

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** Text to speech through the relay's /api/tts: the audio bytes the players write to a file and play. */
object SpeechApi {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    suspend fun synthesize(text: String, voice: String): ByteArray = withContext(Dispatchers.IO) {
        val body = JSONObject().put("text", text).put("voice", voice.ifBlank { "zh-CN-XiaoxiaoNeural" }).toString()
        val request = Request.Builder()
            .url(ChatSupport.relayUrl().replace("/relay/v1/chat/completions", "/api/tts"))
            .apply { ChatSupport.cachedDeviceId?.let { header("X-Device-Id", it) } }
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("speech HTTP ${response.code}")
            response.body?.bytes() ?: ByteArray(0)
        }
    }
}
