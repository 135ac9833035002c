/*
 * Drives ChatClient's candidate generation and connection test against a StandInServer that holds
 * 20 free uses. JUnit makes a new instance for each test, so each test gets its own server, and
 * @After stops it. provider wraps a base URL and key in ProviderSettings, so each case changes
 * only the URL path or the key.
 */
package com.lantatro.assistant

import com.lantatro.assistant.stub.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** ChatClient's candidates and connection test against an OpenAI-style server (the stand-in). */
class ChatClientTest {
    private val server = StandInServer.start(20)

    @After
    fun stop() = server.stop()

    private fun provider(baseUrl: String, key: String = "sk-test") = ProviderSettings("custom", "自定义", baseUrl, "deepseek-chat", key)

    @Test
    fun candidatesAndConnectionTest() {
        // maxRetries = 0 makes a failure surface at once. Every candidate is expected to echo the
        // transcript's last line.
        val candidates = ChatClient.generateCandidates(provider(server.baseUrl() + "/v1"), "[对方] 周末去爬山吗\n[我] 好啊几点\n[对方] 改天吧最近忙",
            Styles.get(null), maxRetries = 0)
        assertEquals(3, candidates.size)
        assertTrue(candidates.all { it.contains("改天吧最近忙") })
        ChatClient.testConnection(provider(server.baseUrl()))
    }

    @Test
    fun connectionTestErrors() {
        // A blank key must fail with a message naming the API Key. An unknown path must fail with
        // a message carrying the server's 404.
        for ((settings, expected) in listOf(provider(server.baseUrl(), key = " ") to "API Key", provider(server.baseUrl() + "/nothing") to "404")) {
            try {
                ChatClient.testConnection(settings)
                fail("no error for $settings")
            } catch (e: ChatException) {
                assertTrue(e.message!!, e.message!!.contains(expected))
            }
        }
    }
}
