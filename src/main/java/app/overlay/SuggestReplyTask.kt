/*
 * Runs one round of reply suggestions. It loads the user's own past lines off the caller's thread,
 * may capture a screenshot, resolves the saved scene preset, then passes everything to the
 * generator. Non-empty results are shown, and the status line reports how the round was paid for,
 * spending a free use where needed. A ReplyException gets an offline fallback plus a paywall
 * button. Cancellation is rethrown, and any other failure gets the offline fallback alone.
 */
package app.overlay

import app.chat.ChatMessage
import app.chat2.PersonaProfile
import app.chat2.PresetCatalog
import app.prompt.ChatBackgroundSummarizer
import app.prompt.MembershipUtil
import app.prompt.ReplyException
import app.prompt.isForeignProvider
import com.lantatro.assistant.overlay.FloatingService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SuggestReplyTask(
    private val skipVision: Boolean,
    private val service: FloatingService,
    private val history: List<ChatMessage>,
    private val generator: ChatBackgroundSummarizer,
    private val profile: PersonaProfile,
    private val persona: String,
    private val extraContext: String,
    private val draft: String,
    private val samples: List<String>,
    private val prompt: String,
    private val usesOwnKey: Boolean
) {
    suspend fun run() {
        try {
            // My own past lines are read on the IO dispatcher so the file or database work
            // stays off the caller's thread.
            val myLines = withContext(Dispatchers.IO) {
                LoadChatHistoryTask(service).run()
            }
            // Vision is skipped when the caller asks, when the last history message isn't media,
            // or when the service lacks vision; a failed capture just gives null, so text-only
            // generation still runs.
            val bubbleImage = if (skipVision || !service.lastMsgIsMedia(history) || !service.visionCapable()) {
                null
            } else {
                runCatching {
                    service.captureChatShot()
                }.getOrNull()
            }
            if (bubbleImage != null) {
                service.statusText?.setText("看到对方发的图了，正在想怎么接…")
            }
            val mood = service.currentMood
            val style = service.replyStyle()
            val settings = service.settings
            val foreign = isForeignProvider(settings)
            val curScene = settings.prefs.getString("current_scene", "").orEmpty()
            // A saved scene that no longer exists in the catalog is cleared
            val matchedPreset = if (curScene.isBlank()) {
                null
            } else {
                PresetCatalog.loadPresets(service).presets.firstOrNull { it.name == curScene }
                    ?: run {
                        settings.setCurrentScene("")
                        null
                    }
            }
            val result = generator.generateReplies(
                profile,
                history,
                persona,
                skipVision,
                mood,
                extraContext,
                draft,
                samples,
                prompt,
                myLines,
                style,
                foreign,
                bubbleImage,
                matchedPreset
            )
            // Returning here comes before the quota branch, so an empty result never consumes a
            // free use.
            if (result.replies.isEmpty()) {
                service.statusText?.setText("没拿到有效回复，点人设或换一批再试")
                return
            }
            service.showSuggestions(result, skipVision)
            // Own key beats membership; only the last branch spends a free use, and the remaining
            // count is read after spending it.
            val status = when {
                !usesOwnKey -> "我的 Key"
                MembershipUtil.isMember(service) -> "会员"
                else -> {
                    MembershipUtil.consumeFreeUse(service)
                    val left = MembershipUtil.freeUsesLeft(service)
                    // A nudge fires only when exactly 5, 3 or 1 uses remain after this round, e.g.
                    // going from 6 to 5.
                    if (left in listOf(5, 3, 1)) service.addQuotaNudge(left)
                    // A negative count shows the generic trial label instead of a number.
                    if (left >= 0) "免费剩 $left 次" else "免费体验"
                }
            }
            service.statusText?.setText("点一条直接填进输入框 · $status")
        } catch (e: ReplyException) {
            // Expired means an expiry was recorded but membership no longer holds; it outranks the
            // lifetime-license case.
            val expired = MembershipUtil.memberExpiry(service) > 0L && !MembershipUtil.isMember(service)
            // The exception's own message wins; these branches only supply a default.
            val msg = e.message ?: when {
                expired -> "会员已到期，续费后继续使用"
                MembershipUtil.hasLifetimeLicense(service) -> "免费次数用完了。你已买断，填上自己的 API Key 就能无限用"
                else -> "免费次数用完了。开通会员或买断后继续使用"
            }
            service.offlineFallback(skipVision, msg)
            when {
                expired -> service.addPaywallCta("立即续费", "open_membership")
                MembershipUtil.hasLifetimeLicense(service) -> service.addPaywallCta("去填我的 API Key", "open_model")
                else -> service.addPaywallCta("开通会员", "open_membership")
            }
        } catch (e: CancellationException) {
            throw e // a newer round replaced this one: it shows nothing
        } catch (_: Exception) {
            service.offlineFallback(skipVision, "网络不太顺，先给你几句现成的应急 · 稍后再点一次")
        }
    }
}
