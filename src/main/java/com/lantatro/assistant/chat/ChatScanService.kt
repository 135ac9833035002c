package com.lantatro.assistant.chat

import android.accessibilityservice.AccessibilityService
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import app.chat.AppState
import app.chat.ChatMessage
import app.chat.ConversationStore
import app.chat.Side
import java.util.ArrayDeque
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ChatScanService : AccessibilityService() {

    /** 最近一次读屏的诊断信息（说明为什么没读到对方消息）。 */
    var lastReadStats: String = ""
        private set

    override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // 按需主动读取，不处理事件。
    }

    /**
     * Reads the chat on screen into AppState (package, title, messages; cleared when no chat is
     * read) and appends it to the stored conversation of that contact. Returns the messages read.
     */
    fun syncChat(): List<ChatMessage> {
        var title = ""
        val msgs = ArrayList<ChatMessage>()
        readChatContext()?.lineSequence()?.forEach { l ->
            when {
                l.startsWith("对方昵称：") -> title = l.removePrefix("对方昵称：").trim()
                l.startsWith("[我] ") -> msgs += ChatMessage(l.removePrefix("[我] "), Side.ME)
                l.startsWith("[对方] ") -> msgs += ChatMessage(l.removePrefix("[对方] "), Side.OTHER)
            }
        }
        val pkg = if (msgs.isEmpty()) "" else currentChatPackage()
        synchronized(AppState.INSTANCE) {
            AppState.currentPackage = pkg
            AppState.currentTitle = title
            AppState.currentMessages = msgs
        }
        // A chat without a contact name is not stored: its file could not be found again.
        if (title.isNotBlank() && msgs.isNotEmpty()) {
            try {
                ConversationStore(this).saveMessages(pkg, title, msgs)
            } catch (_: Exception) {
            }
        }
        return msgs
    }

    override fun onInterrupt() {}

    override fun onUnbind(intent: Intent?): Boolean {
        // Clear only when this instance is the registered one, so an older instance's teardown
        // never wipes a newer connection.
        if (instance === this) instance = null
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        super.onDestroy()
    }

    fun readChatContext(): String? {
        val metrics = resources.displayMetrics
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        if (screenWidth <= 0 || screenHeight <= 0) {
            lastReadStats = "屏幕尺寸异常"
            return null
        }
        val roots = chatRoots()
        if (roots.isEmpty()) {
            lastReadStats = "未找到聊天窗口节点"
            return null
        }
        var lastStats = ""
        for (root in roots) {
            val result = readFromRoot(root, screenWidth, screenHeight)
            if (result != null) return result
            // readFromRoot overwrites lastReadStats, so the last root's stats are saved here for
            // the summary.
            lastStats = lastReadStats
        }
        lastReadStats = "窗口 ${roots.size}；$lastStats"
        return null
    }

    private fun readFromRoot(root: AccessibilityNodeInfo, screenWidth: Int, screenHeight: Int): String? {
        val inputTop = findInputTop(root, screenHeight)
        // 消息区范围：避开顶部状态栏/标题栏与底部输入栏。
        val top = (screenHeight * 0.08f).toInt()
        // With a 2400px screen and no input bar, the message band is 192..2088. With an input top
        // at 2200 it is 192..min(2200, 2208) = 2200.
        val bottom = if (inputTop > 0) minOf(inputTop, (screenHeight * 0.92f).toInt()) else (screenHeight * 0.87f).toInt()
        val lines = ArrayList<ChatLine>()
        val queue = ArrayDeque<AccessibilityNodeInfo>()
        queue.add(root)
        var visited = 0
        var textNodes = 0
        var accepted = 0

        // 顺带从屏幕顶部找对方昵称：聊天窗口标题在最上方中央的那行文字。
        var peerName: String? = null
        var peerNameBest = Int.MAX_VALUE
        val titleBottom = (screenHeight * 0.14f).toInt()

        // The 8000-node cap bounds the walk on very large trees. Nodes past it are never read.
        while (queue.isNotEmpty() && visited < 8000) {
            val node = queue.removeFirst()
            visited++
            var raw = node.text?.toString()?.trim().orEmpty()
            // Fall back to contentDescription when a node has no text.
            if (raw.isEmpty()) raw = node.contentDescription?.toString()?.trim().orEmpty()
            // 跳过输入框本身（避免把正在输入的草稿当成对方消息）。
            if (raw.isNotEmpty() && !node.isEditable) {
                textNodes++
                val bounds = Rect()
                node.getBoundsInScreen(bounds)
                // 标题候选：位于顶部、非时间/日期/界面噪音、非群名、含非数字（可能是昵称）。
                if (bounds.top >= 0 && bounds.bottom in 1..titleBottom &&
                    raw.length in 1..20 &&
                    !TIME_PATTERN.containsMatchIn(raw) &&
                    !DATE_PATTERN.matches(raw) &&
                    raw !in TITLE_NOISE &&
                    !raw.endsWith("群") &&
                    raw.any { !it.isDigit() }
                ) {
                    // Lower scores win: distance of the centre from screen centre plus the top. On
                    // a 1080px screen, a centred title at top 60 scores 60, beating one 200px
                    // off-centre at top 40, which scores 240.
                    val score = kotlin.math.abs((bounds.left + bounds.right) / 2 - screenWidth / 2) + bounds.top
                    if (score < peerNameBest) {
                        peerNameBest = score
                        peerName = raw
                    }
                }

                // 居中的系统提示（撤回/入群等）不算聊天消息。
                if (bounds.width() > 0 && bounds.height() > 0 &&
                    bounds.top >= top && bounds.bottom <= bottom &&
                    isMessageText(raw) && !isCenteredNotice(bounds, screenWidth)
                ) {
                    accepted++
                    lines += ChatLine(raw.normalize(), bounds.top, bounds.left, bounds.right)
                }
            }
            for (index in 0 until node.childCount) {
                node.getChild(index)?.let(queue::add)
            }
        }

        lastReadStats = "节点 $visited，文本 $textNodes，命中 $accepted"
        if (lines.isEmpty()) return null
        lines.sortWith(compareBy<ChatLine> { it.top }.thenBy { it.left })

        // 去重：与上一条文字相同且位置相近的视为重复；最多保留 60 条。
        val unique = mutableListOf<ChatLine>()
        for (line in lines) {
            val last = unique.lastOrNull()
            // Compares only with the previously kept line, so duplicates are dropped only when
            // adjacent in sort order and within 6px vertically.
            if (last != null && last.text == line.text && kotlin.math.abs(last.top - line.top) <= 6) continue
            // After 60 lines are kept, lower lines are dropped, so takeLast(12) picks from the
            // first 60 in screen order.
            if (unique.size < 60) unique += line
        }
        val recent = unique.takeLast(12)
        lastReadStats = "节点 $visited，文本 $textNodes，命中 $accepted，消息 ${unique.size}" +
            if (peerName != null) "，昵称 $peerName" else ""
        // 最近 12 条里没有对方消息时不返回内容。
        if (recent.none { it.speaker(screenWidth) == "对方" }) {
            lastReadStats += "，未识别到对方消息"
            return null
        }
        val body = recent
            .joinToString("\n") { line -> "[${line.speaker(screenWidth)}] ${line.text}" }
        // 有昵称时作为首行加入上下文。
        return if (peerName.isNullOrBlank()) body else "对方昵称：$peerName\n$body"
    }

    /**
     * 截取当前屏幕画面。
     *
     * 使用无障碍自带的 takeScreenshot（API 30+）。
     * 截图失败、系统不支持或超时都返回 null。
     */
    fun captureScreen(timeoutMs: Long = 3000): Bitmap? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        val latch = CountDownLatch(1)
        var result: Bitmap? = null
        // The callback runs on the main looper. Called from the main thread, the await blocks the
        // looper that must run both posts, so it waits the full timeout and returns null.
        val executor = Executor { task -> Handler(Looper.getMainLooper()).post(task) }
        val callback = object : TakeScreenshotCallback {
            override fun onSuccess(screenshot: ScreenshotResult) {
                val buffer = screenshot.hardwareBuffer
                try {
                    // 硬件位图复制为软件位图。
                    result = try {
                        Bitmap.wrapHardwareBuffer(buffer, screenshot.colorSpace)
                            ?.copy(Bitmap.Config.ARGB_8888, false)
                    } catch (e: Exception) {
                        null
                    }
                } finally {
                    // close() 抛异常时忽略。
                    try { buffer.close() } catch (_: Exception) {}
                }
                latch.countDown()
            }

            override fun onFailure(errorCode: Int) {
                latch.countDown()
            }
        }
        return try {
            Handler(Looper.getMainLooper()).post {
                try {
                    takeScreenshot(Display.DEFAULT_DISPLAY, executor, callback)
                } catch (e: Exception) {
                    latch.countDown()
                }
            }
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
            // On timeout this is still null unless onSuccess already assigned it.
            result
        } catch (e: Exception) {
            null
        }
    }

    fun insertText(text: String): Boolean {
        // The clipboard is filled first so the ACTION_PASTE fallback below has the text to paste.
        copyToClipboard(text)
        val root = chatRoot() ?: return false
        val editable = findEditableNode(root) ?: return false
        return try {
            editable.performAction(AccessibilityNodeInfo.ACTION_FOCUS)
            val arguments = Bundle().apply {
                putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text)
            }
            // SET_TEXT replaces the field content. PASTE is tried only when SET_TEXT reports
            // failure.
            editable.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments) ||
                editable.performAction(AccessibilityNodeInfo.ACTION_PASTE)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Returns "" when no chat root exists or reading it throws.
     */
    fun currentChatPackage(): String = try {
        chatRoot()?.packageName?.toString().orEmpty()
    } catch (_: Exception) {
        ""
    }

    private fun chatRoots(): List<AccessibilityNodeInfo> {
        val result = mutableListOf<AccessibilityNodeInfo>()
        // 优先使用当前活动窗口。
        rootInActiveWindow?.let { root ->
            if (root.packageName?.toString() != packageName) result += root
        }
        val windowList = try { windows } catch (_: Exception) { null } ?: return result
        val focused = mutableListOf<AccessibilityNodeInfo>()
        val active = mutableListOf<AccessibilityNodeInfo>()
        val others = mutableListOf<AccessibilityNodeInfo>()
        for (windowInfo in windowList) {
            val root = try { windowInfo.root } catch (_: Exception) { null } ?: continue
            val pkg = root.packageName?.toString().orEmpty()
            if (pkg.isBlank() || pkg == packageName) continue
            // Skips the active-window root already added above.
            if (result.any { it == root }) continue
            // Windows that are not focused, not active and not application type are dropped.
            when {
                windowInfo.isFocused -> focused += root
                windowInfo.isActive -> active += root
                windowInfo.type == AccessibilityWindowInfo.TYPE_APPLICATION -> others += root
            }
        }
        // Order: active window root, then focused, active, other application windows. chatRoot()
        // takes the first.
        result += focused
        result += active
        result += others
        return result
    }

    private fun chatRoot(): AccessibilityNodeInfo? = chatRoots().firstOrNull()

    private fun findInputTop(root: AccessibilityNodeInfo, screenHeight: Int): Int {
        val editable = mutableListOf<AccessibilityNodeInfo>()
        collectEditable(root, editable)
        // Only editables whose top lies below 35% of the screen height count. The lowest top wins,
        // and 0 means no input bar was found.
        return editable
            .mapNotNull { node ->
                val rect = Rect()
                node.getBoundsInScreen(rect)
                rect
            }
            .filter { it.height() > 0 && it.top > screenHeight * 0.35f }
            .maxOfOrNull { it.top }
            ?: 0
    }

    private fun findEditableNode(root: AccessibilityNodeInfo): AccessibilityNodeInfo? {
        val focused = try {
            root.findFocus(AccessibilityNodeInfo.FOCUS_INPUT)
        } catch (_: Exception) {
            null
        }
        // A visible, editable focused node is preferred over scanning.
        if (focused?.isEditable == true && focused.isVisibleToUser) return focused

        val editable = mutableListOf<AccessibilityNodeInfo>()
        collectEditable(root, editable)
        // Otherwise the editable with the largest top, i.e. lowest on screen, is chosen.
        return editable.maxByOrNull { node ->
            val rect = Rect()
            node.getBoundsInScreen(rect)
            rect.top
        }
    }

    private fun collectEditable(root: AccessibilityNodeInfo, out: MutableList<AccessibilityNodeInfo>) {
        val queue = ArrayDeque<AccessibilityNodeInfo>()
        queue.add(root)
        var visited = 0
        while (queue.isNotEmpty() && visited < 4000) {
            val node = queue.removeFirst()
            visited++
            val className = node.className?.toString().orEmpty()
            // Password fields are never collected.
            if (node.isVisibleToUser && (className.contains("EditText") || node.isEditable) && !node.isPassword) {
                out += node
            }
            for (index in 0 until node.childCount) {
                node.getChild(index)?.let(queue::add)
            }
        }
    }

    private fun copyToClipboard(text: String) {
        try {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("候选回复", text))
        } catch (_: Exception) {
        }
    }

    /** 居中且较窄的文本块 = 系统提示（撤回/入群/不在线…），不是聊天消息气泡。 */
    private fun isCenteredNotice(rect: Rect, screenWidth: Int): Boolean {
        // Blocks at least 70% of the screen wide are never notices. On 1080px, a block from 340 to
        // 740 has gaps 340/340, both over 108 and differing by less than 129.6, so it is a notice.
        if (rect.width() >= screenWidth * 0.7f) return false
        val leftGap = rect.left
        val rightGap = screenWidth - rect.right
        return leftGap > screenWidth * 0.1f && rightGap > screenWidth * 0.1f &&
            kotlin.math.abs(leftGap - rightGap) < screenWidth * 0.12f
    }

    private fun isMessageText(raw: String): Boolean {
        val text = raw.trim()
        if (text.isEmpty() || text.length > 300) return false
        if (text in SKIP_TEXTS) return false
        if (TIME_PATTERN.matches(text) || DATE_PATTERN.matches(text)) return false
        // Strings of up to three digits only are not messages.
        if (text.length <= 3 && text.all { it.isDigit() }) return false
        return true
    }

    private fun String.normalize(): String = replace('\r', ' ').replace('\n', ' ').trim()

    private data class ChatLine(val text: String, val top: Int, val left: Int, val right: Int) {
        fun speaker(screenWidth: Int): String {
            // 按气泡左右留白判断归属：两侧留白几乎相同时看气泡中心位置；
            // 右侧留白更大 = 靠左 = 对方；否则靠右 = 我。
            val leftGap = left
            val rightGap = screenWidth - right
            return when {
                // Gaps within 2% of the width count as equal (21.6px on 1080). Then a centre
                // beyond 56% (604.8px) means "我".
                kotlin.math.abs(leftGap - rightGap) <= screenWidth * 0.02f -> {
                    // 居中或铺满：看气泡主体偏向
                    if ((left + right) / 2 > screenWidth * 0.56f) "我" else "对方"
                }
                // Equal gaps outside the tolerance band also go to "对方".
                rightGap >= leftGap -> "对方"
                else -> "我"
            }
        }
    }

    companion object {
        @Volatile
        @JvmField var instance: ChatScanService? = null

        /**
         * Accepts either an ASCII or a full-width colon.
         */
        private val TIME_PATTERN = Regex("^\\d{1,2}[:：]\\d{2}$")
        private val DATE_PATTERN = Regex("^(昨天|前天|今天|星期[一二三四五六日天]|周[一二三四五六日天])(\\s.*)?$")
        private val SKIP_TEXTS = setOf(
            "微信", "WeChat", "QQ",
            "聊天信息", "返回", "发送", "表情", "语音", "按住 说话", "按住说话",
            "更多", "通讯录", "发现", "我", "朋友圈", "扫一扫", "搜索", "取消", "完成",
            "确定", "消息", "联系人", "空间", "动态", "频道", "相册", "拍摄", "输入", "聊天",
            "以下为新消息", "对方正在输入...", "对方正在输入…", "正在输入...", "正在输入…",
            "消息已发出，但被对方拒收了", "你已添加了对方，现在可以开始聊天了",
            "+", "•"
        )
        // 标题候选里要排除的界面文字。
        private val TITLE_NOISE = SKIP_TEXTS + setOf("群聊", "折叠的群聊", "视频通话", "语音通话", "...", "···", "›")
    }
}
