/*
 * Loads the app's resources under Robolectric and asks Resources for the entry name behind each
 * pinned id. It also checks that the color and the drawable at those ids resolve.
 */
package com.lantatro.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

   /** The code calls these resources by number: aapt must keep the numbers. */
   @Test
   public void pinnedIdsResolveToTheirResources() {
      Context context = RuntimeEnvironment.getApplication();
      Resources res = context.getResources();
      // Checks the generated R field as well as the literal, so a renumbering shows up here as a
      // failed equality.
      assertEquals(0x7f050326, R.color.text_primary);
      assertEquals("text_primary", res.getResourceEntryName(0x7f050326));
      assertEquals(0xFF1F2330, context.getColor(0x7f050326));
      assertEquals("bg_card", res.getResourceEntryName(0x7f07011a));
      // A non-null drawable shows that the id resolves to a resource that can be loaded, not only
      // to a name.
      assertNotNull(context.getDrawable(0x7f07011a));
      assertEquals("nav_model", res.getResourceEntryName(0x7f080152));
   }
}
