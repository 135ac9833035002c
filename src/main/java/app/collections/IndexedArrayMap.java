/*
 * Stores key-value pairs in two parallel arrays: hashes holds each entry's key hash, and array
 * holds the key at slot 2i and its value at slot 2i+1. Lookups binary-search hashes through
 * ArrayHelpers, then scan the run of equal hashes for a key that equals the one asked for. put
 * inserts at the position a failed search reports and shifts later entries right. Arrays of
 * capacity 4 and 8 are recycled through two static pools shared by every instance under the class
 * lock. Mutating methods throw ConcurrentModificationException when size changed during their
 * work.
 */
package app.collections;

import java.util.ConcurrentModificationException;
import java.util.Map;

public class IndexedArrayMap {
   /**
    * Interleaved storage: slot 2i holds entry i's key and 2i+1 its value, so its length is twice
    * the capacity of hashes.
    */
   public Object[] array;
   // Recycled arrays of capacity 8; slot 0 links to the next cached array, slot 1 holds its hashes.
   public static Object[] basePool;
   /**
    * Number of arrays chained in basePool; freeArrays stops pooling once it reaches 10.
    */
   public static int basePoolSize;
   // Recycled arrays of capacity 4, chained the same way.
   public static Object[] smallArrayPool;
   public static int smallArrayPoolSize;
   /**
    * Key hash of each entry, in the order lookups search; a null key is stored with hash 0.
    */
   public int[] hashes;
   public int size;

   /**
    * Starts on the shared empty arrays, so nothing is allocated until the first put, which
    * requests capacity 4.
    */
   public IndexedArrayMap() {
      this.hashes = ArrayHelpers.EMPTY_INTS;
      this.array = ArrayHelpers.EMPTY_OBJECTS;
      this.size = 0;
   }

   /**
    * Pools the arrays only when hashes has length 8 or 4 and that pool holds fewer than 10;
    * anything else is left to the garbage collector. Slot 0 links to the previous pool head and
    * slot 1 keeps hashes. Slots 2 through 2*size-1 are nulled so the pool does not keep entries
    * alive; with size 3 that clears slots 5 down to 2.
    */
   public static void freeArrays(int[] hashes, Object[] array, int size) {
      if (hashes.length == 8) {
         synchronized (IndexedArrayMap.class) {
            if (basePoolSize < 10) {
               array[0] = basePool;
               array[1] = hashes;
               for (int i = (size << 1) - 1; i >= 2; --i) {
                  array[i] = null;
               }
               basePool = array;
               ++basePoolSize;
            }
         }
      } else if (hashes.length == 4) {
         synchronized (IndexedArrayMap.class) {
            if (smallArrayPoolSize < 10) {
               array[0] = smallArrayPool;
               array[1] = hashes;
               for (int i = (size << 1) - 1; i >= 2; --i) {
                  array[i] = null;
               }
               smallArrayPool = array;
               ++smallArrayPoolSize;
            }
         }
      }
   }

   /**
    * For capacity 8 or 4, pops the head of the matching pool and clears its link and hashes slots;
    * otherwise it allocates fresh arrays. It only replaces the fields, so callers must hold the
    * old arrays to copy from and release them afterwards.
    */
   public final void allocateArrays(int capacity) {
      if (capacity == 8) {
         synchronized (IndexedArrayMap.class) {
            Object[] cached = basePool;
            if (cached != null) {
               this.array = cached;
               basePool = (Object[]) cached[0];
               this.hashes = (int[]) cached[1];
               cached[1] = null;
               cached[0] = null;
               --basePoolSize;
               return;
            }
         }
      } else if (capacity == 4) {
         synchronized (IndexedArrayMap.class) {
            Object[] cached = smallArrayPool;
            if (cached != null) {
               this.array = cached;
               smallArrayPool = (Object[]) cached[0];
               this.hashes = (int[]) cached[1];
               cached[1] = null;
               cached[0] = null;
               --smallArrayPoolSize;
               return;
            }
         }
      }

      this.hashes = new int[capacity];
      this.array = new Object[capacity << 1];
   }

   public final void ensureCapacity(int minimumCapacity) {
      int size = this.size;
      int[] hashes = this.hashes;
      // Only grows: a capacity already at or above minimumCapacity leaves storage untouched,
      // though the size check below still runs.
      if (hashes.length < minimumCapacity) {
         Object[] array = this.array;
         this.allocateArrays(minimumCapacity);
         if (this.size > 0) {
            System.arraycopy(hashes, 0, this.hashes, 0, size);
            System.arraycopy(array, 0, this.array, 0, size << 1);
         }

         // The old arrays are handed to the pool after their contents were copied; freeArrays
         // ignores capacities other than 4 and 8.
         freeArrays(hashes, array, size);
      }

      if (this.size != size) {
         throw new ConcurrentModificationException();
      }
   }

   /**
    * Returns the entry index, or a negative value whose complement is where the key would be
    * inserted. Several keys can share a hash, so after the binary search lands in a run of equal
    * hashes it scans forward, then backward. Example: for hashes [3, 5, 5, 5, 9] and an unmatched
    * key with hash 5, the forward scan stops at end = 4 and the method returns ~4 = -5, so put
    * inserts after the run. key must be non-null.
    */
   public final int indexOfKeyHashed(int hash, Object key) {
      int size = this.size;
      if (size == 0) {
         return -1;
      } else {
         int[] hashes = this.hashes;

         int index;
         try {
            index = ArrayHelpers.binarySearch(size, hash, hashes);
         } catch (ArrayIndexOutOfBoundsException e) {
            // An out-of-range index here means the arrays changed during the search, so it is
            // reported as concurrent modification.
            throw new ConcurrentModificationException();
         }

         if (index < 0) {
            return index;
         } else if (key.equals(this.array[index << 1])) {
            return index;
         } else {
            int end;
            for (end = index + 1; end < size && this.hashes[end] == hash; ++end) {
               if (key.equals(this.array[end << 1])) {
                  return end;
               }
            }

            --index;

            while (index >= 0 && this.hashes[index] == hash) {
               if (key.equals(this.array[index << 1])) {
                  return index;
               }

               --index;
            }

            // Not found: encode the insertion point after the run of equal hashes.
            return ~end;
         }
      }
   }

   /**
    * Runs the same search as indexOfKeyHashed with hash 0 but matches a null key by reference,
    * since non-null keys whose hash is 0 share the same run.
    */
   public final int indexOfNull() {
      int size = this.size;
      if (size == 0) {
         return -1;
      } else {
         int[] hashes = this.hashes;

         int index;
         try {
            index = ArrayHelpers.binarySearch(size, 0, hashes);
         } catch (ArrayIndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
         }

         if (index < 0) {
            return index;
         } else if (this.array[index << 1] == null) {
            return index;
         } else {
            int end;
            for (end = index + 1; end < size && this.hashes[end] == 0; ++end) {
               if (this.array[end << 1] == null) {
                  return end;
               }
            }

            --index;

            while (index >= 0 && this.hashes[index] == 0) {
               if (this.array[index << 1] == null) {
                  return index;
               }

               --index;
            }

            return ~end;
         }
      }
   }

   public final int indexOfKey(Object key) {
      return key == null ? this.indexOfNull() : this.indexOfKeyHashed(key.hashCode(), key);
   }

   /**
    * Scans the odd value slots linearly and returns the first match; i >> 1 turns a slot into an
    * entry index, so slot 5 is entry 2.
    */
   public final int indexOfValue(Object value) {
      int limit = this.size * 2;
      Object[] array = this.array;
      if (value == null) {
         for (int i = 1; i < limit; i += 2) {
            if (array[i] == null) {
               return i >> 1;
            }
         }
      } else {
         for (int i = 1; i < limit; i += 2) {
            if (value.equals(array[i])) {
               return i >> 1;
            }
         }
      }

      return -1;
   }

   public final void clear() {
      int size = this.size;
      // Installs the empty arrays before freeing the old ones, so the map never points at arrays
      // that are now in a pool.
      if (size > 0) {
         int[] hashes = this.hashes;
         Object[] array = this.array;
         this.hashes = ArrayHelpers.EMPTY_INTS;
         this.array = ArrayHelpers.EMPTY_OBJECTS;
         this.size = 0;
         freeArrays(hashes, array, size);
      }

      if (this.size <= 0) {
      } else {
         throw new ConcurrentModificationException();
      }
   }

   public final boolean containsKey(Object key) {
      return this.indexOfKey(key) >= 0;
   }

   public final boolean containsValue(Object value) {
      return this.indexOfValue(value) >= 0;
   }

   public final Object get(Object key) {
      return this.getOrDefault(key, (Object)null);
   }

   public final Object getOrDefault(Object key, Object defaultValue) {
      int index = this.indexOfKey(key);
      // A key mapped to null returns null, not defaultValue; only a missing key falls back.
      return index >= 0 ? this.array[(index << 1) + 1] : defaultValue;
   }

   public final Object keyAt(int index) {
      return this.array[index << 1];
   }

   public final Object put(Object key, Object value) {
      int size = this.size;
      int hash;
      int index;
      if (key == null) {
         index = this.indexOfNull();
         hash = 0;
      } else {
         hash = key.hashCode();
         index = this.indexOfKeyHashed(hash, key);
      }

      // For an existing key the value is overwritten in place and the previous one returned, with
      // no change in size or order.
      if (index >= 0) {
         int valueIndex = (index << 1) + 1;
         Object[] array = this.array;
         Object old = array[valueIndex];
         array[valueIndex] = value;
         return old;
      }

      int insertIndex = ~index;
      int[] hashes = this.hashes;
      if (size >= hashes.length) {
         // Growth picks 4 below size 4, 8 for sizes 4 to 7, and 1.5 times size from 8 up; size 12
         // grows to 18.
         int newCapacity = 8;
         if (size >= 8) {
            newCapacity = (size >> 1) + size;
         } else if (size < 4) {
            newCapacity = 4;
         }

         Object[] array = this.array;
         this.allocateArrays(newCapacity);
         if (size != this.size) {
            throw new ConcurrentModificationException();
         }

         int[] newHashes = this.hashes;
         if (newHashes.length > 0) {
            System.arraycopy(hashes, 0, newHashes, 0, hashes.length);
            System.arraycopy(array, 0, this.array, 0, array.length);
         }

         freeArrays(hashes, array, size);
      }

      // Shifts the entries from insertIndex onward right by one to open a gap, keeping the search
      // order.
      if (insertIndex < size) {
         int[] currentHashes = this.hashes;
         int next = insertIndex + 1;
         System.arraycopy(currentHashes, insertIndex, currentHashes, next, size - insertIndex);
         Object[] array = this.array;
         System.arraycopy(array, insertIndex << 1, array, next << 1, this.size - insertIndex << 1);
      }

      int currentSize = this.size;
      // The write happens only if size is still what this call read; a newly added key always
      // yields null.
      if (size == currentSize) {
         int[] currentHashes = this.hashes;
         if (insertIndex < currentHashes.length) {
            currentHashes[insertIndex] = hash;
            Object[] array = this.array;
            int keyIndex = insertIndex << 1;
            array[keyIndex] = key;
            array[keyIndex + 1] = value;
            ++currentSize;
            this.size = currentSize;
            return null;
         }
      }

      throw new ConcurrentModificationException();
   }

   /**
    * A key mapped to null counts as absent and is overwritten; otherwise the stored non-null value
    * is returned and nothing changes.
    */
   public final Object putIfAbsent(Object key, Object value) {
      Object existing = this.getOrDefault(key, (Object)null);
      return existing == null ? this.put(key, value) : existing;
   }

   public final Object remove(Object key) {
      int index = this.indexOfKey(key);
      // null comes back both for a missing key and for a key whose value was null.
      return index >= 0 ? this.removeAt(index) : null;
   }

   /**
    * Removing the last entry frees the arrays and returns to the empty ones. With more entries,
    * storage shrinks when capacity exceeds 8 and size is under a third of it, to the larger of 8
    * and 1.5 times size. Example: capacity 30 at size 9 becomes 13, and the old arrays are not
    * pooled because their capacity is over 8. Otherwise later entries shift left and the freed
    * last pair is nulled.
    */
   public final Object removeAt(int index) {
      Object[] array = this.array;
      int keyIndex = index << 1;
      Object removed = array[keyIndex + 1];
      int size = this.size;
      int newSize = 0;
      if (size <= 1) {
         freeArrays(this.hashes, array, size);
         this.hashes = ArrayHelpers.EMPTY_INTS;
         this.array = ArrayHelpers.EMPTY_OBJECTS;
      } else {
         newSize = size - 1;
         int[] hashes = this.hashes;
         int length = hashes.length;
         // Shrink the storage when it is mostly empty.
         if (length > 8 && size < hashes.length / 3) {
            this.allocateArrays(size > 8 ? size + (size >> 1) : 8);
            if (size != this.size) {
               throw new ConcurrentModificationException();
            }

            if (index > 0) {
               System.arraycopy(hashes, 0, this.hashes, 0, index);
               System.arraycopy(array, 0, this.array, 0, keyIndex);
            }

            if (index < newSize) {
               int next = index + 1;
               int[] newHashes = this.hashes;
               int count = newSize - index;
               System.arraycopy(hashes, next, newHashes, index, count);
               System.arraycopy(array, next << 1, this.array, keyIndex, count << 1);
            }
         } else {
            if (index < newSize) {
               int next = index + 1;
               int count = newSize - index;
               System.arraycopy(hashes, next, hashes, index, count);
               Object[] currentArray = this.array;
               System.arraycopy(currentArray, next << 1, currentArray, keyIndex, count << 1);
            }

            Object[] lastArray = this.array;
            int lastIndex = newSize << 1;
            lastArray[lastIndex] = null;
            lastArray[lastIndex + 1] = null;
         }
      }

      if (size != this.size) {
         throw new ConcurrentModificationException();
      }

      this.size = newSize;
      return removed;
   }

   public final boolean remove(Object key, Object value) {
      int index = this.indexOfKey(key);
      if (index >= 0) {
         Object current = this.valueAt(index);
         // Removes only when the current value is the same reference as value or equals it, so a
         // null value matches only a stored null.
         if (value == current || value != null && value.equals(current)) {
            this.removeAt(index);
            return true;
         }
      }

      return false;
   }

   public final Object replace(Object key, Object value) {
      int index = this.indexOfKey(key);
      if (index >= 0) {
         index = (index << 1) + 1;
         Object old = this.array[index];
         this.array[index] = value;
         return old;
      } else {
         return null;
      }
   }

   public final boolean replace(Object key, Object oldValue, Object newValue) {
      int index = this.indexOfKey(key);
      if (index >= 0) {
         Object current = this.valueAt(index);
         if (current == oldValue || oldValue != null && oldValue.equals(current)) {
            index = (index << 1) + 1;
            this.array[index] = newValue;
            return true;
         }
      }

      return false;
   }

   public final boolean isEmpty() {
      boolean empty;
      if (this.size <= 0) {
         empty = true;
      } else {
         empty = false;
      }

      return empty;
   }

   public final Object valueAt(int index) {
      return this.array[(index << 1) + 1];
   }

   public final int size() {
      return this.size;
   }

   @Override
   public final String toString() {
      if (this.isEmpty()) {
         return "{}";
      } else {
         StringBuilder builder = new StringBuilder(this.size * 28);
         builder.append('{');

         for (int i = 0; i < this.size; ++i) {
            if (i > 0) {
               builder.append(", ");
            }

            Object key = this.keyAt(i);
            // A map stored inside itself prints as (this Map) instead of recursing without end.
            if (key != this) {
               builder.append(key);
            } else {
               builder.append("(this Map)");
            }

            builder.append('=');
            Object value = this.valueAt(i);
            if (value != this) {
               builder.append(value);
            } else {
               builder.append("(this Map)");
            }
         }

         return builder.append('}').toString();
      }
   }

   @Override
   public final int hashCode() {
      int[] hashes = this.hashes;
      Object[] array = this.array;
      int size = this.size;
      int valueIndex = 1;
      int result = 0;

      for (int i = 0; i < size; ++i) {
         Object value = array[valueIndex];
         int hash = hashes[i];
         // Sums key hash XOR value hash over the entries, the java.util.Map formula, so the result
         // does not depend on entry order.
         result += (value == null ? 0 : value.hashCode()) ^ hash;
         valueIndex += 2;
      }

      return result;
   }

   /**
    * Accepts another IndexedArrayMap or any java.util.Map with the same size and entries; a null
    * value counts only if the other map has the key. Lookups that throw NullPointerException or
    * ClassCastException in the other map are read as not equal.
    */
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }

      if (other instanceof IndexedArrayMap) {
         IndexedArrayMap map = (IndexedArrayMap) other;
         if (this.size != map.size) {
            return false;
         }

         try {
            for (int i = 0; i < this.size; ++i) {
               Object key = this.keyAt(i);
               Object value = this.valueAt(i);
               Object otherValue = map.getOrDefault(key, (Object)null);
               if (value == null) {
                  if (otherValue != null || !map.containsKey(key)) {
                     return false;
                  }
               } else if (!value.equals(otherValue)) {
                  return false;
               }
            }

            return true;
         } catch (NullPointerException | ClassCastException e) {
            return false;
         }
      }

      if (other instanceof Map) {
         Map map = (Map) other;
         if (this.size != map.size()) {
            return false;
         }

         try {
            for (int i = 0; i < this.size; ++i) {
               Object key = this.keyAt(i);
               Object value = this.valueAt(i);
               Object otherValue = map.get(key);
               if (value == null) {
                  if (otherValue != null || !map.containsKey(key)) {
                     return false;
                  }
               } else if (!value.equals(otherValue)) {
                  return false;
               }
            }

            return true;
         } catch (NullPointerException | ClassCastException e) {
            return false;
         }
      }

      return false;
   }
}
