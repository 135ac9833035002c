/*
 * Holds a fixed table of 14 voices, built once in the static initializer, plus two default ids,
 * one female and one male. Both defaults appear in the table, as its first and third entries. The
 * class is abstract and has only static members, so it works as a namespace and is not
 * instantiated.
 */
package app.chat2;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class VoiceCatalog {
    public static final String defaultFemaleVoiceId = "zh-CN-XiaoxiaoNeural";
    public static final String defaultMaleVoiceId = "zh-CN-YunxiNeural";
    public static final List<Voice> voices;

    static {
        // Each female flag agrees with the 女 or 男 in its label, and all ids in the table are
        // distinct.
        Voice[] catalog = {new Voice("zh-CN-XiaoxiaoNeural", "晓晓（女）", true, "温柔亲和，百搭日常"), new Voice("zh-CN-XiaoyiNeural", "晓伊（女）", true, "活泼灵动，偏年轻"), new Voice("zh-CN-YunxiNeural", "云希（男）", false, "阳光活力，偏年轻"), new Voice("zh-CN-YunjianNeural", "云健（男）", false, "浑厚有激情，偏成熟"), new Voice("zh-CN-YunyangNeural", "云扬（男）", false, "沉稳专业，播音腔"), new Voice("zh-CN-YunxiaNeural", "云夏（男）", false, "奶萌童声感"), new Voice("zh-CN-liaoning-XiaobeiNeural", "晓北（东北话·女）", true, "东北大碴子味，幽默"), new Voice("zh-CN-shaanxi-XiaoniNeural", "晓妮（陕西话·女）", true, "陕西方言，明亮"), new Voice("zh-TW-HsiaoChenNeural", "晓臻（台湾·女）", true, "台湾腔，软萌友好"), new Voice("zh-TW-HsiaoYuNeural", "晓雨（台湾·女）", true, "台湾腔，清甜"), new Voice("zh-TW-YunJheNeural", "云哲（台湾·男）", false, "台湾腔，亲切"), new Voice("zh-HK-HiuMaanNeural", "晓曼（粤语·女）", true, "香港粤语，友好"), new Voice("zh-HK-HiuGaaiNeural", "晓佳（粤语·女）", true, "香港粤语，正向"), new Voice("zh-HK-WanLungNeural", "云龙（粤语·男）", false, "香港粤语，稳重")};
        voices = CollectionsKt.listOf(catalog);
    }
}
