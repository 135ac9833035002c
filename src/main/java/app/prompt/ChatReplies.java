/*
 * Supplies a fixed catalogue of suggested chat replies, one Scene constant per conversational
 * situation, plus a small case-insensitive keyword test. Each Scene is built once, during class
 * initialization, from two hint strings followed by five groups of exactly three replies, so code
 * that picks a group by position finds the same shape in all nine scenes. The class is abstract
 * and has only static members, so callers read the constants and call the helper without an
 * instance. The helper shares no state with the scenes.
 */
package app.prompt;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * The constants below are final and built eagerly when the class loads. Reordering groups in a
 * single scene would change what each position means for that scene alone.
 */
public abstract class ChatReplies {
    /**
     * Every scene passes two hint strings first and then five CollectionsKt.listOf groups of three
     * replies each. The position of each group is its only label, so keep the same group order in
     * every scene when adding or reordering.
     */
    public static final Scene firstContact = new Scene(
            "还没聊过，第一句最忌群发感，得有个记忆点。",
            "别上来查户口，找个由头或夸个具体的点，更好接。",
            CollectionsKt.listOf("嗨，刚加上你，冒昧打个招呼～", "你好呀，终于加上了，之前就想认识你了", "嗨，主动来跟你聊两句，别嫌我唐突哈"),
            CollectionsKt.listOf("看你朋友圈感觉挺有意思，忍不住来搭个话", "感觉咱俩应该聊得来，来正式认识一下呀", "刚加你就想聊了，你平时下班都爱忙啥呀"),
            CollectionsKt.listOf("第一句想了半天，怕太普通配不上你哈哈", "加你之前还犹豫了下，怕你嫌我太主动～", "本来想装矜持的，结果没忍住还是先找你了"),
            CollectionsKt.listOf("看你还挺有意思的，破例主动来跟你聊两句", "感觉你人不错，就想来认识一下呀", "难得主动一次，你可得好好接着聊哈"),
            CollectionsKt.listOf("第一次主动加人聊天，你可别让我失望哦", "我可是很少主动的，你就偷着乐吧～", "别以为我随便找人聊，是你有点特别")
    );

    /**
     * Covers a proposal to meet that was put off. The hints read this as wavering rather than
     * refusal and advise giving an easy, concrete reason to say yes.
     */
    public static final Scene askToMeet = new Scene(
            "多半不是彻底拒绝，是没到非见不可的份上、在观望。",
            "别追问为啥，降低门槛给个轻松具体的由头，让 ta 好答应。",
            CollectionsKt.listOf("那你先忙，等你有空咱再约～", "行，不急，你什么时候方便说一声就成", "好嘞那改天，你这周哪天顺路咱一起坐坐"),
            CollectionsKt.listOf("那不约那么正式，就近喝杯咖啡半小时，你挑时间", "刚好我也顺路，哪天你下班我去接你吃个饭呗", "要不周末？就当放松一下，地方你来定"),
            CollectionsKt.listOf("再拖我可要以为你在躲我啦哈哈", "你要老这么忙，我就只能天天来烦你了哦", "行吧，那先记你欠我一顿，改天连本带利"),
            CollectionsKt.listOf("那不用特意安排，顺路一起吃个饭就行呀", "要不周末？我知道家好吃的，带你去尝尝", "你定时间，我配合，别让我等太久哦"),
            CollectionsKt.listOf("再忙也得吃饭吧，别拿忙当借口糊弄我哦", "你要一直放我鸽子，我可就找别人啦", "哼，约你一次这么难，架子还挺大")
    );

    /**
     * Covers short, offhand answers. The replies try to lift the mood rather than press for what
     * is wrong.
     */
    public static final Scene coldReply = new Scene(
            "回得敷衍，可能真忙，也可能兴致不高，别硬顶。",
            "别追着问『怎么了』，换个轻松有趣的话头把气氛盘活。",
            CollectionsKt.listOf("看你像在忙，那我先不打扰你啦", "感觉你有点累？先歇会儿，回头再聊", "好～那你先忙，我不吵你"),
            CollectionsKt.listOf("感觉你今天话不多呀，是不是遇上烦心事了", "换个话题，说个开心的——今天有啥好玩的没", "别嗯嗯啊啊的呀，陪我唠两句嘛"),
            CollectionsKt.listOf("就这么敷衍我？我可要伤心了哦", "再冷淡我可真要走了啊，你舍得吗", "行，你狠，那我等你想我了再回我"),
            CollectionsKt.listOf("怎么啦，惜字如金，是不是累着了", "别光嗯嗯的呀，多说两句会怎样嘛", "换个话题——今天有啥开心的事没"),
            CollectionsKt.listOf("这么冷淡，是不想理我了？那我走咯", "再敷衍我可要生气了哦，哄不哄", "就这态度？看来我得晾晾你了")
    );

    /**
     * Covers the other person opening the topic. The hints advise answering and then handing a
     * question back.
     */
    public static final Scene initiatedChat = new Scene(
            "ta 主动找话题，其实是想跟你多聊会儿。",
            "别只回答，答完顺手抛个问题回去，把球踢回给 ta。",
            CollectionsKt.listOf("刚忙完正想歇会儿，你呢？", "在呀，正好有点无聊，你找我啥事～", "老样子，你今天过得咋样"),
            CollectionsKt.listOf("在想等下吃啥，要不你帮我决定，顺便约你", "正发呆呢，你一问我就有精神了，你在干嘛", "刚还念叨你呢就收到消息，有点默契哦"),
            CollectionsKt.listOf("在想你呀，怎么，被我说中脸红没", "干嘛不重要，重要的是你想我了对吧", "你再这么关心我，我可要当真了哦"),
            CollectionsKt.listOf("刚忙完，你倒是会挑时间找我，说吧啥事", "在呢，被你一问还挺开心，你干嘛呢", "正无聊你就来了，是不是想我了呀"),
            CollectionsKt.listOf("你今天怎么这么主动，是不是有事求我", "关心我呀？那我可记着你这份好了", "问这么细，不知道的还以为你喜欢我呢")
    );

    /**
     * Covers a sulky push-away. The hints advise acknowledging the feeling and offering a way down
     * before any explanation.
     */
    public static final Scene sulkingReply = new Scene(
            "嘴上赶你走，多半是想被哄、想被重视。",
            "先认下情绪、别讲道理，服个软给个台阶，比解释管用。",
            CollectionsKt.listOf("好啦别气了，是我不好，你消消气", "知道你不开心，我在呢，你说我听着", "别别别，先别赶我走，我错了还不行嘛"),
            CollectionsKt.listOf("气坏了心疼的是我，来，怎么补偿你说", "我错哪了你告诉我，改还不行嘛小祖宗", "别气了哈，我买你爱吃的赔罪好不好"),
            CollectionsKt.listOf("就许你凶我，还不许我哄你啦？", "生气的样子也好看，但我更想看你笑", "别理我?那我偏黏着你，看你能凶多久"),
            CollectionsKt.listOf("好啦大男人别置气，是我不对嘛", "消消气，回头我请你吃饭赔罪好不好", "别板着脸啦，我认错，你最好了"),
            CollectionsKt.listOf("凶什么凶，气鼓鼓的样子还挺好笑", "行行行你最厉害，气消了没呀", "再凶我就哭给你看，看你心不心疼")
    );

    /**
     * Covers owning a mistake. The hints put admitting fault and saying what changes next time
     * ahead of self-defence.
     */
    public static final Scene apology = new Scene(
            "ta 在等一个态度，不是在等你辩解。",
            "先真诚认错、说清下次怎么做，别急着为自己开脱。",
            CollectionsKt.listOf("是我不对，让你等/难受了，对不起", "这次真的怪我，我认，别难过了", "对不起，我考虑不周，你别往心里去"),
            CollectionsKt.listOf("我错了，下次绝不这样，给我个改的机会", "别失望嘛，我这就补回来，你想怎样都行", "认错认罚，怎么弥补你说，我都听你的"),
            CollectionsKt.listOf("知道错了，罚我今晚陪你唠到你消气为止", "我保证下不为例，不然你随便处置我", "别不理我呀，我这不是来负荆请罪了嘛"),
            CollectionsKt.listOf("是我不对，惹你生气了，对不起嘛", "这次真怪我，你别不理我好不好", "我错了，下次注意，给我个机会嘛"),
            CollectionsKt.listOf("知道错啦，罚我请客陪你，行不行嘛", "别气啦，我这不是低头认错来了嘛", "就这一次，饶了我嘛，你最好啦～")
    );

    /**
     * Covers emoji or sticker messages. The replies play along with the mood instead of analysing
     * it.
     */
    public static final Scene emojiBanter = new Scene(
            "ta 在用表情递情绪、递话头，等你接着乐。",
            "别一本正经分析，顺着那个情绪调侃、递个话头就行。",
            CollectionsKt.listOf("哈哈哈这表情啥意思，笑死我了", "看把你乐的，说说啥事这么开心", "这个表情我懂，同款心情哈哈"),
            CollectionsKt.listOf("就知道你会这样，太好懂了你", "斗图是吧，那我可不能输，接招", "别光发表情呀，说话说话～"),
            CollectionsKt.listOf("每次你发这个我都想捏捏你脸", "这么皮，是不是就等着我搭理你", "看到你发这个我就想笑，你怎么这么可爱"),
            CollectionsKt.listOf("哈哈这表情什么鬼，被你逗到了", "就知道你会发这个，太逗了你", "别光斗图呀，跟我说说话嘛"),
            CollectionsKt.listOf("发这个是想逗我笑对吧，成功了哦", "你怎么这么皮，是欠人搭理了是不是", "每次收到你消息都想笑，讨厌～")
    );

    /**
     * Covers a conversation that has stalled. The replies open a fresh, light topic.
     */
    public static final Scene reviveTopic = new Scene(
            "话题有点断了，需要你主动递个新话头。",
            "别硬找话，从当下、共同经历或轻松小事开个新头。",
            CollectionsKt.listOf("对了，突然想起件事想跟你说", "话说你最近咋样呀，好久没好好聊了", "先不聊这个了，问你个事儿"),
            CollectionsKt.listOf("诶我们好像还没好好聊过，你平时爱玩啥", "周末有安排没？我发现个地方想跟你分享", "说个正经的——啥时候能约你一起吃个饭"),
            CollectionsKt.listOf("聊天记录翻上去，发现还是你最有意思", "有没有一种可能，是你在等我来找你", "跟你聊天不累，就是有点上瘾，咋办"),
            CollectionsKt.listOf("诶对了，突然想跟你分享件事", "在忙吗？我这有个事想问问你", "说起来我们好像还没好好聊过呢"),
            CollectionsKt.listOf("翻聊天记录发现，还是跟你聊最有意思", "是不是在等我先找你呀，被我发现咯", "有点想跟你聊天了，你说怎么办呢")
    );

    /**
     * Covers picking up what the other person just said and carrying it further instead of
     * switching topics.
     */
    public static final Scene followUp = new Scene(
            "顺着 ta 刚说的接住，别急着跳话题。",
            "接住 ta 提到的具体信息再往下带，比换话题更自然。",
            CollectionsKt.listOf("嗯嗯我懂你意思，那你是咋想的", "有道理，那接下来你打算咋办", "确实，说到这个我也挺有同感"),
            CollectionsKt.listOf("你这么一说我更好奇了，多讲点", "那咱找时间当面聊呗，比打字带劲", "刚好我也想跟你说这个，太巧了"),
            CollectionsKt.listOf("就喜欢跟你聊这些，越聊越投机", "你懂的真多，越来越想多了解你了", "再聊下去我怕是要栽在你手里咯"),
            CollectionsKt.listOf("你这么一说我也好奇了，多讲点嘛", "那找时间当面聊呗，比打字有意思", "刚好我也想说这个，真有默契"),
            CollectionsKt.listOf("跟你聊天还挺上头的，怎么回事呀", "你懂得真多，越来越想了解你了", "再聊下去，我怕是要被你拿捏咯")
    );

    // True if the source contains any of the candidates, ignoring case.
    public static boolean containsIgnoreCase(String source, String... candidates) {
        // Starting at false means an empty candidates array, including a call with no varargs at
        // all, returns false.
        boolean matched = false;

        // Candidates are tried in argument order, and the first one found in the source ends the
        // scan.
        for(String candidate : candidates) {
            // Passing true as the third argument makes Kotlin's contains compare
            // case-insensitively. For example, the source "Hello World" with the candidate "WORLD"
            // counts as a match.
            if (StringsKt.contains(source, candidate, true)) {
                matched = true;
                // One match already settles the result, so the remaining candidates are skipped.
                // For ("Hello World", "xyz", "world"), the test runs twice and then stops.
                break;
            }
        }

        // The result is true only if some candidate matched before the loop ended.
        return matched;
    }
}
