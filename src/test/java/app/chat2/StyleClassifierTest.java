package app.chat2;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StyleClassifierTest {

   private static Playbook scene(String name) {
      for (Preset p : PresetCatalog.builtInPresets) {
         if (p.name.equals(name)) {
            return StyleClassifier.classify(p.persona);
         }
      }
      throw new AssertionError(name);
   }

   @Test
   public void picksThePlaybookFromThePresetsFields() {
      // Background keywords, in priority order: win-back before confession before work topics.
      assertSame(StyleClassifier.WINBACK, scene("挽回 / 复合"));
      assertSame(StyleClassifier.CONFESS, scene("表白"));
      assertSame(StyleClassifier.NEGOTIATION, scene("谈薪 / 加薪"));
      // No keyword: the stage decides, then the counterpart.
      assertSame(StyleClassifier.ICE_BREAK, scene("被冷落·把天聊回暖"));
      assertSame(StyleClassifier.SOCIAL, scene("被催婚·应对长辈"));
      // Goal wording of the adult scene; role and tone of the kink template.
      assertSame(StyleClassifier.FAST_DATE, scene("同城速约"));
      assertSame(StyleClassifier.DOMINANT, scene("温柔主导（S）"));
      PersonaProfile plain = new PersonaProfile("", "", "", "", "礼貌正式", "", "", "", "", "", "", "", "", 0);
      assertSame(StyleClassifier.WORKPLACE, StyleClassifier.classify(plain));
   }
}
