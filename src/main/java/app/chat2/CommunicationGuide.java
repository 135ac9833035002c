package app.chat2;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * Content of the knowledge screen, in its four sections: reading the other person, reply
 * techniques with their source books, common psychology effects, and books to read further.
 */
public abstract class CommunicationGuide {
   public static final List<Pair<String, String>> mindsetTopics = CollectionsKt.listOf(
         new Pair<>("先接情绪，再谈事情", "对方带着情绪时讲道理只会更僵。先说出你看到的感受，让 ta 觉得被理解，事情反而好谈。"),
         new Pair<>("听懂潜台词", "「随便」「没事」「你忙吧」往往不是字面意思。结合语气、回复速度和最近发生的事，猜 ta 真正想要什么。"),
         new Pair<>("看清关系阶段", "刚认识、暧昧、热恋、冷淡、闹矛盾，各阶段的分寸不同：刚认识别太满，冷淡期别追问，闹矛盾先认情绪。"),
         new Pair<>("找到对方在乎的点", "每个人在意的不同：有人要被重视，有人要被认可，有人要安全感。顺着 ta 在乎的说，比说漂亮话管用。"),
         new Pair<>("别急着赢", "聊天不是辩论。争赢了道理、输了关系不划算；给对方留面子，也给自己留余地。"));

   public static final List<Craft> dialogueTips = CollectionsKt.listOf(
         new Craft("情绪标注", "《掌控谈话》", "把对方的情绪说出来，让 ta 感到被看见，情绪自然降温。", "听起来你今天真的挺委屈的。"),
         new Craft("镜像复述", "《掌控谈话》", "重复对方最后几个关键词，表示在认真听，也引 ta 多说。", "「又被老板骂了？」"),
         new Craft("开放式提问", "《关键对话》", "用「怎么」「什么」提问，代替只能答是或否的问题，让话题延续。", "那你后来是怎么想的？"),
         new Craft("观察感受需要请求", "《非暴力沟通》", "说事实、说感受、说需要、提具体请求，不指责也不憋着。", "你昨天没回消息，我有点担心，下次忙的话说一声好吗？"),
         new Craft("具体化赞美", "《影响力》", "夸具体的细节而不是泛泛一句「你真好」，越具体越可信。", "你挑的这家店连音乐都好听，品味真绝。"),
         new Craft("自我暴露", "《亲密关系》", "适度分享自己的小事和感受，对方才愿意对等地敞开。", "我小时候也怕打雷，现在想起来还挺好笑。"),
         new Craft("给台阶", "《关键对话》", "对方理亏或尴尬时，替 ta 找个体面的理由，关系比输赢重要。", "估计你那天也是太忙了，没事儿。"),
         new Craft("留钩子", "《思考，快与慢》", "话不说满，留一个悬念或问题，让对方想接着聊。", "今天遇到件特别巧的事，跟你有关，猜猜？"));

   public static final List<Effect> psychologyEffects = CollectionsKt.listOf(
         new Effect("镜像效应", "用词、节奏、情绪和对方同频，更容易被当成自己人。"),
         new Effect("标签效应", "先给对方一个正面标签，ta 会不自觉地向这个标签靠拢。"),
         new Effect("吊桥效应", "紧张刺激带来的心跳，容易被误认为心动。"),
         new Effect("间歇强化", "时有时无的回应比一成不变的热情更让人惦记。"),
         new Effect("富兰克林效应", "让对方帮你一个小忙，ta 反而会更喜欢你。"),
         new Effect("蔡格尼克效应", "没说完的话、没做完的事最让人记挂。"),
         new Effect("峰终定律", "人对一段经历的印象，取决于最高点和结尾的感受。"),
         new Effect("曝光效应", "见得多、聊得多，好感会自然上升。"),
         new Effect("逆反心理", "越被要求、越被禁止，越想反着来。"),
         new Effect("损失厌恶", "失去的痛苦大于得到的快乐，怕失去比想得到更能打动人。"),
         new Effect("承诺一致", "人会努力和自己说过、做过的事保持一致。"),
         new Effect("互惠原理", "收到好意的人，总想找机会回报。"),
         new Effect("锚定效应", "先给出的数字或条件，会成为后面谈判的参照。"),
         new Effect("相似性吸引", "共同点越多，越容易互相喜欢。"));

   public static final List<Pair<String, String>> bookRecommendations = CollectionsKt.listOf(
         new Pair<>("《非暴力沟通》", "马歇尔·卢森堡 · 不指责也不憋着地说出需要"),
         new Pair<>("《关键对话》", "科里·帕特森等 · 高压、有分歧时怎么好好说话"),
         new Pair<>("《掌控谈话》", "克里斯·沃斯 · 前 FBI 谈判专家的倾听与提问技巧"),
         new Pair<>("《影响力》", "罗伯特·西奥迪尼 · 互惠、承诺一致等说服原理"),
         new Pair<>("《亲密关系》", "罗兰·米勒 · 吸引、依恋与冲突的心理学"),
         new Pair<>("《思考，快与慢》", "丹尼尔·卡尼曼 · 人如何做判断与选择"));
}
