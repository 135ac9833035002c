package com.lantatro.assistant.overlay

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import app.chat.AppState
import app.chat.ChatMessage
import app.chat.Side
import app.chat2.Category
import app.chat2.PhraseCatalog
import app.chat2.Preset
import app.chat2.PresetCatalog
import app.chat2.ProfileStore
import app.prompt.ChatReplies
import app.prompt.ChatSupport
import app.prompt.MembershipUtil
import com.lantatro.assistant.chat.ChatScanService
import com.lantatro.assistant.stub.StandInServer
import com.lantatro.assistant.ui.MainActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The overlay, driven through the ball and the panel against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class FloatingServiceTest {
    /**
     * Null until start, so stop uses a safe call.
     */
    private var server: StandInServer? = null
    private lateinit var service: FloatingService

    private fun start(freeQuota: Int, relay: String? = null) {
        server = StandInServer.start(freeQuota)
        System.setProperty(ChatSupport.RELAY_PROPERTY, relay ?: server!!.baseUrl())
        // Created after the property is set, so the service picks up this route.
        service = Robolectric.setupService(FloatingService::class.java)
    }

    @Before
    fun chatOnScreen() {
        // The three fields are written under the AppState.INSTANCE lock, as StartApp does.
        synchronized(AppState.INSTANCE) {
            AppState.currentPackage = "com.tencent.mm"
            AppState.currentTitle = "小美"
            AppState.currentMessages = listOf(ChatMessage("周末去爬山吗", Side.OTHER), ChatMessage("好啊几点", Side.ME),
                ChatMessage("改天吧最近忙", Side.OTHER))
        }
    }

    @After
    fun stop() {
        // isInitialized covers a test that failed before start. isRunning skips a service that a
        // test already destroyed, as ballOpensAndClosesThePanelAndALongPressClosesTheBall does.
        if (::service.isInitialized && FloatingService.isRunning) service.onDestroy()
        server?.stop()
        System.clearProperty(ChatSupport.RELAY_PROPERTY)
        // A static reference: clearing it keeps a scan service set by one test from reaching the
        // next.
        ChatScanService.instance = null
        synchronized(AppState.INSTANCE) {
            AppState.currentPackage = ""
            AppState.currentTitle = ""
            AppState.currentMessages = emptyList()
        }
    }

    /**
     * Advances the looper clock by 50 ms and runs every task due in that time, including delayed
     * ones.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Each round sleeps 20 ms of real time for background threads, then runs 50 ms of looper time.
     * After 30 s of wall time it fails, showing the current status text.
     */
    private fun await(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; status: ${service.statusText?.text}" }
            Thread.sleep(20)
            idle()
        }
    }

    private fun windows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views

    /**
     * Relies on the ball being added before the panel.
     */
    private fun ball() = windows()[0]
    private fun panel() = windows()[1]

    /**
     * A depth-first walk. Subclasses of TextView such as buttons and edit fields count as text
     * views too.
     */
    private fun texts(root: View): List<TextView> = when (root) {
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        is TextView -> listOf(root)
        else -> emptyList()
    }

    /** The text view reading exactly [part], else the first one containing it. */
    private fun find(part: String) = texts(panel()).let { all -> all.firstOrNull { it.text == part } ?: all.firstOrNull { it.text.contains(part) } }
    /**
     * Fails with the missing label if nothing matches, then idles 50 ms so the click's effects
     * land.
     */
    private fun click(part: String) { checkNotNull(find(part)) { "no view with $part" }.performClick(); idle() }
    /**
     * When statusText is null, the text is null and toString gives "null", so checks on it fail
     * instead of throwing.
     */
    private fun status() = service.statusText?.text.toString()
    /**
     * Counts reply rows by their fill buttons labelled "填入".
     */
    private fun replies() = texts(panel()).filter { it.text == "填入" }.size

    /**
     * A ball click toggles the panel: 1 window before, 2 after, as the ball test shows.
     */
    private fun openPanel() { ball().performClick(); idle() }

    @Test
    fun relayRouteShowsRepliesCountsFreeUsesAndShowsThePaywallWhenTheyRunOut() {
        start(2)
        // MainActivity fetched the quota at its start: 2 free uses, none used.
        MembershipUtil.saveQuota(service, false, 0L, 0, 2)
        openPanel()
        await("replies") { replies() > 0 && status().contains("免费剩 1 次") }
        assertTrue(find("免费还剩 1 次") != null)
        click("重新生成")
        await("second round") { status().contains("免费剩 0 次") }
        // The third request goes past the quota of 2, and the relay refuses it.
        click("重新生成")
        // The relay refuses: canned replies for "改天吧最近忙" and a button to the membership page.
        await("paywall") { texts(panel()).any { it.text == "开通会员" } }
        // The refusal falls back to the canned ChatReplies.askToMeet lines, matched to the chat's
        // last message.
        assertTrue(find(ChatReplies.askToMeet.stable[0].toString()) != null)
        click("开通会员")
        val opened = shadowOf(service).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getBooleanExtra("open_membership", false))
        // Opening the membership page closes the panel, leaving only the ball's window.
        assertEquals(1, windows().size)
    }

    @Test
    fun ownKeyGoesToTheUsersBaseUrlWithoutUsingTheQuota() {
        start(0)
        // start(0) means the relay would refuse, so replies that arrive here show the saved key
        // and full completions URL were used.
        ProfileStore(service).prefs.edit().putString("api_key", "sk-test")
            .putString("base_url", server!!.baseUrl() + "/chat/completions").putString("model", "test-model").commit()
        openPanel()
        await("replies") { replies() > 0 && status().contains("我的 Key") }
    }

    @Test
    fun networkFailureFallsBackToTheScenesAndAnotherBatchRotates() {
        start(5, relay = "http://127.0.0.1:9")
        openPanel()
        await("fallback") { status().contains("网络不太顺") }
        assertTrue(find(ChatReplies.askToMeet.stable[0].toString()) != null)
        // The second batch brings in stable[1], and the check below expects stable[0] to stay on
        // the panel as well.
        click("换一批")
        await("second batch") { find(ChatReplies.askToMeet.stable[1].toString()) != null }
        assertTrue(find(ChatReplies.askToMeet.stable[0].toString()) != null)
    }

    @Test
    fun chipsChangeTheNextRequest() {
        start(10)
        openPanel()
        await("replies") { replies() > 0 }
        // Records the request count before the click, then waits for a new request and for the
        // ready status. This ties the lastRequestBody check that follows to the round this chip
        // started.
        fun chipRound(label: String) {
            val before = server!!.requestCount()
            click(label)
            await("round after $label") { server!!.requestCount() > before && status().startsWith("点一条") }
        }
        // Refine options saved on the home screen make a new round when the panel opens again.
        service.settings.prefs.edit().putStringSet("refine_options", setOf("更口语", "更委婉")).commit()
        val before = server!!.requestCount()
        // The first click closes the open panel. openPanel opens it again, which starts a new
        // round with the saved options.
        ball().performClick()
        openPanel()
        await("round with the refine options") { server!!.requestCount() > before && status().startsWith("点一条") }
        assertTrue(server!!.lastRequestBody().contains("回复风格：更委婉、更口语"))
        // Opens the wider set of chips before the stage and gender chips are clicked.
        click("▸ 更多")
        chipRound("更幽默")
        assertTrue(server!!.lastRequestBody().contains("更幽默"))
        chipRound("暧昧中")
        // The stage chip is also saved into the active profile's persona, as is the gender chip
        // below.
        assertEquals("暧昧中", ProfileStore(service).activeProfile.persona.stage)
        assertTrue(server!!.lastRequestBody().contains("暧昧中"))
        chipRound("不确定")
        assertEquals("不确定", ProfileStore(service).activeProfile.persona.otherGender)
        assertTrue(server!!.lastRequestBody().contains("不确定"))
        // A scene from the library, then cleared again.
        val scene = PresetCatalog.loadPresets(service).presets.filterIsInstance<Preset>()
            .first { it.category !in PresetCatalog.reservedTags && it.category !in PresetCatalog.defaultAdultTags }.name
        click("＋ 场景")
        chipRound(scene)
        assertEquals(scene, ProfileStore(service).prefs.getString("current_scene", ""))
        // The body is JSON, where a slash may be written as \/. Undoing that lets a scene name
        // containing a slash match.
        assertTrue(server!!.lastRequestBody().replace("\\/", "/").contains("当前情景：$scene"))
        assertTrue(find("场景：$scene") != null)
        // Clearing the scene writes an empty current_scene back.
        chipRound("✕ 清除")
        assertEquals("", ProfileStore(service).prefs.getString("current_scene", ""))
    }

    @Test
    fun useFillsTheChatInputCopyAndSpeak() {
        start(5)
        // A second service supplies a fake screen with a single OTHER message. Setting
        // ChatScanService.instance lets the overlay read and fill through it.
        val scan = Robolectric.setupService(ChatScanService::class.java)
        val w = scan.resources.displayMetrics.widthPixels
        val h = scan.resources.displayMetrics.heightPixels
        fun node(parent: AccessibilityNodeInfo?, text: String?, r: Rect) = AccessibilityNodeInfo.obtain().also {
            it.text = text; it.setBoundsInScreen(r); it.isVisibleToUser = true; it.packageName = "com.tencent.mm"
            if (parent != null) shadowOf(parent).addChild(it)
        }
        val root = node(null, null, Rect(0, 0, w, h))
        node(root, "小美", Rect(w / 2 - 30, h / 50, w / 2 + 30, h / 16))
        node(root, "周末去爬山吗", Rect(w / 30, h * 3 / 10, w * 6 / 10, h * 35 / 100))
        val input = node(root, null, Rect(w / 30, h * 9 / 10, w - w / 30, h * 95 / 100))
        input.isEditable = true
        input.className = "android.widget.EditText"
        shadowOf(scan).setRootInActiveWindow(root)
        ChatScanService.instance = scan

        openPanel()
        await("replies") { replies() > 0 }
        // Opening the panel read the chat again through the scan service, replacing the three
        // messages put in by @Before.
        assertEquals(listOf(ChatMessage("周末去爬山吗", Side.OTHER)), AppState.currentMessages)
        val use = texts(panel()).first { it.text == "填入" }
        // The reply's text is taken from the fill button's click handler, so the check below
        // compares against exactly what that button inserts.
        val reply = (shadowOf(use).onClickListener as app.overlay.ServiceClickHandler).item.text
        click("填入")
        // The last ACTION_SET_TEXT on the input carries the reply.
        val set = shadowOf(input).performedActionsWithArgs.last { it.first == AccessibilityNodeInfo.ACTION_SET_TEXT }
        assertEquals(reply, set.second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString())
        // Filling closes the panel, leaving the ball.
        assertEquals(1, windows().size)

        openPanel()
        await("reused") { replies() > 0 }
        val clipboard = service.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Filling a reply can also leave it on the clipboard, so the clipboard is emptied first.
        // That way the check below proves the copy button wrote it.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("", ""))
        click("复制")
        assertEquals(reply, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // ShadowMediaPlayer needs media info for whatever source is set. Here every source lasts
        // 500 ms and is ready with no delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        click("🔊")
        await("playing") { status().contains("播放中") }
    }

    @Test
    fun phraseLibraryFillsAPhraseAndReturnsToTheSuggestions() {
        // A quota of 0 and an address that fails, so only the fallback replies show.
        start(0, relay = "http://127.0.0.1:9")
        openPanel()
        await("fallback") { replies() > 0 }
        click("话术库")
        val cats = PhraseCatalog.categories.filterIsInstance<Category>()
        // Opens the second category, so the catalog must hold at least two.
        click(cats[1].name)
        val phrase = cats[1].phrases[0].toString()
        // Choosing a phrase copies it to the clipboard.
        click(phrase)
        val clipboard = service.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(phrase, clipboard.primaryClip!!.getItemAt(0).text.toString())
        click("返回建议")
        assertTrue(replies() > 0)
        // Going back shows the replies again, and no longer the phrase list.
        assertTrue(find(phrase) == null)
    }

    @Test
    fun ballOpensAndClosesThePanelAndALongPressClosesTheBall() {
        start(0, relay = "http://127.0.0.1:9")
        assertTrue(FloatingService.isRunning)
        assertEquals(1, windows().size)
        // Starting the service also posts a foreground notification.
        assertTrue(shadowOf(service).lastForegroundNotification != null)
        openPanel()
        assertEquals(2, windows().size)
        // No accessibility service: the nudge leads to its settings page.
        click("读取聊天权限没开")
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(service).nextStartedActivity.action)
        click("✕")
        assertEquals(1, windows().size)
        // The long press stops the service itself. Robolectric does not run onDestroy for that, so
        // it is called next, after which the windows are gone and isRunning is false.
        ball().performLongClick()
        assertTrue(shadowOf(service).isStoppedBySelf)
        service.onDestroy()
        assertFalse(FloatingService.isRunning)
        assertTrue(windows().isEmpty())
    }

    @Test
    fun mediaMessagesAskForAScreenshotOnlyWithAVisionModel() {
        start(0)
        // Only a "[图片]" message as the last one, from the other side, counts as media. The same
        // placeholder from me, or plain text from them, does not.
        assertTrue(service.lastMsgIsMedia(listOf(ChatMessage("好啊", Side.ME), ChatMessage("[图片]", Side.OTHER))))
        assertFalse(service.lastMsgIsMedia(listOf(ChatMessage("[图片]", Side.ME))))
        assertFalse(service.lastMsgIsMedia(listOf(ChatMessage("周末去爬山吗", Side.OTHER))))
        // The relay's model reads no images, and without the accessibility service there is no capture.
        ChatScanService.instance = Robolectric.setupService(ChatScanService::class.java)
        // With the scan service present but no key, the relay's model gives false. Once a key and
        // a model name are saved, the answer is true, and it goes back to false when the scan
        // service is gone.
        assertFalse(service.visionCapable())
        ProfileStore(service).prefs.edit().putString("api_key", "sk-test").putString("model", "gpt-4o").commit()
        assertTrue(service.visionCapable())
        ChatScanService.instance = null
        assertFalse(service.visionCapable())
    }
}
