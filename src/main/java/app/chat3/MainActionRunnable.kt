/*
 * Runs one of several MainActivity actions, chosen by an integer code, so one Runnable class can
 * be posted for each. Codes 0, 4 and 8 do blocking network work and hand their results back
 * through runOnUiThread. The other codes touch the activity's views or flags directly. Codes 0 and
 * 8 both derive their endpoints from the relay chat URL and store quota through MembershipUtil.
 */
package app.chat3

import android.content.Context
import app.activation.RelayTask
import app.prompt.ChatSupport
import app.prompt.MembershipUtil
import app.prompt.ProviderProbe
import app.prompt.RemoteConfig
import com.lantatro.assistant.ui.MainActivity
import okhttp3.Request
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class MainActionRunnable(private val activity: MainActivity, private val type: Int) : Runnable {
    override fun run() {
        // Any type outside 0..9 opens the template picker.
        when (this.type) {
            0 -> {
                val applicationContext = activity.applicationContext
                // Each network step sits in its own runCatching. A failed config fetch still lets
                // the quota fetch run, and every failure is dropped without notice.
                runCatching {
                    val request = Request.Builder()
                        .url(ChatSupport.relayUrl().replace("/relay/v1/chat/completions", "/api/app_config"))
                        .method("GET", null)
                        .build()
                    RemoteConfig.client.newCall(request).execute().use { response ->
                        val body = response.body?.string() ?: ""
                        // Only a 2xx response with a non-blank body is considered. Otherwise the
                        // previously cached config stays.
                        if (response.code in 200..299 && !body.isBlank()) {
                            // Parse first so only valid JSON gets cached
                            JSONObject(body)
                            applicationContext.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                                .putString("app_config_json", body).apply()
                        }
                    }
                }
                runCatching {
                    val openConnection = URL(ChatSupport.relayUrl().replace("/relay/v1/chat/completions", "/api/free_quota")).openConnection() as HttpURLConnection
                    openConnection.connectTimeout = 6000
                    openConnection.readTimeout = 6000
                    openConnection.setRequestProperty("X-Device-Id", ChatSupport.deviceId(activity))
                    // The body is read whole as UTF-8, and disconnect runs even if reading throws.
                    val data = try { openConnection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) } } finally { openConnection.disconnect() }
                    val json = JSONObject(data)
                    val relayExpires = json.optLong("relay_expires")
                    // Missing used or limit fields are saved as -1. A missing key_unlocked becomes
                    // false, and a missing relay_expires becomes 0.
                    MembershipUtil.saveQuota(activity, json.optBoolean("key_unlocked"), relayExpires, json.optInt("used", -1), json.optInt("limit", -1))
                    // The same expiry value goes to MembershipExpiryTask on the UI thread. Code 8
                    // instead passes the whole parsed JSON to RelayTask.
                    activity.runOnUiThread(MembershipExpiryTask(activity, relayExpires))
                }
            }
            1 -> {
                activity.selectPersonaTab()
            }
            2 -> {
                activity.b.bottomNav.selectedItemId = 2131231058
            }
            3 -> {
                activity.updateOverlayButton()
            }
            4 -> {
                val apiKey = if (activity.settings.backendId == "openrouter") activity.settings.apiKey else null
                // A blank OpenRouter key counts as no key, so the probe gets null both for other
                // backends and for an empty key.
                val probeProviders = if (apiKey != null && apiKey.isBlank()) null else apiKey
                // A failed probe yields null, which is still handed to RelayTask, so the UI step
                // runs either way.
                val result = runCatching { ProviderProbe.probeProviders(probeProviders) }.getOrNull()
                activity.runOnUiThread(RelayTask(activity, 6, result))
            }
            5 -> {
                activity.initializing = false
            }
            6 -> {
                activity.updatingPresets = false
            }
            7 -> {
                activity.updateOverlayButton()
            }
            8 -> {
                // Unlike code 0, this skips the config fetch and only refreshes quota.
                runCatching {
                    val openConnection = URL(ChatSupport.relayUrl().replace("/relay/v1/chat/completions", "/api/free_quota")).openConnection() as HttpURLConnection
                    openConnection.connectTimeout = 6000
                    openConnection.readTimeout = 6000
                    openConnection.setRequestProperty("X-Device-Id", ChatSupport.deviceId(activity))
                    val data = try { openConnection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) } } finally { openConnection.disconnect() }
                    val json = JSONObject(data)
                    MembershipUtil.saveQuota(activity, json.optBoolean("key_unlocked"), json.optLong("relay_expires"), json.optInt("used", -1), json.optInt("limit", -1))
                    activity.runOnUiThread(RelayTask(activity, 7, json))
                }
            }
            9 -> {
                activity.b.focusCard.parent.requestChildFocus(activity.b.focusCard, activity.b.focusCard)
            }
            else -> {
                activity.showTemplatePicker()
            }
        }
    }
}
