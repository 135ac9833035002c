package app.chat2;

import android.content.Context;

import app.prompt.PresetOverlay;
import app.prompt.RemoteConfig;

import runtime.Intrinsics;
import text.StringUtil;
import arrays.ArrayConversions;
import collections.DelayedRunnable;
import collections.EmptyList;
import collections.EmptySet;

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
  public static final Set<String> defaultAdultTags = ArrayConversions.toSet(new String[]{"SM·主奴风", "速约·撩火"});
  public static final Set<String> reservedTags = ArrayConversions.toSet(new String[]{"恋爱人设", "职业身份", "SM·主奴风"});

  public static final Map<String, String> categoryMap;
  public static final Map<String, String> categoryIcons;
  public static final Map<String, String> nameIndex;

  public static final ArrayList<Preset> builtInPresets;

  public static PresetSet loadPresets(Context context) {
    String tone;
    String lengthRule;
    int i;
    Intrinsics.checkNotNullParameter(context, "context");
    JSONObject presetsSection = RemoteConfig.readCachedConfig(context).optJSONObject("presets");
    ArrayList<String> categories = null;
    LinkedHashMap<String, String> icons = null;
    HashSet<String> adult = null;
    ArrayList<Preset> config = new ArrayList<>();
    PresetOverlay overlay;
    if (presetsSection == null) {
      // With no "presets" section the overlay changes nothing: the built-in presets are returned
      // unchanged with the default categories, icons and adult tags.
      overlay = new PresetOverlay(null, null, null, EmptyList.INSTANCE, EmptySet.INSTANCE);
    } else {
      JSONArray categoriesArr = presetsSection.optJSONArray("categories");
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
            if (!StringUtil.isBlank(string)) {
              categories.add(string);
              String string2 = obj.optString("icon");
              Intrinsics.checkNotNull(string2);
              // A blank icon is dropped rather than stored, so the category simply has no entry in
              // the icon map.
              if (StringUtil.isBlank(string2)) {
                string2 = null;
              }
              if (string2 != null) {
                icons.put(string, string2);
              }
              // A category is marked adult only when the flag is literally true; a missing or
              // malformed flag leaves it unmarked.
              if (obj.optBoolean("adult", false)) {
                adult.add(string);
              }
            }
          }
          i++;
        }
        // A categories array that yields no usable name counts as absent: all three fields go back
        // to null so the defaults are used instead of an empty category list.
        if (categories.isEmpty()) {
          categories = null;
          icons = null;
          adult = null;
        }
      }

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
            // Entries with a blank name or blank category are skipped silently; every other text
            // field may be blank and is kept as an empty string.
            if (!StringUtil.isBlank(string)) {
              Intrinsics.checkNotNull(string2);
              if (!StringUtil.isBlank(string2)) {
                String string3 = obj.optString("myRole");
                Intrinsics.checkNotNullExpressionValue(string3, "optString(...)");
                String string4 = obj.optString("counterpart");
                Intrinsics.checkNotNullExpressionValue(string4, "optString(...)");
                String string5 = obj.optString("goal");
                Intrinsics.checkNotNullExpressionValue(string5, "optString(...)");
                String string6 = obj.optString("background");
                Intrinsics.checkNotNullExpressionValue(string6, "optString(...)");
                String tone2 = obj.optString("tone");
                // Blank tone and length fall back to fixed default text, so an added preset always
                // has both set.
                tone = StringUtil.isBlank(tone2) ? "真诚走心" : tone2;
                lengthRule = obj.optString("length");
                if (StringUtil.isBlank(lengthRule)) {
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
                // The trailing integer goes to PersonaProfile together with the null arguments. It
                // differs from the one in createPreset because this call also passes tactic and
                // book.
                config.add(new Preset(string, new PersonaProfile(string3, string4, string5, string6, tone, lengthRule, string7, configField, null, null, string8, string9, string10, 25344), string2));
              }
            }
          }
          i++;
        }
      }

      HashSet<String> hiddenNames = new HashSet<>();
      JSONArray hideArr = presetsSection.optJSONArray("hide");
      if (hideArr != null) {
        i = 0;
        int n = hideArr.length();
        while (i < n) {
          String name = hideArr.optString(i);
          Intrinsics.checkNotNull(name);
          // Blank entries are ignored. A non-string element is read through optString, so it is
          // matched by its text form.
          String name2 = !StringUtil.isBlank(name) ? name : null;
          if (name2 != null) hiddenNames.add(name2);
          i++;
        }
      }
      overlay = new PresetOverlay(categories, icons, adult, config, hiddenNames);
    }

    // Hiding is applied only to built-in presets and before the added ones are merged, so an "add"
    // entry whose name is also listed in "hide" still ends up in the result.
    ArrayList<Preset> filtered = new ArrayList<>();
    for (Preset p : builtInPresets) {
      if (!overlay.hide.contains(p.name)) filtered.add(p);
    }
    ArrayList<Preset> finalList = DelayedRunnable.toMutableList(filtered);
    // Added presets replace a built-in one of the same name, otherwise they are appended.
    List<Preset> overlayAdd = overlay.add;
    Iterator<Preset> it = overlayAdd.iterator();
    while (it.hasNext()) {
      Preset addItem = (Preset) it.next();
      Iterator<Preset> itFind = finalList.iterator();
      // Linear search by name for the first existing entry; i ends as its index, or -1 when no
      // entry matches. The lookup runs against finalList as it grows, so a later "add" entry with
      // the same name as an earlier one replaces it rather than adding a duplicate.
      for (i = 0; ; i++) {
        if (!itFind.hasNext()) {
          i = -1;
          break;
        }
        if (Intrinsics.areEqual(itFind.next().name, addItem.name)) break;
      }
      // A replaced preset keeps the position of the one it replaces, so the order of the built-in
      // list survives overrides.
      if (i >= 0) {
        finalList.set(i, addItem);
      } else {
        finalList.add(addItem);
      }
    }
    List<String> overlayCategories = overlay.categories;
    // Each overlay field that is null falls back to its built-in default on its own, so a config
    // can override icons or adult tags without touching the rest.
    List<String> finalCat = overlayCategories == null ? defaultCategories : overlayCategories;
    Map<String, String> overlayIcons = overlay.icons;
    Map<String, String> finalIcons = overlayIcons == null ? categoryIcons : overlayIcons;
    Set<String> overlayAdult = overlay.adult;
    return new PresetSet(finalCat, finalIcons, overlayAdult == null ? defaultAdultTags : overlayAdult, finalList);
  }

  public static Preset createPreset(String category, String name, String myRole, String counterpart, String goal, String background, String tone, String lengthRule, String personality, String examples, String stage) {
    return new Preset(name, new PersonaProfile(myRole, counterpart, goal, background, tone, lengthRule, personality, examples, null, null, stage, null, null, 31488), category);
  }

  public static Preset createPresetShort(String category, String name, String myRole, String counterpart, String goal, String background, String tone, String lengthRule, String personality, String examples) {
    // Same as createPreset with an empty stage.
    return createPreset(category, name, myRole, counterpart, goal, background, tone, lengthRule, personality, examples, "");
  }
}
