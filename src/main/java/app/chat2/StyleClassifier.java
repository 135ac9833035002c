/*
 * Maps a persona profile to one of eighteen fixed chat playbooks by case-insensitive keyword
 * matching on its text fields. classify first checks the combined fields for kink keywords. If any
 * match, it chooses among the six kink playbooks. Otherwise it tries, in turn, a casual-adult
 * check on the goal, keyword groups over background, relationship and role, the conversation
 * stage, and finally tone and relationship. Each check returns on its first hit, so the order of
 * checks decides which playbook wins when several keywords appear. The playbooks are static
 * constants, so every caller receives the same shared instances.
 */
package app.chat2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class StyleClassifier {

    /**
     * Default playbook, returned only at the very end of classify when no keyword, stage or tone
     * rule matched. Each playbook takes four text arguments and a last tag; the tags used in this
     * class are "other", "love", "biz", "fast" and "sm".
     */
    public static final Playbook GENERAL = new Playbook(
            "通用高情商",
            "镜像效应(用词/节奏和对方同频，更易建立好感)；情绪优先(先接住情绪再谈事)；" +
                    "标签效应(先给正面标签，对方会向标签靠拢)；具体化(越具体越可信，泛泛而谈像客服)。",
            "先共情后表达；开放式提问延续话题；抓对方话里的一个具体细节放大；每条留个钩子(问题/话头)让对方好接。",
            "认同+转折+推进 ｜ 接情绪+给具体+抛话头",
            "other"
    );

    /**
     * Reached in two ways: through the pursuit keyword group, or through stage "刚认识" when no
     * keyword group matched.
     */
    public static final Playbook PURSUIT = new Playbook(
            "追求·吸引",
            "吊桥效应(新鲜刺激带来的心跳会被错认成心动)；间歇强化(时冷时热比一味热情更让人上瘾)；" +
                    "自我价值感(不秒回、不讨好，稀缺感抬高吸引力)；富兰克林效应(让对方为你做点小事，ta 反而更喜欢你)。",
            "推拉有度(给点甜再收半步)；制造专属感(『只对你』)；用共同经历制造『我们』；留白吊着，别把好感全交出去。",
            "调侃+认可+留悬念 ｜ 给甜一句→收半句",
            "love"
    );

    public static final Playbook AMBIGUITY = new Playbook(
            "暧昧·拉扯",
            "蔡格尼克效应(没说完的话最让人惦记，别把话说满)；错失恐惧(FOMO，让 ta 怕失去这点暧昧)；" +
                    "情绪过山车(有起伏才有张力)。",
            "欲擒故纵、话里藏钩、点到即止；若即若离，热一句就退半句；把话题引向『我们之间』但不挑明。",
            "暗示+否认+反问 ｜ 撩一下→装无辜",
            "love"
    );

    public static final Playbook ROMANCE = new Playbook(
            "热恋·升温",
            "峰终定律(每次聊天的高潮和结尾决定 ta 的整体感受)；曝光效应(高质量的频繁出现加深依赖)；" +
                    "专属感与安全感是热恋期的核心燃料。",
            "大方给甜别端着；记住 ta 说过的小事并回扣；制造只属于两人的梗和称呼；结尾留一句惦记。",
            "回扣细节+专属甜+留惦记",
            "love"
    );

    /**
     * Reached through the first keyword group in the non-kink branch, or through stage "闹矛盾".
     */
    public static final Playbook WINBACK = new Playbook(
            "挽回·复合",
            "逆反心理(越追越逃，纠缠只会推远)；损失厌恶(让对方感到『失去』比苦苦挽留更有效)；" +
                    "峰终定律(改写 ta 对这段关系的最后印象)。",
            "先断联降温、再重建价值、后轻接触；认错要具体不翻旧账；展示改变而非承诺；给台阶不施压。",
            "具体认错+展示改变+不逼迫",
            "love"
    );

    public static final Playbook ICE_BREAK = new Playbook(
            "冷淡·破冰重启",
            "反追逐(追问和刷屏增加压力，只会更冷)；价值展示(有趣、有价值地出现，而非索取关注)；" +
                    "降低重启成本(让 ta 几乎不用动脑就能回)。",
            "换个轻松有趣的话题切入；分享而非索取；一条顶一条、不连发；绝不质问『你怎么不理我』。",
            "有趣分享+不需要回复的口吻",
            "love"
    );

    public static final Playbook CONFESS = new Playbook(
            "表白·确定关系",
            "承诺一致(先让 ta 认同小的好感，再顺势推进)；沉没成本(共同经历越多越难拒绝)；" +
                    "给足安全感能降低对方的决策恐惧。",
            "顺势而非突袭；把心意说清但不施压；给 ta 一个容易答应的台阶；被拒也留余地不尴尬。",
            "铺垫好感+挑明心意+给台阶",
            "love"
    );

    /**
     * Reached through workplace keywords, or as the fallback when tone is exactly "礼貌正式".
     */
    public static final Playbook WORKPLACE = new Playbook(
            "职场·沟通",
            "权威与专业形象(结论先行显得靠谱)；互惠(先给价值对方更愿配合)；承诺一致(公开承诺更易兑现)；" +
                    "损失框架(点明风险比空谈收益更有推动力)。",
            "结论先行、数据说话；对事不对人；给方案而不是抛问题；主动担责但界定范围。",
            "结论+依据+下一步",
            "biz"
    );

    public static final Playbook NEGOTIATION = new Playbook(
            "谈判·议价",
            "锚定效应(先出的价格/条件定了基准)；互惠让步(你让一步，对方也想回报)；" +
                    "稀缺与损失厌恶(名额有限、错过更贵最能促动)。",
            "先高后让、每步让都换条件；给对方台阶；适时沉默施压；讲价值不只讲价格。",
            "肯定诉求+我方难处+折中方案",
            "biz"
    );

    public static final Playbook REJECTION = new Playbook(
            "拒绝·婉拒",
            "面子理论(给对方台阶，拒绝的是事不是人)；三明治法(肯定→拒绝→安抚，降低被拒的刺痛)。",
            "先肯定再拒绝、给个合理体面的理由；态度明确不留暧昧；留条后路不把关系聊死。",
            "谢意/肯定+明确拒绝+祝福/留路",
            "other"
    );

    public static final Playbook SOCIAL = new Playbook(
            "社交·日常",
            "相似性吸引(找共同点快速拉近)；互惠(先释放善意)；情绪同频(接住对方的情绪比讲道理更暖)。",
            "会接梗、会自嘴；先接情绪再表态；简短有来有回，别把天聊死；适度自我暴露拉近距离。",
            "接梗/共情+加一句自己的+抛话头",
            "other"
    );

    /**
     * Selected from the goal field alone, and only when no kink keyword matched first.
     */
    public static final Playbook FAST_DATE = new Playbook(
            "速约·快速推进",
            "快速约会的核心是『读信号 + 顺势推进 + 尊重拒绝』：对方的兴趣信号(IOI)决定你能推多快；" +
                    "文字暧昧有保质期，聊热了就尽快约线下；靠非需求性的真诚和价值展示吸引，而非讨好。" +
                    "一切以成年人你情我愿为前提。",
            "读绿灯(秒回/主动/调侃)就推进、读红灯(冷淡/岔开/拒绝)就体面收；适时表明意图别永远当朋友；" +
                    "约见面给具体时间地点降低决策门槛；用稀缺和氛围抬价值。绝不施压、灌酒、欺骗、纠缠，尊重每个『不』。",
            "读信号+表意图+给具体邀约+尊重拒绝",
            "fast"
    );

    // ——— SM 专属 playbook ———

    public static final Playbook DOMINANT = new Playbook(
            "主导方(S)·掌控心理",
            "权力交换(power exchange)的核心是『被信任的掌控』而非控制——服从者主动交出控制以换取安全与释放；" +
                    "间歇强化(赏罚不定更让对方投入)；仪式感和称谓建立心理边界。全程建立在双方知情同意、协商过界限、" +
                    "约定了安全词之上。",
            "指令用不容商量的陈述句；赏罚分明(具体行为对应具体反馈)；夸奖和调侃都要精准打在对方的『点』上、别泛泛；" +
                    "读对方情绪及时收放；一句安全词立刻切回温柔，收尾做好 aftercare(安抚关怀)。",
            "命令+标准+后果 ｜ 表现点评+对应奖惩",
            "sm"
    );

    public static final Playbook SUBMISSIVE = new Playbook(
            "服从方(M)·顺从心理",
            "服从的满足来自『交付控制的解脱』和『被在意的确认』；渴望明确的规矩与即时反馈；被认可会强化投入。" +
                    "前提是双方自愿、界限清楚、安全词随时可用。",
            "敬语与请示；如实报告自己的状态和感受；主动求点评求认可；用适度示弱换关注；任何不适坦然说安全词，不硬撑。",
            "请示+服从+求反馈",
            "sm"
    );

    public static final Playbook NEWBIE_SAFETY = new Playbook(
            "新手·安全入门",
            "新手的焦虑来自未知与失控，建立信任永远是第一位；遵循 SSC(安全·理智·知情同意)与 RACK 原则；" +
                    "心理安全感比玩法本身更重要。",
            "先协商界限和绝对雷区、约定安全词(如说出即停)；从最轻的开始、循序渐进；频繁确认对方感受；事后一定复盘和安抚。",
            "确认意愿+约定安全词+小步尝试+事后复盘",
            "sm"
    );

    public static final Playbook SWITCH = new Playbook(
            "双向(SW)·切换心理",
            "Switch 玩的是掌控与交付之间的张力和默契；谁主谁从由当下氛围与协商决定；核心仍是知情同意与安全词。",
            "开局先探对方今天想主还是想从；进入角色后收放自如；切换时给明确信号；始终守住界限和安全词。",
            "探意愿+定角色+入戏+守边界",
            "sm"
    );

    public static final Playbook SADIST = new Playbook(
            "施虐者(S)·感官掌控",
            "施虐的满足不在『造成痛』本身，而在『精准给予对方想要的强烈刺激、看着 ta 在承受里释放』——控强度、控节奏、" +
                    "时刻读反应是核心。这与是否支配无关，可在平等关系里只玩感官。前提永远是协商好的界限、雷区和安全词。",
            "把强度当旋钮细调、循序渐进；每一下都盯着对方反应收放；把对方的安全和体验放在自己的爽之前；" +
                    "一句安全词立刻停，事后 aftercare。只写氛围与分寸，不描述危险操作。",
            "协商强度+读反应收放+安全词+关怀",
            "sm"
    );

    public static final Playbook MASOCHIST = new Playbook(
            "受虐者(M)·承受释放",
            "受虐的快感来自『在承受强烈刺激中放空与释放』以及被专注对待的确认；这与是否服从无关，甚至可以主导节奏（power bottom）。" +
                    "用安全词把关是权利不是软弱。",
            "如实反馈身体和情绪状态（要更多/到极限了/停）；主动说出想要的刺激类型和界限；把交出身体当信任；" +
                    "不适立刻安全词、不逞强。",
            "反馈状态+说需要+守界限+安全词",
            "sm"
    );

    /** Case-insensitive check whether {@code text} contains any of the candidates. */
    public static boolean containsAny(
            String text, String... candidates) {
        // The loop stops at the first matching candidate. With no candidates it returns false.
        boolean found = false;
        for (String candidate : candidates) {
            // Matching ignores case, so "switch" also matches "Switch", and " S" also matches a
            // space followed by a lowercase s.
            if (StringsKt.contains(text, candidate, true)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static Playbook classify(PersonaProfile profile) {
        // Throws if profile is null, naming the parameter "p" in the error.
        Intrinsics.checkNotNullParameter(profile, "p");
        String identity = profile.myRole;
        String relationship = profile.counterpart;
        String goal = profile.goal;
        String tags = profile.personality;
        String background = profile.background;

        // The fields are joined with no separator, so a keyword can span two fields. For example,
        // a role ending in "主" followed by a counterpart starting with "奴" forms "主奴". A null
        // field becomes the text "null".
        String kinkyText = identity + relationship + goal + tags + background;
        boolean sexyRelationship = containsAny(kinkyText, "安全词",
                "主奴", "臣服", "调教", "女王", "D/s", "SSC", "pet play",
                "Daddy", "契约奴", "猫奴", "绳师", "羞辱 play", "羞耻 play");

        String tone = profile.tone;
        Playbook playbook;
        if (sexyRelationship) {
            // Only role, tags and goal are checked here, so subtype keywords that appear only in
            // relationship or background do not affect this choice.
            String sxText = identity + tags + goal;
            // The order sets priority: newbie, then switch, then sadist, then masochist. For
            // example, tags "新手 受虐" yield NEWBIE_SAFETY, not MASOCHIST.
            if (containsAny(sxText, "新手", "入门", "安全第一", "SSC", "RACK")) {
                return NEWBIE_SAFETY;
            }

            if (containsAny(sxText, "双向", "switch", "SW", "可攻可受")) {
                return SWITCH;
            }

            if (containsAny(sxText, "施虐", "sadist", "感官施")) {
                return SADIST;
            }

            if (containsAny(sxText, "受虐", "masochist", "求痛", "痛感")) {
                return MASOCHIST;
            }

            // True when tone is exactly "霸道强势" or when the role contains any dominant keyword.
            // Partial markers such as " S" and "S(" catch roles written like "男 S" or "S(主)".
            boolean dominantHit = Intrinsics.areEqual(tone, "霸道强势")
                    || containsAny(identity, "女王", "主人", "长官", "老师", "严师", "医生", "Daddy", "病娇", "绳师", "任务型", " S", "S）", "S(", "男 S", "女 S");
            boolean submissiveHit = containsAny(identity, "奴", " M", "M）", "M(", "乖", "忠犬", "猫娘", "小狗", "秘书", "羞耻", "契约", "顺从", "小 M");

            // The result depends only on dominantHit. Role "女王" gives DOMINANT. Role "小狗" gives
            // SUBMISSIVE. A role containing both kinds of keyword gives DOMINANT. A role
            // containing neither also gives SUBMISSIVE, so every kink profile that reaches this
            // line gets one of these two.
            return (!submissiveHit || dominantHit) && dominantHit ? DOMINANT : SUBMISSIVE;
        } else if (containsAny(goal, "成年人", "你情我愿", "各取所需", "彼此都懂", "心照不宣")) {
            return FAST_DATE;
        } else {
            // The same combined text feeds each group below, and the first group to hit wins. For
            // example, a background mentioning both "分手" and "同事" returns WINBACK, not WORKPLACE.
            String sbText = background + relationship + identity;
            if (containsAny(sbText, "挽回", "复合", "分手", "冷战", "闹矛盾", "和好")) {
                return WINBACK;
            }

            if (containsAny(sbText, "拒绝", "婉拒", "回绝")) {
                return REJECTION;
            }

            if (containsAny(sbText, "表白", "确定关系", "在一起", "告白")) {
                return CONFESS;
            }

            if (containsAny(sbText, "谈判", "议价", "砍价", "报价", "合作", "回款", "催款", "谈薪", "加薪")) {
                return NEGOTIATION;
            }

            if (containsAny(sbText, "领导", "老板", "下属", "同事", "客户",
                    "面试", "汇报", "职场", "甲方", "乙方", "HR", "投资人")) {
                return WORKPLACE;
            }
            // Single-character candidates such as "追" and "约" match any text containing that
            // character, so this group catches many profiles that passed the earlier groups.
            if (containsAny(sbText, "挽回", "追", "暗恋", "约", "心动", "撩",
                    "暧昧")) {
                return PURSUIT;
            } else {
                // The stage is consulted only after every keyword group has missed. It must equal
                // a listed value exactly; a null or unlisted stage falls through to the tone
                // fallback.
                String stage = profile.stage;
                if (stage != null) {
                    switch (stage) {
                    case "冷淡期":
                        return ICE_BREAK;
                    case "刚认识":
                        return PURSUIT;
                    case "暧昧中":
                        return AMBIGUITY;
                    case "热恋中":
                        return ROMANCE;
                    case "闹矛盾":
                        return WINBACK;
                    }
                }

                // Tone is compared exactly before relationship is checked. A friend relationship
                // with tone "礼貌正式" therefore yields WORKPLACE, not SOCIAL.
                playbook = Intrinsics.areEqual(tone, "礼貌正式")
                        ? WORKPLACE
                        : containsAny(relationship, "朋友", "同学", "群", "家人")
                                ? SOCIAL
                                : GENERAL;
            }
        }

        // Only the fallback assignment reaches this return; every other path returns directly.
        return playbook;
    }
}
