/*
 * Holds a fixed catalog of built-in chat presets, each a named PersonaProfile filed under a
 * category, plus a default category order, icons per category and the set of categories flagged
 * adult. loadPresets merges these defaults with the "presets" object of the config returned by
 * RemoteConfig.readCachedConfig. That object can replace the category list, icons and adult set
 * wholesale, hide built-in presets by name, and add presets. An added preset overwrites a
 * same-named entry in place or is appended. The static collections are filled once in the static
 * initializer, and loadPresets reads them without changing them, building a fresh preset list on
 * each call.
 */
package app.chat2;

import android.content.Context;

import app.prompt.PresetOverlay;
import app.prompt.RemoteConfig;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PresetCatalog {
  /**
   * Adult set returned by loadPresets whenever the config yields no usable category list.
   */
  public static final Set<String> defaultAdultTags = ArraysKt.toSet(new String[]{"SM·主奴风", "速约·撩火"});
  public static final Set<String> reservedTags = ArraysKt.toSet(new String[]{"恋爱人设", "职业身份", "SM·主奴风"});

  public static final Map<String, String> categoryMap;
  public static final Map<String, String> categoryIcons;
  public static final Map<String, String> nameIndex;

  public static final ArrayList<Preset> builtInPresets;

  /**
   * Category order returned when the config supplies no usable categories; its entries match the
   * keys of categoryIcons.
   */
  public static final List<String> defaultCategories = CollectionsKt.listOf("恋爱人设", "职业身份", "恋爱场景", "职场场景", "生活场景", "SM·主奴风", "速约·撩火");

  static {
    // LinkedHashMap keeps the icons in the same insertion order as defaultCategories.
    categoryIcons = new LinkedHashMap<>();
    categoryIcons.put("恋爱人设", "💕");
    categoryIcons.put("职业身份", "💼");
    categoryIcons.put("恋爱场景", "🌹");
    categoryIcons.put("职场场景", "📈");
    categoryIcons.put("生活场景", "🏠");
    categoryIcons.put("SM·主奴风", "⛓");
    categoryIcons.put("速约·撩火", "🔥");
    // Nothing looks presets up through these two yet; they start empty.
    categoryMap = new LinkedHashMap<>();
    nameIndex = new LinkedHashMap<>();
    // Presets keep the order they are added here, and loadPresets preserves that order for every
    // one it does not hide.
    builtInPresets = new ArrayList<>();
    // Persona templates: applying one of these adds a persona.
    builtInPresets.add(createPresetShort("恋爱人设", "温柔暖男", "体贴细心的暖男", "喜欢的女生", "让 ta 感到被在乎，慢慢走近", "认识不久，聊得挺投机", "温柔体贴", "适中(1-2句)", "细心、会照顾人、说话温和", ""));
    builtInPresets.add(createPresetShort("恋爱人设", "幽默逗比", "爱开玩笑的开心果", "有好感的人", "把天聊得轻松有趣，让 ta 每天想找我", "刚开始聊天，彼此有点好感", "幽默风趣", "简短(一句话)", "嘴贫、会接梗、不油腻", ""));
    builtInPresets.add(createPresetShort("职业身份", "职场新人", "刚入职的新人", "领导和同事", "给人靠谱、好相处的印象", "入职第一个月，正在熟悉团队", "礼貌正式", "适中(1-2句)", "勤快、谦虚、说话有分寸", ""));
    builtInPresets.add(createPresetShort("职业身份", "销售顾问", "专业的销售顾问", "有意向的客户", "弄清客户需求，促成下单", "客户咨询过产品，还在比较", "热情主动", "适中(1-2句)", "懂产品、会倾听、不硬推", ""));
    builtInPresets.add(createPresetShort("SM·主奴风", "温柔主导（S）", "温柔但有掌控感的主人（S）", "彼此认可的伴侣（M）", "在双方同意、守安全词的前提下经营主奴关系的仪式感", "两人已约定好安全词和边界", "霸道强势", "简短(一句话)", "沉稳、说一不二、事后会照顾对方", ""));
    // Scenes: applying one of these sets the current scene.
    builtInPresets.add(createPreset("恋爱场景", "哄对象 / 认错道歉", "惹对象生气的一方", "正在生气的对象", "真诚认错，把 ta 哄回来", "我忘了约好的纪念日，ta 很失望，两人闹矛盾了", "真诚走心", "适中(1-2句)", "", "", "闹矛盾"));
    builtInPresets.add(createPreset("恋爱场景", "冷战破冰", "想先低头的一方", "冷战中的对象", "打破僵局，重新好好说话", "因为一件小事冷战了三天，谁都没先开口", "温柔体贴", "适中(1-2句)", "", "", "冷淡期"));
    builtInPresets.add(createPreset("恋爱场景", "刚加好友·开场破冰", "想认识对方的人", "刚加上好友的心动对象", "自然地开启第一次聊天，留下好印象", "朋友介绍刚加上好友，还没说过话", "幽默风趣", "简短(一句话)", "", "", "刚认识"));
    builtInPresets.add(createPreset("恋爱场景", "被冷落·把天聊回暖", "想把关系拉回来的人", "聊了一阵的对象", "让对方重新愿意跟我聊", "最近 ta 回消息越来越慢、越来越短", "幽默风趣", "简短(一句话)", "", "", "冷淡期"));
    builtInPresets.add(createPreset("恋爱场景", "相亲", "相亲的一方", "相亲认识的对象", "聊出好感，争取第二次见面", "家里介绍的相亲对象，见过一面，印象还不错", "真诚走心", "适中(1-2句)", "", "", "刚认识"));
    builtInPresets.add(createPreset("恋爱场景", "约对方出来", "想见面的一方", "聊得不错的对象", "让 ta 答应这周末出来见面", "线上聊了两周，还没单独约过", "热情主动", "简短(一句话)", "", "", "暧昧中"));
    builtInPresets.add(createPreset("恋爱场景", "表白", "准备表白的一方", "喜欢了很久的人", "把心意说出口，又不让 ta 有压力", "暧昧了好几个月，想找机会表白", "深情款款", "适中(1-2句)", "", "", "暧昧中"));
    builtInPresets.add(createPreset("恋爱场景", "挽回 / 复合", "想挽回的一方", "分手的前任", "重新建立联系，争取复合", "分手一个月了，还放不下，想挽回", "真诚走心", "适中(1-2句)", "", "", "冷淡期"));
    builtInPresets.add(createPreset("生活场景", "高情商怼人（嘴替）", "不想吃哑巴亏的人", "总爱阴阳怪气的朋友", "体面地怼回去，不撕破脸", "对方当众拿我开玩笑，让我很下不来台", "幽默风趣", "简短(一句话)", "", "", ""));
    builtInPresets.add(createPreset("生活场景", "被催婚·应对长辈", "被催婚的晚辈", "催婚的家人长辈", "不伤和气地挡住催婚，让长辈放心", "过年回家，长辈轮番问什么时候结婚", "温柔体贴", "适中(1-2句)", "", "", ""));
    builtInPresets.add(createPreset("恋爱场景", "提议开放关系", "想坦白想法的一方", "交往两年的伴侣", "坦诚说出想法，听对方真实的感受，不伤感情", "两人感情稳定，我想和 ta 认真聊聊开放关系的可能", "真诚走心", "详细(可以多说几句)", "", "", "热恋中"));
    builtInPresets.add(createPreset("职场场景", "谈薪 / 加薪", "想加薪的员工", "直属领导", "拿到合理的加薪", "工作两年业绩不错，想跟领导谈加薪", "礼貌正式", "适中(1-2句)", "", "", ""));
    builtInPresets.add(createPreset("职场场景", "被裁员·谈补偿", "被裁的员工", "公司 HR", "争取应得的补偿", "公司裁员名单里有我，要跟 HR 谈判补偿方案", "礼貌正式", "适中(1-2句)", "", "", ""));
    builtInPresets.add(createPreset("速约·撩火", "同城速约", "坦率直接的成年人", "交友软件上聊得来的人", "成年人你情我愿，坦率约个见面", "线上聊了几天，彼此有好感", "热情主动", "简短(一句话)", "", "", "暧昧中"));
  }

  /**
   * Reads the config, turns its "presets" object into a PresetOverlay, and then applies it in
   * three steps: hide, then add or replace, then fall back to the static defaults for anything the
   * overlay leaves null.
   */
  public static PresetSet loadPresets(Context context) {
    String tone;
    String lengthRule;
    int i;
    Intrinsics.checkNotNullParameter(context, "context");
    JSONObject presetsSection = RemoteConfig.readCachedConfig(context).optJSONObject("presets");
    ArrayList<String> categories = null;
    LinkedHashMap<String, String> icons = null;
    HashSet<String> adult = null;
    // Collects valid "add" entries in array order; later entries are applied after earlier ones.
    ArrayList<Preset> config = new ArrayList<>();
    PresetOverlay overlay;
    if (presetsSection == null) {
      // Null categories, icons and adult make every value fall back to its static default. An
      // empty add list and an empty hide set leave the built-in list as it is.
      overlay = new PresetOverlay(null, null, null, CollectionsKt.emptyList(), SetsKt.emptySet());
    } else {
      JSONArray categoriesArr = presetsSection.optJSONArray("categories");
      // Entries that are not objects or have a blank name are skipped. An icon is kept only when
      // non-blank, and "adult" defaults to false. For example, [{"name":"A","icon":""},{"name":"
      // "}] yields categories [A], no icon for A and an empty adult set.
      if (categoriesArr != null) {
        categories = new ArrayList<>();
        icons = new LinkedHashMap<>();
        adult = new HashSet<>();
        i = 0; 
        int n = categoriesArr.length();
        while (i < n) {
          JSONObject obj = categoriesArr.optJSONObject(i);
          if (obj != null) {
            String string = obj.optString("name");
            Intrinsics.checkNotNull(string);
            if (!StringsKt.isBlank(string)) {
              categories.add(string);
              String string2 = obj.optString("icon");
              Intrinsics.checkNotNull(string2);
              if (StringsKt.isBlank(string2)) {
                string2 = null;
              }
              if (string2 != null) {
                icons.put(string, string2);
              }
              if (obj.optBoolean("adult", false)) {
                adult.add(string);
              }
            }
          }
          i++;
        }
        // If every entry was skipped, all three go back to null so the defaults apply. Otherwise
        // they replace the defaults entirely. A listed category with no icon then has none, and if
        // no entry is flagged adult, the adult set is empty rather than defaultAdultTags.
        if (categories.isEmpty()) {
          categories = null;
          icons = null;
          adult = null;
        }
      }

      // An entry needs both a non-blank name and a non-blank category. All other missing text
      // fields become empty strings, except tone and length, which fall back to values several
      // built-in presets also use.
      JSONArray addArr = presetsSection.optJSONArray("add");
      if (addArr != null) {
        i = 0; 
        int n = addArr.length();
        while (i < n) {
          JSONObject obj = addArr.optJSONObject(i);
          if (obj != null) {
            String string = obj.optString("name");
            String string2 = obj.optString("category");
            Intrinsics.checkNotNull(string);
            if (!StringsKt.isBlank(string)) {
              Intrinsics.checkNotNull(string2);
              if (!StringsKt.isBlank(string2)) {
                String string3 = obj.optString("myRole");
                Intrinsics.checkNotNullExpressionValue(string3, "optString(...)");
                String string4 = obj.optString("counterpart");
                Intrinsics.checkNotNullExpressionValue(string4, "optString(...)");
                String string5 = obj.optString("goal");
                Intrinsics.checkNotNullExpressionValue(string5, "optString(...)");
                String string6 = obj.optString("background");
                Intrinsics.checkNotNullExpressionValue(string6, "optString(...)");
                String tone2 = obj.optString("tone");
                tone = StringsKt.isBlank(tone2) ? "真诚走心" : tone2;
                lengthRule = obj.optString("length");
                if (StringsKt.isBlank(lengthRule)) {
                  lengthRule = "适中(1-2句)";
                }
                String string7 = obj.optString("personality");
                Intrinsics.checkNotNullExpressionValue(string7, "optString(...)");
                String configField = obj.optString("examples");
                Intrinsics.checkNotNullExpressionValue(configField, "optString(...)");
                String string8 = obj.optString("stage");
                Intrinsics.checkNotNullExpressionValue(string8, "optString(...)");
                String string9 = obj.optString("tactic");
                Intrinsics.checkNotNullExpressionValue(string9, "optString(...)");
                String string10 = obj.optString("book");
                Intrinsics.checkNotNullExpressionValue(string10, "optString(...)");
                // The category goes last, matching the argument order of createPreset's Preset
                // call.
                config.add(new Preset(string, new PersonaProfile(string3, string4, string5, string6, tone, lengthRule, string7, configField, null, null, string8, string9, string10, 25344), string2));
              }
            }
          }
          i++;
        }
      }

      // Blank entries are dropped, and a name listed twice is kept once because the names go into
      // a set.
      HashSet<String> hiddenNames = new HashSet<>();
      JSONArray hideArr = presetsSection.optJSONArray("hide");
      if (hideArr != null) {
        i = 0;
        int n = hideArr.length();
        while (i < n) {
          String name = hideArr.optString(i);
          Intrinsics.checkNotNull(name);
          String name2 = !StringsKt.isBlank(name) ? name : null;
          if (name2 != null) hiddenNames.add(name2);
          i++;
        }
      }
      overlay = new PresetOverlay(categories, icons, adult, config, hiddenNames);
    }

    // Hiding only filters built-in presets, because added ones are merged afterwards. So if "表白"
    // is both hidden and added, the built-in copy is removed and the added one is appended at the
    // end.
    ArrayList<Preset> filtered = new ArrayList<>();
    for (Preset p : builtInPresets) {
      if (!overlay.hide.contains(p.name)) filtered.add(p);
    }
    ArrayList<Preset> finalList = new ArrayList<>(filtered);
    // Added presets replace a built-in one of the same name, otherwise they are appended.
    List<Preset> overlayAdd = overlay.add;
    Iterator<Preset> it = overlayAdd.iterator();
    while (it.hasNext()) {
      Preset addItem = (Preset) it.next();
      Iterator<Preset> itFind = finalList.iterator();
      // Linear search that leaves i at the first index with a matching name, or -1 if there is
      // none. finalList also holds earlier additions, so a second added preset with the same name
      // replaces the first one.
      for (i = 0; ; i++) {
        if (!itFind.hasNext()) {
          i = -1;
          break;
        }
        if (Intrinsics.areEqual(itFind.next().name, addItem.name)) break;
      }
      if (i >= 0) {
        // Replacing in place keeps the built-in preset's position in the list.
        finalList.set(i, addItem);
      } else {
        finalList.add(addItem);
      }
    }
    List<String> overlayCategories = overlay.categories;
    // The fallback is chosen per field. A config with categories but no "add" or "hide" still
    // returns the built-in presets under the config's category list.
    List<String> finalCat = overlayCategories == null ? defaultCategories : overlayCategories;
    Map<String, String> overlayIcons = overlay.icons;
    Map<String, String> finalIcons = overlayIcons == null ? categoryIcons : overlayIcons;
    Set<String> overlayAdult = overlay.adult;
    return new PresetSet(finalCat, finalIcons, overlayAdult == null ? defaultAdultTags : overlayAdult, finalList);
  }

  /**
   * Builds a Preset whose profile leaves the two slots that the config path fills from "tactic"
   * and "book" as null, along with the two slots that both paths leave null. Callers pass empty
   * strings for fields they do not use.
   */
  public static Preset createPreset(String category, String name, String myRole, String counterpart, String goal, String background, String tone, String lengthRule, String personality, String examples, String stage) {
    return new Preset(name, new PersonaProfile(myRole, counterpart, goal, background, tone, lengthRule, personality, examples, null, null, stage, null, null, 31488), category);
  }

  /**
   * Same as createPreset with an empty stage. The static initializer uses it for the persona
   * templates, which carry no relationship stage.
   */
  public static Preset createPresetShort(String category, String name, String myRole, String counterpart, String goal, String background, String tone, String lengthRule, String personality, String examples) {
    return createPreset(category, name, myRole, counterpart, goal, background, tone, lengthRule, personality, examples, "");
  }
}
