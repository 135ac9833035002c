/*
 * Robolectric tests for ProfileStore. These cover the one-time move of the older single-profile
 * keys into the profile list, a full round trip of every persona field, and how the active index
 * reacts when the list shrinks or is emptied.
 */
package app.chat2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {
   private final Context context = RuntimeEnvironment.getApplication();

   /**
    * Every field gets a distinct seeded value, so any field that is dropped or swapped on reload
    * breaks equality.
    */
   private static Persona persona(String name, String seed) {
      return new Persona(name, new PersonaProfile(seed + "role", seed + "cp", seed + "goal", seed + "bg", seed + "tone", seed + "len", seed + "pers",
            seed + "ex", seed + "mg", seed + "og", seed + "stage", seed + "tactic", seed + "book", seed + "quirks", seed + "reactions"));
   }

   @Test
   public void migratesTheSingleProfileKeysOnce() {
      context.getSharedPreferences("chat_reply_prefs", 0).edit().putString("role", "学长").putString("counterpart", "学妹")
            .putString("goal", "约饭").putString("default_my_gender", "女").commit();
      ProfileStore store = new ProfileStore(context);
      Persona migrated = store.getProfiles().get(0);
      assertEquals("默认", migrated.name);
      // Fields without an old key get empty strings, except the tone and length defaults, and both
      // gender fields come out as "女".
      assertEquals(new PersonaProfile("学长", "学妹", "约饭", "", "真诚走心", "适中(1-2句)", "", "", "女", "女", "", "", "", "", ""), migrated.persona);
      // Once stored as a list, the old keys no longer count.
      store.prefs.edit().putString("role", "别的").commit();
      // A fresh store returns the stored list alone, so the changed old "role" key is ignored.
      assertEquals(Arrays.asList(migrated), new ProfileStore(context).getProfiles());
   }

   @Test
   public void savesAndReloadsEveryFieldAndKeepsTheActiveIndexInRange() {
      ProfileStore store = new ProfileStore(context);
      List<Persona> list = new ArrayList<>(Arrays.asList(persona("甲", "a"), persona("乙", "b"), persona("丙", "c")));
      store.saveProfiles(list);
      store.setActiveIndex(2);
      assertEquals(list, new ProfileStore(context).getProfiles());
      assertEquals("丙", store.getActiveProfile().name);

      list.remove(2);
      store.saveProfiles(list);
      // Removing the active third profile leaves index 2 out of range, and it resets to 0 rather
      // than clamping to 1.
      assertEquals(0, store.getActiveIndex());
      assertEquals("甲", store.getActiveProfile().name);

      store.setActiveIndex(1);
      // Saving an empty list leaves a single "默认" profile and an active index of 0.
      store.saveProfiles(new ArrayList<>());
      List<Persona> left = store.getProfiles();
      assertEquals(1, left.size());
      assertEquals("默认", left.get(0).name);
      assertEquals(0, store.getActiveIndex());
   }
}
