package app.prompt

import android.content.Context
import app.chat.ChatMessage
import app.chat.Side
import app.chat2.PersonaProfile
import app.chat2.ProfileStore
import com.lantatro.assistant.stub.StandInServer
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The model jobs through ChatSupport.buildRequest (relay and own key), the quota refusal, the probe and speech. */
@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each use builds a new ProfileStore over the
     * application context. Prefs written by ownKey are then read by the next suggest.
     */
    private val settings get() = ProfileStore(ctx)
    private var server: StandInServer? = null
    private val profile = PersonaProfile("程序员", "相亲认识的女生", "约她出来见面", "相亲后加了微信", "真诚走心", "适中(1-2句)",
        "幽默", "", "男", "女", "暧昧期", "", "", 0)
    private val chat = listOf(ChatMessage("周末去爬山吗", Side.OTHER), ChatMessage("好啊几点", Side.ME), ChatMessage("改天吧最近忙", Side.OTHER))

    /**
     * The server is recorded before the property is set, so stop can undo both even when a later
     * step of the test fails.
     */
    private fun start(quota: Int): StandInServer = StandInServer.start(quota).also {
        server = it
        System.setProperty(ChatSupport.RELAY_PROPERTY, it.baseUrl())
    }

    @After
    fun stop() {
        // Safe call: anAnswerThatIsNotTheJsonAskedFor never calls start, so server can still be
        // null here.
        server?.stop()
        System.clearProperty(ChatSupport.RELAY_PROPERTY)
    }

    /**
     * commit writes synchronously, so the key and base URL are in place before the next
     * buildRequest reads them. The base URL is the full completions path, not a root.
     */
    private fun ownKey(baseUrl: String) = settings.prefs.edit().putString("api_key", "sk-test").putString("base_url", baseUrl).commit()

    private fun suggest(): ReplyResult = runBlocking {
        ChatSupport.buildRequest(ctx, settings, 0.85).generateReplies(profile, chat, "默认", false, "有点敷衍", "她喜欢户外", "",
            emptyList(), "约她下周", listOf("好啊几点"), "更幽默", ChatSupport.isForeignProvider(settings), null, null)
    }

    private fun usedFreeQuota(s: StandInServer): Int {
        val c = URL(s.baseUrl() + "/api/free_quota").openConnection() as HttpURLConnection
        c.setRequestProperty("X-Device-Id", ChatSupport.deviceId(ctx))
        return JSONObject(c.inputStream.use { String(it.readBytes()) }).getInt("used")
    }

    @Test
    fun repliesComeBackOnTheRelayAndOnAnOwnKey() {
        val s = start(20)
        val relay = suggest()
        assertEquals(listOf("稳", "推", "大胆"), relay.replies.map { (it as ReplyItem).strategy })
        assertTrue((relay.replies[0] as ReplyItem).text.contains("改天吧最近忙"))
        assertTrue(relay.intents.isNotEmpty() && relay.subtext.isNotBlank())
        assertTrue(s.lastRequestBody().contains("更幽默") && s.lastRequestBody().contains("她喜欢户外"))
        // One relay request costs exactly one free use.
        assertEquals(1, usedFreeQuota(s))

        ownKey(s.baseUrl() + "/v1/chat/completions")
        val own = suggest()
        assertEquals(3, own.replies.size)
        assertTrue(JSONObject(s.lastRequestBody()).getString("model") == "deepseek-reasoner")
        assertEquals("an own key does not touch the free quota", 1, usedFreeQuota(s))
    }

    @Test
    fun practiceTurnsAndTheBackgroundNote() {
        start(20)
        val client = ChatSupport.buildRequest(ctx, settings, 0.85)
        val opening = runBlocking { client.requestReply(profile, emptyList(), true) }
        assertTrue(opening.reply.isNotBlank())
        // An opening turn with an empty history carries no score (-1) and an empty coach note.
        assertEquals(-1, opening.score)
        assertEquals("", opening.coach)
        // The second turn passes the opening reply and a typed question as history, and is
        // expected to come back scored from 0 to 100 with a coach note.
        val turn = runBlocking { client.requestReply(profile, listOf(false to opening.reply, true to "那你周末一般喜欢去哪里玩呀？"), true) }
        assertTrue(turn.score in 0..100 && turn.coach.isNotBlank() && turn.reply.isNotBlank())
        val note = runBlocking { client.summarizeBackground(profile, chat) }
        assertTrue(note, note.contains("周末去爬山吗") && note.contains("改天吧最近忙"))
    }

    @Test
    fun theRelayRefusesOnceTheFreeQuotaIsUsedUp() {
        // A quota of 1 lets the first suggest through, so only the second one hits the refusal.
        start(1)
        // No api_key has been saved in this test's settings, so the relay route is the one in use.
        assertTrue(ChatSupport.isRelayRoute(settings))
        suggest()
        try {
            suggest()
            fail("the relay let a second free request through")
        } catch (e: ReplyException) {
            assertTrue(e.message!!, e.message!!.contains("免费次数已用完"))
        }
    }

    @Test
    fun anAnswerThatIsNotTheJsonAskedFor() {
        // Port 0 lets the system choose a free port, read back later through prose.address. A
        // backlog of 0 means the system default.
        val prose = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Answers every request under this path with a well-formed completion whose content is
        // plain prose instead of the JSON the client asks for.
        prose.createContext("/chat/completions") { ex ->
            val body = JSONObject().put("choices", JSONArray().put(JSONObject().put("message", JSONObject().put("content", "我觉得你可以约她喝咖啡"))))
                .toString().toByteArray()
            // The declared length must equal the byte count, or the client may read a truncated or
            // hanging body.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        prose.start()
        try {
            ownKey("http://127.0.0.1:${prose.address.port}/chat/completions")
            // Prose that cannot be parsed yields an empty reply list rather than an exception.
            // requestReply instead passes the prose through as the reply, with no score.
            assertTrue(suggest().replies.isEmpty())
            val turn = runBlocking { ChatSupport.buildRequest(ctx, settings, 0.85).requestReply(profile, emptyList(), false) }
            assertEquals("我觉得你可以约她喝咖啡", turn.reply)
            assertEquals(-1, turn.score)
        } finally {
            // stop(0) closes at once, and the finally block frees the port even when an assertion
            // fails.
            prose.stop(0)
        }
    }
}
