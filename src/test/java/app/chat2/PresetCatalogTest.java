/*
 * Robolectric tests for PresetCatalog.loadPresets. With nothing cached it must return the built-in
 * categories, adult tags and presets. A remote config cached in shared preferences can replace the
 * categories, add or replace presets by name and hide presets by name.
 */
package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresetCatalogTest {
   private final Context context = RuntimeEnvironment.getApplication();

   /**
    * Returns the first preset with exactly this name, or null when none matches.
    */
   private static Preset find(List<Preset> presets, String name) {
      for (Preset p : presets) {
         if (p.name.equals(name)) {
            return p;
         }
      }
      return null;
   }

   @Test
   public void withoutRemoteConfigGivesTheBuiltInLibrary() {
      PresetSet set = PresetCatalog.loadPresets(context);
      assertEquals(PresetCatalog.defaultCategories, set.categories);
      assertEquals(PresetCatalog.defaultAdultTags, set.adult);
      assertEquals(PresetCatalog.builtInPresets, set.presets);
      for (Preset p : set.presets) {
         // Every preset's category must be listed and must also have an icon entry.
         assertTrue(p.name, set.categories.contains(p.category) && set.icons.containsKey(p.category));
      }
      // The practice screen offers these scenes by exact name.
      for (String name : Arrays.asList("哄对象 / 认错道歉", "冷战破冰", "刚加好友·开场破冰", "被冷落·把天聊回暖", "相亲", "约对方出来", "表白",
            "挽回 / 复合", "高情商怼人（嘴替）", "被催婚·应对长辈", "提议开放关系", "谈薪 / 加薪", "被裁员·谈补偿")) {
         Preset p = find(set.presets, name);
         assertNotNull(name, p);
         // Each scene offered by name needs a non-empty counterpart, goal and background, and its
         // category must not be a reserved tag.
         assertFalse(name, p.persona.counterpart.isEmpty() || p.persona.goal.isEmpty() || p.persona.background.isEmpty());
         assertFalse(name, PresetCatalog.reservedTags.contains(p.category));
      }
   }

   @Test
   public void cachedRemoteConfigOverlaysCategoriesAddsAndHides() {
      // The second category's icon is blank, and the third added preset has an empty name, so
      // these test the rejection paths.
      String config = "{\"presets\":{\"categories\":[{\"name\":\"新类\",\"icon\":\"🆕\",\"adult\":true},{\"name\":\"恋爱场景\",\"icon\":\" \"}],"
            + "\"add\":[{\"name\":\"表白\",\"category\":\"新类\",\"counterpart\":\"同事\"},{\"name\":\"新场景\",\"category\":\"恋爱场景\",\"tone\":\"\"},{\"name\":\"\",\"category\":\"新类\"}],"
            + "\"hide\":[\"相亲\"]}}";
      // The config is cached under the "remote_config" preferences and the "app_config_json" key,
      // where loadPresets reads it.
      context.getSharedPreferences("remote_config", 0).edit().putString("app_config_json", config).commit();
      PresetSet set = PresetCatalog.loadPresets(context);

      // The config's categories replace the defaults entirely, in the config's order.
      assertEquals(Arrays.asList("新类", "恋爱场景"), set.categories);
      // A blank icon gives no icon entry, and only a category flagged adult is counted as adult.
      assertEquals(Collections.singletonMap("新类", "🆕"), set.icons);
      assertEquals(Collections.singleton("新类"), set.adult);
      // One hidden, one replaced, one appended, one skipped for its blank name.
      assertEquals(PresetCatalog.builtInPresets.size(), set.presets.size());
      assertNotNull(find(PresetCatalog.builtInPresets, "相亲"));
      assertEquals(null, find(set.presets, "相亲"));
      // The added "表白" takes the built-in one's place.
      Preset replaced = find(set.presets, "表白");
      assertEquals("同事", replaced.persona.counterpart);
      assertEquals("新类", replaced.category);
      // The replacement keeps the built-in's slot, still after 约对方出来 once 相亲 is removed.
      assertEquals("约对方出来", set.presets.get(set.presets.indexOf(replaced) - 1).name);
      Preset added = set.presets.get(set.presets.size() - 1);
      assertEquals("新场景", added.name);
      // An empty tone in an added preset falls back to "真诚走心".
      assertEquals("真诚走心", added.persona.tone);
   }
}
