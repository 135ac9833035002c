/*
 * Sends chat-completion requests to an OpenAI-compatible HTTP endpoint and turns the model's reply
 * into two or three candidate reply strings. The two generate methods build a payload from either
 * a recognized chat transcript or a base64 JPEG, each with the style's system prompt. Both then go
 * through send, which resolves the endpoint, posts JSON and retries transient failures with
 * backoff, and through parseCandidates, which pulls out the first choice's content and splits it
 * into distinct items. testConnection reuses send with a tiny prompt and no retries, and ignores
 * the body. One shared OkHttpClient serves every call, and failures surface as ChatException with
 * user-facing messages.
 */
package com.lantatro.assistant

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ChatClient {
    private const val JSON = "application/json; charset=utf-8"

    /**
     * Sent as max_tokens by both generation methods; testConnection uses its own cap of 24.
     */
    private const val MAX_OUTPUT_TOKENS = 1600

    /**
     * These limits bound individual connect, read and write phases; send also sets a whole-call
     * timeout on each attempt, so whichever limit is hit first ends that attempt.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Sends two messages: the style's system prompt, then a user message that wraps the transcript
     * in a header explaining the speaker markers. It blocks on network I/O and sleeps between
     * retries. It returns at most three candidates and throws ChatException when fewer than two
     * survive parsing.
     */
    fun generateCandidates(
        provider: ProviderSettings,
        context: String,
        style: ReplyStyle,
        timeoutSeconds: Int = 30,
        maxRetries: Int = 2
    ): List<String> {
        requireProvider(provider)

        val messages = JSONArray().apply {
            put(JSONObject().put("role", "system").put("content", style.systemPrompt))
            // trimIndent runs after $context is interpolated, so the common indent is measured
            // across the transcript lines too; a transcript line with no leading spaces leaves the
            // header's indentation in place.
            put(
                JSONObject()
                    .put("role", "user")
                    .put(
                        "content",
                        """
                            以下是聊天窗口里按从上到下顺序识别出的最近对话（[我] 表示用户本人，[对方] 表示聊天对象）：

                            $context
                        """.trimIndent()
                    )
            )
        }

        // With stream set to false the whole answer arrives as one JSON body, which is the shape
        // parseContent reads.
        val payload = JSONObject()
            .put("model", provider.model)
            .put("max_tokens", MAX_OUTPUT_TOKENS)
            .put("stream", false)
            .put("messages", messages)

        val body = send(provider, payload, timeoutSeconds, maxRetries)
        val candidates = parseCandidates(body)
        // A successful HTTP call still counts as a failure if fewer than two distinct candidates
        // come out of parsing.
        if (candidates.size < 2) throw ChatException("")
        return candidates.take(3)
    }

    /**
     * Follows the same flow as generateCandidates, but the user message is a content array holding
     * an image part followed by a text part, so the model must accept multimodal input. The
     * default timeout is 60 seconds, against 30 for the text path.
     */
    fun generateCandidatesFromImage(
        provider: ProviderSettings,
        jpegBase64: String,
        style: ReplyStyle,
        timeoutSeconds: Int = 60,
        maxRetries: Int = 2
    ): List<String> {
        requireProvider(provider)

        val instruction = ""

        // The JPEG is inlined as a base64 data URL, so the request size grows with the image.
        val content = JSONArray()
            .put(
                JSONObject()
                    .put("type", "image_url")
                    .put("image_url", JSONObject().put("url", "data:image/jpeg;base64,$jpegBase64"))
            )
            .put(JSONObject().put("type", "text").put("text", instruction))

        val payload = JSONObject()
            .put("model", provider.model)
            .put("max_tokens", MAX_OUTPUT_TOKENS)
            .put("stream", false)
            .put(
                "messages",
                JSONArray()
                    .put(JSONObject().put("role", "system").put("content", style.systemPrompt))
                    .put(JSONObject().put("role", "user").put("content", content))
            )

        val body = send(provider, payload, timeoutSeconds, maxRetries)
        val candidates = parseCandidates(body)
        if (candidates.size < 2) throw ChatException("")
        return candidates.take(3)
    }

    /**
     * Sends a single "ping" message with a 24-token cap and no retries. Any HTTP or network
     * failure is thrown, and the response body is never parsed, so a successful status alone
     * counts as a pass.
     */
    fun testConnection(provider: ProviderSettings, timeoutSeconds: Int = 20) {
        requireProvider(provider)
        val payload = JSONObject()
            .put("model", provider.model)
            .put("max_tokens", 24)
            .put("stream", false)
            .put("messages", JSONArray().put(JSONObject().put("role", "user").put("content", "ping")))
        send(provider, payload, timeoutSeconds, maxRetries = 0)
    }

    /**
     * Runs before any payload is built, so a blank key or model fails without network traffic; the
     * Base URL is checked later, in buildEndpoint.
     */
    private fun requireProvider(provider: ProviderSettings) {
        if (provider.apiKey.isBlank()) throw ChatException("当前模型服务尚未配置 API Key，请到设置页填写。")
        if (provider.model.isBlank()) throw ChatException("当前模型服务尚未配置模型名，请到设置页填写。")
    }

    private fun send(
        provider: ProviderSettings,
        payload: JSONObject,
        timeoutSeconds: Int,
        maxRetries: Int
    ): String {
        // Clamps the caller's value to 5–120 seconds, e.g. 200 becomes 120000 ms and 2 becomes
        // 5000 ms.
        val perCallTimeoutMillis = timeoutSeconds.coerceIn(5, 120) * 1000L
        val endpoint = buildEndpoint(provider.baseUrl)
        // volces.com 的接口显式关闭 thinking。
        if (provider.baseUrl.contains("volces.com", ignoreCase = true)) {
            // This mutates the caller's payload before it is serialized; the body is built once,
            // so every retry sends identical bytes.
            payload.put("thinking", JSONObject().put("type", "disabled"))
        }
        // The request is built once and reused, while each attempt creates a fresh Call from it,
        // because an OkHttp Call can be executed only once.
        val request = Request.Builder()
            .url(endpoint)
            .header("Authorization", "Bearer ${provider.apiKey}")
            .header("Accept", "application/json")
            .post(payload.toString().toRequestBody(JSON.toMediaType()))
            .build()

        var lastError: ChatException? = null
        // Runs maxRetries + 1 attempts; a negative maxRetries still gives exactly one attempt.
        for (attempt in 0..maxRetries.coerceAtLeast(0)) {
            try {
                val call = client.newCall(request)
                call.timeout().timeout(perCallTimeoutMillis, TimeUnit.MILLISECONDS)
                // use closes the response on every path, including the early return and the throws
                // inside.
                call.execute().use { response ->
                    val responseBody = response.body?.string().orEmpty()
                    if (response.isSuccessful) return responseBody

                    val detail = extractErrorDetail(responseBody)
                    // 401, 403, 404 and other non-retryable codes throw at once, while 429, 408
                    // and 5xx only record lastError and let the loop try again.
                    when (response.code) {
                        401, 403 -> throw ChatException(
                            "API Key 无效或没有访问权限（HTTP ${response.code}）。请检查设置中的 Key、Base URL 和模型名。" + detail
                        )

                        404 -> throw ChatException("接口或模型不存在（HTTP 404）。请检查 Base URL 和模型名。" + detail)
                        429 -> lastError = ChatException("请求过于频繁或额度不足（HTTP 429）。请稍后再试。" + detail)
                        else -> {
                            if (response.code >= 500 || response.code == 408) {
                                lastError = ChatException("接口服务暂时不可用（HTTP ${response.code}" + detail)
                            } else {
                                throw ChatException("${response.code}" + detail)
                            }
                        }
                    }
                }
            } catch (error: ChatException) {
                // Caught first, so a ChatException raised by the status branches above leaves the
                // loop at once instead of reaching the retry handlers below.
                throw error
            } catch (error: SocketTimeoutException) {
                // Timeouts, unknown hosts and other I/O failures are recorded and retried; only
                // the last one is reported once the loop ends.
                lastError = ChatException("$timeoutSeconds")
            } catch (error: UnknownHostException) {
                lastError = ChatException("")
            } catch (error: IOException) {
                lastError = ChatException(error.message.orEmpty())
            } catch (error: IllegalArgumentException) {
                throw ChatException(error.message.orEmpty())
            } catch (error: InterruptedException) {
                // Restores the interrupt flag so code further up the stack still sees the
                // cancellation.
                Thread.currentThread().interrupt()
                throw ChatException("请求已取消。")
            }

            if (attempt < maxRetries) {
                // Exponential backoff with jitter: after attempt 0 it waits 700–950 ms, after
                // attempt 1 it waits 1400–1650 ms, and no sleep follows the final attempt.
                val sleepMillis = (700L * (1L shl attempt)) + (0..250).random()
                try {
                    Thread.sleep(sleepMillis)
                } catch (error: InterruptedException) {
                    Thread.currentThread().interrupt()
                    throw ChatException("请求已取消。")
                }
            }
        }
        // Reached only when every attempt ended in a retryable failure.
        throw lastError ?: ChatException("")
    }

    /**
     * Reads choices[0].message.content from an OpenAI-style response. Blank content is an error,
     * with a distinct message when only reasoning_content came back.
     */
    private fun parseContent(responseBody: String): String {
        val root = try {
            JSONObject(responseBody)
        } catch (error: JSONException) {
            throw ChatException("接口返回的不是有效 JSON，请检查 Base URL 是否为 OpenAI 兼容接口。")
        }

        val choices = root.optJSONArray("choices") ?: throw ChatException("")
        if (choices.length() == 0) throw ChatException("")

        val message = choices.optJSONObject(0)?.optJSONObject("message")
            ?: throw ChatException("")

        val content = message.optString("content", "")
        if (content.isBlank()) {
            val reasoning = message.optString("reasoning_content", "")
            throw ChatException(
                if (reasoning.isBlank()) ""
                else "模型只返回了推理过程，没有给出正式回复。请重试，或在设置中更换模型。"
            )
        }
        return content
    }

    /**
     * Strips a surrounding Markdown code fence, then prefers a JSON array found in the text, and
     * falls back to splitting the text into entries when no usable array is found.
     */
    private fun parseCandidates(responseBody: String): List<String> {
        val content = parseContent(responseBody).trim().let { rawContent ->
            if (rawContent.startsWith("```")) {
                // Drops the whole opening fence line, including any language tag after the
                // backticks.
                val firstLineEnd = rawContent.indexOf('\n')
                val withoutOpening = if (firstLineEnd >= 0) rawContent.substring(firstLineEnd + 1) else rawContent
                val withoutClosing = if (withoutOpening.endsWith("```")) withoutOpening.dropLast(3) else withoutOpening
                withoutClosing.trim()
            } else {
                rawContent
            }
        }

        // Takes the span from the first '[' to the last ']', so prose around the array is ignored;
        // e.g. 'Here: ["a","b"] ok' yields ["a","b"].
        val arrayStart = content.indexOf('[')
        val arrayEnd = content.lastIndexOf(']')
        if (arrayStart >= 0 && arrayEnd > arrayStart) {
            try {
                val array = JSONArray(content.substring(arrayStart, arrayEnd + 1))
                // An array that leaves fewer than two usable items after cleaning also falls
                // through to the text parser.
                val parsed = (0 until array.length()).map { array.optString(it, "") }.cleanCandidates()
                if (parsed.size >= 2) return parsed
            } catch (_: JSONException) {
                // Fall back to the plain-text parser below.
            }
        }

        return content
            .split(*charArrayOf())
            .map { it.trim().removeBullet() }
            // Skip empty entries and code fence lines.
            .filter { it.isNotEmpty() && !it.startsWith("```") }
            .cleanCandidates()
    }

    /**
     * Unquotes each item, skips empty ones, removes duplicates while keeping first-seen order, and
     * stops at three distinct items; e.g. ["a", "\"a\"", "b"] becomes ["a", "b"].
     */
    private fun List<String>.cleanCandidates(): List<String> {
        val seen = LinkedHashSet<String>()
        for (item in this) {
            val cleaned = item.unquote()
            if (cleaned.isEmpty()) continue
            seen.add(cleaned)
            if (seen.size == 3) break
        }
        return seen.toList()
    }

    /**
     * A number followed directly by '.', '、', ')' or '）' is removed and the result returned at
     * once; e.g. "12) hi" becomes "hi", while "2024 year" is kept because a space follows the
     * digits.
     */
    private fun String.removeBullet(): String {
        val trimmed = trim()
        val digits = trimmed.takeWhile { it.isDigit() }
        val afterDigits = trimmed.drop(digits.length)
        if (digits.isNotEmpty() && afterDigits.firstOrNull() in listOf('.', '、', ')', '）')) {
            return afterDigits.drop(1).trimStart()
        }
        return when {
            trimmed.startsWith("- ") -> trimmed.drop(2).trimStart()
            trimmed.startsWith("* ") -> trimmed.drop(2).trimStart()
            trimmed.startsWith("") -> trimmed.substring(2).trimStart()
            else -> trimmed
        }
    }

    /**
     * Removes one pair of surrounding straight quotes, and only when both ends use the same kind;
     * "\"hi\"" becomes "hi" but "\"hi'" is left as it is.
     */
    private fun String.unquote(): String {
        val value = trim()
        return if (value.length >= 2 && (
                value.first() == '"' && value.last() == '"' ||
                    value.first() == '\'' && value.last() == '\''
                )) {
            value.substring(1, value.length - 1).trim()
        } else {
            value
        }
    }

    /**
     * Appends /chat/completions unless the URL already ends with it, ignoring case, then parses
     * the result. It runs before the retry loop, so a bad URL fails without any attempt being
     * made.
     */
    private fun buildEndpoint(baseUrl: String): HttpUrl {
        val trimmed = baseUrl.trim()
        if (trimmed.isEmpty()) throw ChatException("Base URL 为空，请到设置页填写。")

        val endpoint = if (trimmed.endsWith("/chat/completions", ignoreCase = true)) {
            trimmed
        } else {
            trimmed.trimEnd(*charArrayOf()) + "/chat/completions"
        }

        return endpoint.toHttpUrlOrNull()
            ?: throw ChatException("Base URL 无效，请填写以 http:// 或 https:// 开头的地址。")
    }

    /**
     * 从接口错误响应体中提取 message。
     * 兼容 {"error":{"message":"..."}} 与 {"error":"..."} 两种格式。
     */
    private fun extractErrorDetail(responseBody: String): String {
        // Any parse failure, or an error field of another shape, falls back to the raw body; line
        // breaks become spaces so the detail stays on one line.
        val message = try {
            val error = JSONObject(responseBody).opt("error")
            when (error) {
                is JSONObject -> error.optString("message", responseBody)
                is String -> error
                else -> responseBody
            }
        } catch (_: Exception) {
            responseBody
        }.replace("\r", " ").replace("\n", " ").trim()

        // An empty detail adds nothing to the status message it is appended to.
        if (message.isEmpty()) return ""
        // 超过 240 个字符时截断。
        val limited = if (message.length > 240) message.take(240) + "" else message
        return limited
    }
}
