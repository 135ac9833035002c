package app.prompt

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * OpenAI-compatible chat-completions client. With the key "free" and the device header it talks to
 * the relay, which decides membership and free quota; otherwise it goes straight to the user's
 * provider with the user's key.
 */
class LlmClient(
    private val apiKey: String,
    private val model: String,
    private val url: String,
    private val temperature: Double,
    private val headers: Map<String, String>,
) {
    private val onRelay: Boolean get() = apiKey == "free" || headers.containsKey("X-Device-Id")

    /** Sends one system + user turn (with an optional JPEG) and returns the model's reply text. */
    suspend fun send(system: String?, user: String?, imageBase64: String?): String = withContext(Dispatchers.IO) {
        val endpoint = url.trim().let { if (it.endsWith("/chat/completions")) it else it.trimEnd('/') + "/chat/completions" }
        val messages = JSONArray()
        if (!system.isNullOrBlank()) messages.put(JSONObject().put("role", "system").put("content", system))
        val content: Any = if (imageBase64 == null) user.orEmpty() else JSONArray()
            .put(JSONObject().put("type", "text").put("text", user.orEmpty()))
            .put(JSONObject().put("type", "image_url").put("image_url", JSONObject().put("url", "data:image/jpeg;base64,$imageBase64")))
        messages.put(JSONObject().put("role", "user").put("content", content))
        val payload = JSONObject().put("model", model).put("temperature", temperature).put("stream", false).put("messages", messages)
        if (endpoint.contains("volces.com", ignoreCase = true)) payload.put("thinking", JSONObject().put("type", "disabled"))
        val request = Request.Builder().url(endpoint)
            .header("Authorization", "Bearer $apiKey")
            .header("Accept", "application/json")
            .apply { headers.forEach { (name, value) -> header(name, value) } }
            .post(payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                val detail = errorMessage(body)
                when {
                    onRelay && response.code in listOf(401, 402, 403, 429) -> throw ReplyException(detail)
                    !onRelay && response.code in listOf(401, 403) ->
                        throw ReplyException("API Key 无效或没有权限（HTTP ${response.code}），去「大模型」页检查 Key" + (detail?.let { "：$it" } ?: ""))
                    else -> throw IOException("HTTP ${response.code}" + (detail?.let { ": $it" } ?: ""))
                }
            }
            val message = JSONObject(body).optJSONArray("choices")?.optJSONObject(0)?.optJSONObject("message")
                ?: throw IOException("no choices in the answer")
            val text = message.optString("content", "")
            if (text.isBlank() && message.optString("reasoning_content", "").isNotBlank()) {
                throw IOException("the model returned only its reasoning")
            }
            text
        }
    }

    /** The server's message from {"error":{"message"}}, {"error":"…"} or {"msg":"…"}. */
    private fun errorMessage(body: String): String? = runCatching {
        val json = JSONObject(body)
        when (val error = json.opt("error")) {
            is JSONObject -> error.optString("message")
            is String -> error
            else -> json.optString("msg")
        }
    }.getOrNull()?.takeIf { it.isNotBlank() }

    companion object {
        private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
