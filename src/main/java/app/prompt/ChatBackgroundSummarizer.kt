package app.prompt

import app.chat.ChatMessage
import app.chat.Side
import app.chat2.PersonaProfile
import app.chat2.Preset
import app.chat2.StyleClassifier
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the prompts of the three model jobs (reply suggestions, the practice counterpart and the
 * contact's background note) and parses the answers into the app's value classes.
 */
class ChatBackgroundSummarizer(private val client: LlmClient) {

    /**
     * Suggests replies to the chat: reads the other side first (psychology), then words three
     * replies with a technique, in the persona's manner and, with a scene, doing the scene's task.
     */
    suspend fun generateReplies(
        profile: PersonaProfile?,
        history: List<ChatMessage>?,
        persona: String?,
        skipVision: Boolean,
        mood: String?,
        extraContext: String?,
        draft: String?,
        samples: List<String>?,
        prompt: String?,
        myLines: List<String>?,
        style: String?,
        foreign: Boolean,
        imageBase64: String?,
        scene: Preset?,
    ): ReplyResult {
        val system = buildString {
            append("你是聊天回复参谋，帮[我]给[对方]回消息。先用心理学读懂对方，再用沟通技巧组织话术，回复站在[我]的立场，可以直接发送。\n")
            if (!persona.isNullOrBlank()) append("当前人设：").append(persona).append('\n')
            profile?.let { appendProfile(it) }
            scene?.let {
                append("【当前情景：").append(it.name).append("】用当前人设的方式去办这件事。\n")
                appendField("对方", it.persona.counterpart)
                appendField("这次的目标", it.persona.goal)
                appendField("情景背景", it.persona.background)
                appendField("情景阶段", it.persona.stage)
            }
            if (foreign) append("请全部用简体中文回答。\n")
            append("只输出一个 JSON 对象，不要代码块和解释，形如：\n")
            append("{\"subtext\":\"对方这句话背后的真实意思\",\"advice\":\"一句话策略\",")
            append("\"intents\":[\"[我]接下来可能想表达的意图，3 个，每个不超过 8 字\"],")
            append("\"replies\":[{\"strategy\":\"稳\",\"tip\":\"为什么这样回\",\"text\":\"回复原文\",\"craft\":\"用到的技巧名\"}]}\n")
            append("replies 恰好 3 条，strategy 依次为 稳、推、大胆；craft 取技巧名，例如 情绪标注、镜像复述、开放式提问、具体化赞美、给台阶、留钩子。")
        }
        val user = buildString {
            append("聊天记录（按时间从上到下，[我] 是用户本人，[对方] 是聊天对象）：\n")
            history.orEmpty().forEach { m -> lineOf(m)?.let { append(it).append('\n') } }
            if (history.isNullOrEmpty()) append("（还没有聊天记录，写开场白）\n")
            appendField("关于对方的背景", extraContext)
            appendField("对方此刻的情绪", mood)
            appendField("回复风格", style)
            appendField("我想表达的意思", prompt)
            appendField("我已经打了一半的话", draft)
            if (!samples.isNullOrEmpty()) append("上一批已经给过这些，别重复：").append(samples.joinToString(" / ")).append('\n')
            if (!myLines.isNullOrEmpty()) append("我平时说话的样子（模仿语气和用词）：").append(myLines.joinToString(" / ")).append('\n')
        }
        val image = if (skipVision) null else imageBase64
        val answer = client.send(system, if (image != null) user + "截图里是对方刚发的图，结合图片内容回复。" else user, image)
        val json = jsonObjectIn(answer) ?: return ReplyResult("", "", emptyList<String>(), emptyList<ReplyItem>())
        val intents = json.optJSONArray("intents").strings()
        val replies = mutableListOf<ReplyItem>()
        val array = json.optJSONArray("replies") ?: JSONArray()
        for (i in 0 until array.length()) {
            val item = array.opt(i)
            when {
                item is JSONObject && item.optString("text").isNotBlank() -> replies.add(ReplyItem(item.optString("strategy"),
                    item.optString("tip"), item.optString("text").trim(), item.optString("craft")))
                item is String && item.isNotBlank() -> replies.add(ReplyItem("", "", item.trim(), ""))
            }
        }
        return ReplyResult(json.optString("subtext"), json.optString("advice"), intents, replies)
    }

    /**
     * Practice: the model plays the counterpart of [profile]; when the last line is the user's it
     * also coaches that line with a 0-100 score. An empty history asks for the opening line.
     */
    suspend fun requestReply(profile: PersonaProfile?, history: List<Pair<Boolean, String>>?, foreign: Boolean): PracticeTurn {
        val turns = history.orEmpty()
        val coaching = turns.lastOrNull()?.first == true
        val system = buildString {
            append("你在陪[我]做聊天练习，你扮演[对方]，只说[对方]会说的话，像真人一样自然简短。\n")
            profile?.let {
                appendField("你（对方）是", it.counterpart)
                appendField("你的性别", it.otherGender)
                appendField("背景", it.background)
                appendField("关系阶段", it.stage)
                appendField("[我]的目标", it.goal)
                appendField("[我]的身份", it.myRole)
            }
            append("[我]说得好你就回暖，说得烂你就冷淡、敷衍甚至不耐烦，不要配合得太完美。\n")
            if (coaching) append("另外以恋爱沟通教练的身份点评[我]最后一句：哪里好、哪里差、怎么改，一两句话，并给 0-100 的分。\n")
            if (foreign) append("请全部用简体中文回答。\n")
            append("只输出一个 JSON 对象，不要代码块：{\"reply\":\"[对方]的回复\",\"coach\":\"点评\",\"score\":分数}")
            if (!coaching) append("，这一轮没有要点评的，coach 为空字符串，score 为 -1")
        }
        val user = if (turns.isEmpty()) "还没开始聊，请你以[对方]的身份先开口。" else turns.joinToString("\n") {
            (if (it.first) "[我]：" else "[对方]：") + it.second
        }
        val answer = client.send(system, user, null)
        val json = jsonObjectIn(answer) ?: return PracticeTurn(stripFence(answer), -1, "")
        val reply = json.optString("reply").trim()
        if (!coaching) return PracticeTurn(reply, -1, "")
        return PracticeTurn(reply, json.optInt("score", -1).coerceIn(-1, 100), json.optString("coach").trim())
    }

    /**
     * Writes the contact's background note from the stored chat: the relationship, what ta likes
     * and avoids, and where things stand. Returns "" when nothing useful comes back.
     */
    suspend fun summarizeBackground(profile: PersonaProfile?, messages: List<*>?): String {
        val lines = messages.orEmpty().mapNotNull { lineOf(it) }.takeLast(200)
        if (lines.isEmpty()) return ""
        val system = buildString {
            append("你是聊天分析助手。根据[我]和[对方]的聊天记录，写一段给[我]看的对方背景备注，纯文本，不超过 150 字，分三行：\n")
            append("关系：我们是什么关系、怎么认识的\n喜好与雷区：ta 喜欢什么、忌讳什么\n进展：现在聊到哪一步了\n")
            append("记录里看不出来的就写「不详」，不要编造。")
            profile?.let { appendField("\n[我]的身份", it.myRole) }
        }
        val answer = client.send(system, "聊天记录：\n" + lines.joinToString("\n"), null)
        return stripFence(answer)
    }

    private fun StringBuilder.appendProfile(p: PersonaProfile) {
        appendField("我的身份", p.myRole)
        appendField("我的性别", p.myGender)
        appendField("我的性格", p.personality)
        appendField("语气", p.tone)
        appendField("回复长度", p.length)
        appendField("我说话的例子", p.examples)
        appendField("我的小习惯", p.quirks)
        appendField("我的反应方式", p.reactions)
        appendField("对方是", p.counterpart)
        appendField("对方性别", p.otherGender)
        appendField("关系阶段", p.stage)
        appendField("我的目标", p.goal)
        appendField("背景", p.background)
        appendField("打法", p.tactic)
        appendField("参考的书", p.book)
        val playbook = StyleClassifier.classify(p)
        append("【打法：").append(playbook.name).append("】\n心理学：").append(playbook.psychology)
            .append("\n技巧：").append(playbook.skills).append("\n公式：").append(playbook.formula).append('\n')
    }

    private fun StringBuilder.appendField(label: String, value: String?) {
        if (!value.isNullOrBlank()) append(label).append("：").append(value.trim()).append('\n')
    }

    private fun lineOf(item: Any?): String? = when (item) {
        is ChatMessage -> (if (item.side == Side.ME) "[我] " else "[对方] ") + item.text
        is Pair<*, *> -> (if (item.first == true) "[我] " else "[对方] ") + item.second
        else -> null
    }

    private fun stripFence(text: String): String {
        val t = text.trim()
        if (!t.startsWith("```")) return t
        return t.substringAfter('\n', "").removeSuffix("```").trim()
    }

    private fun jsonObjectIn(text: String): JSONObject? {
        val t = stripFence(text)
        val start = t.indexOf('{')
        val end = t.lastIndexOf('}')
        if (start < 0 || end <= start) return null
        return runCatching { JSONObject(t.substring(start, end + 1)) }.getOrNull()
    }

    private fun JSONArray?.strings(): List<String> =
        if (this == null) emptyList() else (0 until length()).map { optString(it).trim() }.filter { it.isNotEmpty() }
}
