/*
 * Holds a fixed class-level catalog of ready-made chat phrases grouped into six Category entries,
 * built once when the class is first initialized.
 */
package app.chat2;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class PhraseCatalog {
   /**
    * Six categories of eight phrases each, in display order; CollectionsKt.listOf over an array
    * yields a fixed-size list, so entries cannot be added or removed through it.
    */
   public static final List categories;

   static {
      // Each Category gets an emoji icon, a Chinese category name and its phrase list; the order
      // of this array is the order consumers see.
      categories = CollectionsKt.listOf(new Category[]{new Category("🌹", "土味情话", CollectionsKt.listOf(new String[]{"你猜我的心在哪边？左边？不对，在你那边", "你知道我为什么感冒了吗？因为对你完全没有抵抗力", "你累不累？你都在我脑子里跑一天了", "我最近有点忙——忙着喜欢你", "你会弹吉他吗？不会？那你怎么拨动了我的心弦", "你是不是近视？不然怎么看不出我喜欢你", "今天风好大，都把我刮到你心里去了", "我不厉害，但我可以对你好这方面特别厉害"})), new Category("🥰", "哄人道歉", CollectionsKt.listOf(new String[]{"是我不好，你气消一点点了没，给我个眼神也行", "我错了，认认真真那种，不是敷衍的那种", "你先别气，气坏了我会心疼的", "骂我两句吧，别憋着，憋着伤身体", "给我一次戴罪立功的机会，想吃什么我安排", "你生气的样子也好看，但我还是想看你笑", "抱一下就和好，好不好，就一下", "我已经在深刻反省了，顺便还有点想你"})), new Category("🌙", "早安晚安", CollectionsKt.listOf(new String[]{"早安，今天也要想我哦，这是任务", "早，昨晚梦到你了，内容保密", "新的一天，从想你开始", "晚安，记得把我放进梦里，别让我排队", "睡吧睡吧，我在你梦门口站岗", "今天辛苦啦，晚安，明天也要被我喜欢哦", "手机放下，眼睛闭上，我隔空抱你一下，晚安", "早点睡，你一熬夜，我心疼得都失眠了"})), new Category("💬", "高情商回复", CollectionsKt.listOf(new String[]{"你说得有道理，我再想想怎么做更好", "听起来你今天挺不容易的，先抱抱", "这事你比我懂，我听你的", "谢谢你愿意跟我说这些，我都记着呢", "不管结果怎样，我都站你这边", "你不用现在给答案，我等你", "你开心比什么都重要，其他的都好说", "有你这句话，今天的累都值了"})), new Category("👍", "花式夸人", CollectionsKt.listOf(new String[]{"你这个想法真的绝，我怎么没想到", "跟你聊天就是舒服，情商长在点子上", "你笑起来的样子，谁顶得住啊", "认识你之后，我夸人的词都不够用了", "你也太靠谱了吧，跟你合作真省心", "这品味，不服不行", "你随口一句话，都比别人认真想的有意思", "优秀的人千篇一律，有趣的灵魂就你一个"})), new Category("🗡", "高情商怼人", CollectionsKt.listOf(new String[]{"你这么关心我，是不是偷偷喜欢我", "谢谢指教，不过我的事就不劳您费心了", "你说得都对，毕竟嘴长在你身上", "我要是跟你计较，显得我跟你一个水平了", "好的收到，已自动过滤", "你继续说，我看你能编到哪", "这么闲？建议把精力用在自己身上", "您说话真有意思，就是不太中听"}))});
   }
}
