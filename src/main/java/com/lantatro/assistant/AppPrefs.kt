/*
 * Stores the assistant's settings in one private SharedPreferences file: the active provider, each
 * provider's URL, model and API key, the default reply style, panel opacity and custom styles.
 * Provider reads start from a preset, and stored non-blank values override it. API keys go through
 * SecretStore on write and on read. Reply styles are Styles.all followed by custom styles kept as
 * a JSON array. Getters fall back to a preset or default value, and writes use apply, so they are
 * asynchronous.
 */
package com.lantatro.assistant

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

object AppPrefs {
    private const val FILE = "chat_reply_assistant"
    private const val KEY_ACTIVE_PROVIDER = "active_provider"
    private const val KEY_DEFAULT_STYLE = "default_style"
    private const val KEY_PANEL_ALPHA = "panel_alpha"
    private const val KEY_CUSTOM_STYLES = "custom_styles"

    private fun sp(context: Context): SharedPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    val PRESETS: List<ProviderPreset> = listOf(
        ProviderPreset("deepseek", "DeepSeek", "https://api.deepseek.com/v1", "deepseek-chat"),
        ProviderPreset("kimi", "Moonshot Kimi", "https://api.moonshot.cn/v1", "moonshot-v1-8k"),
        ProviderPreset("ark", "火山方舟", "https://ark.cn-beijing.volces.com/api/v3", "doubao-seed-2-1-lite-260915"),
    )
    const val DEEPSEEK = "deepseek"
    const val KIMI = "kimi"
    const val ARK = "ark"

    private const val BUILT_IN_ARK_API_KEY =
        "YOUR_ARK_API_KEY"

    /**
     * An unknown key falls back to the first preset. getProvider then still reads prefs under that
     * key but takes its defaults and display name from the first preset.
     */
    fun presetOf(key: String): ProviderPreset =
        PRESETS.firstOrNull { it.key == key } ?: PRESETS.first()

    fun getActiveProvider(context: Context): String {
        val value = sp(context).getString(KEY_ACTIVE_PROVIDER, ARK) ?: ARK
        // A stored key that is not in PRESETS is ignored and ARK is returned, because
        // setActiveProvider saves any key without checking it.
        return if (PRESETS.any { it.key == value }) value else ARK
    }

    fun setActiveProvider(context: Context, key: String) {
        sp(context).edit().putString(KEY_ACTIVE_PROVIDER, key).apply()
    }

    fun getProvider(context: Context, key: String): ProviderSettings {
        val preset = presetOf(key)
        val p = sp(context)
        // A stored blank string counts as unset, so saving a blank URL brings back the preset
        // value. The model below works the same way.
        val baseUrl = p.getString("provider_${key}_base_url", preset.baseUrl)
            ?.takeIf { it.isNotBlank() } ?: preset.baseUrl
        val model = p.getString("provider_${key}_model", preset.model)
            ?.takeIf { it.isNotBlank() } ?: preset.model
        val encKey = p.getString("provider_${key}_api_key", "") ?: ""
        val fallback = if (key == ARK) BUILT_IN_ARK_API_KEY else ""
        // Only ARK has a built-in fallback key. Other providers with no stored key get an empty
        // string, as does a stored value for which decrypt returns null.
        val apiKey = if (encKey.isNotBlank()) {
            SecretStore.decrypt(encKey).orEmpty()
        } else {
            fallback
        }
        return ProviderSettings(key, preset.displayName, baseUrl, model, apiKey)
    }

    fun saveProvider(context: Context, key: String, baseUrl: String, model: String, apiKey: String? = null) {
        val editor = sp(context).edit()
            .putString("provider_${key}_base_url", baseUrl.trim())
            .putString("provider_${key}_model", model.trim())
        // A null apiKey leaves the stored key as it is, a blank one deletes it, and any other
        // value is trimmed and saved encrypted.
        if (apiKey != null) {
            if (apiKey.isBlank()) editor.remove("provider_${key}_api_key")
            else editor.putString("provider_${key}_api_key", SecretStore.encrypt(apiKey.trim()))
        }
        editor.apply()
    }

    fun getDefaultStyle(context: Context): String {
        val value = sp(context).getString(KEY_DEFAULT_STYLE, "humorous") ?: "humorous"
        // Falls back to "humorous" when the stored key matches no built-in or custom style, for
        // example after that custom style is removed.
        return if (getReplyStyles(context).any { it.key == value }) value else "humorous"
    }

    fun setDefaultStyle(context: Context, key: String) {
        sp(context).edit().putString(KEY_DEFAULT_STYLE, key).apply()
    }

    fun getPanelAlpha(context: Context): Int {
        // Clamped to 40..100 on both read and write, so a stored 10 reads back as 40.
        return sp(context).getInt(KEY_PANEL_ALPHA, 100).coerceIn(40, 100)
    }

    fun setPanelAlpha(context: Context, value: Int) {
        sp(context).edit().putInt(KEY_PANEL_ALPHA, value.coerceIn(40, 100)).apply()
    }

    fun getReplyStyles(context: Context): List<ReplyStyle> {
        return Styles.all + getCustomStyles(context)
    }

    fun getStyle(context: Context, key: String?): ReplyStyle {
        return getReplyStyles(context).firstOrNull { it.key == key } ?: Styles.all.first()
    }

    fun getCustomStyles(context: Context): List<ReplyStyle> {
        val raw = sp(context).getString(KEY_CUSTOM_STYLES, "").orEmpty()
        if (raw.isBlank()) return emptyList()
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { i ->
                val obj = arr.optJSONObject(i) ?: return@mapNotNull null
                val key = obj.optString("key")
                val name = obj.optString("name")
                val prompt = obj.optString("prompt")
                // Entries that are not objects, or that lack any of the three fields, are dropped.
                // If the JSON as a whole cannot be parsed, the result is an empty list.
                if (key.isBlank() || name.isBlank() || prompt.isBlank()) null
                else ReplyStyle(key, name, prompt)
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun saveCustomStyles(context: Context, styles: List<ReplyStyle>) {
        val arr = JSONArray()
        styles.forEach { style ->
            arr.put(
                JSONObject()
                    .put("key", style.key)
                    .put("name", style.displayName)
                    .put("prompt", style.systemPrompt)
            )
        }
        sp(context).edit().putString(KEY_CUSTOM_STYLES, arr.toString()).apply()
    }
}
