/*
 * Tests for IndexedArrayMap against the Map contract. They check null keys and values, put and
 * replace return values, growth to 42 entries, keys that share a hash, and arrays reused after
 * clear. Equality and hash codes are compared with a HashMap holding the same entries.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class IndexedArrayMapTest {

   /** A key whose instances all share one hash, to exercise the scan over equal hashes. */
   private static final class Collider {
      final String name;

      Collider(String name) {
         this.name = name;
      }

      @Override
      public int hashCode() {
         // With one constant hash, lookups must tell Collider keys apart by equals alone.
         return 7;
      }

      @Override
      public boolean equals(Object other) {
         return other instanceof Collider && ((Collider) other).name.equals(this.name);
      }
   }

   @Test
   public void putGetReplaceRemoveAndNullKey() {
      IndexedArrayMap map = new IndexedArrayMap();
      assertNull(map.put("a", 1));
      // A null key is stored like any other, and put returns null because there was no previous
      // value.
      assertNull(map.put(null, "nothing"));
      assertEquals(1, map.put("a", 2));
      assertEquals(2, map.get("a"));
      assertEquals("nothing", map.get(null));
      assertEquals(2, map.replace("a", 3));
      // The three-argument replace changes nothing unless the current value is equal to the
      // expected one, here 3 rather than 2.
      assertFalse(map.replace("a", 2, 4));
      assertTrue(map.replace("a", 3, 4));
      // Replacing a missing key returns null and adds nothing, which the empty check below
      // confirms.
      assertNull(map.replace("missing", 1));
      assertEquals(4, map.remove("a"));
      assertEquals("nothing", map.remove(null));
      assertTrue(map.isEmpty());
      assertEquals("{}", map.toString());
   }

   @Test
   public void growsPastCachedSizesAndKeepsCollidingKeysApart() {
      IndexedArrayMap map = new IndexedArrayMap();
      // Forty keys take the arrays well past the small sizes the map keeps cached.
      for (int i = 0; i < 40; i++) {
         map.put("k" + i, i);
      }
      Collider x = new Collider("x");
      Collider y = new Collider("y");
      map.put(x, "x");
      map.put(y, "y");
      assertEquals(42, map.size());
      for (int i = 0; i < 40; i++) {
         assertEquals(i, map.get("k" + i));
      }
      // A new Collider equal to y finds y's value even though x has the same hash.
      assertEquals("y", map.get(new Collider("y")));
      assertNull(map.get(new Collider("z")));
      for (int i = 0; i < 40; i += 2) {
         map.remove("k" + i);
      }
      // Removing the 20 even-numbered keys leaves 20 string keys plus both Collider keys, which is
      // 22.
      assertEquals(22, map.size());
      assertNull(map.get("k0"));
      assertEquals(39, map.get("k39"));
      map.clear();
      // Arrays handed back to the cache must come out clean for the next map.
      IndexedArrayMap next = new IndexedArrayMap();
      // Eight Integer keys in a new map would hit stale entries if cleared arrays were reused
      // without being wiped.
      for (int i = 0; i < 8; i++) {
         next.put(i, i);
      }
      for (int i = 0; i < 8; i++) {
         assertEquals(i, next.get(i));
      }
   }

   @Test
   public void equalsAndHashCodeFollowTheMapContract() {
      IndexedArrayMap map = new IndexedArrayMap();
      Map<Object, Object> plain = new HashMap<>();
      map.put("a", 1);
      map.put(null, null);
      plain.put("a", 1);
      plain.put(null, null);
      assertTrue(map.equals(plain));
      // Both maps hold the same entries, so the hash codes must agree.
      assertEquals(plain.hashCode(), map.hashCode());
      plain.remove(null);
      plain.put("b", null);
      // The sizes still match, but "b" mapped to null is absent from the map, so equality must
      // check key presence and not just a null get.
      assertFalse(map.equals(plain));
      IndexedArrayMap other = new IndexedArrayMap();
      other.put(null, null);
      other.put("a", 1);
      // Equality does not depend on insertion order.
      assertTrue(map.equals(other));
   }
}
