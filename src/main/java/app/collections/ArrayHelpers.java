package app.collections;

/**
 * Shared empty arrays and the search that IndexedArrayMap uses on its sorted hash array.
 */
public final class ArrayHelpers {
   public static final int[] EMPTY_INTS = new int[0];
   public static final Object[] EMPTY_OBJECTS = new Object[0];

   private ArrayHelpers() {
   }

   /**
    * Searches the first size entries of the ascending array for value. Returns its index, or the
    * bitwise complement of the index where it would be inserted.
    */
   public static int binarySearch(int size, int value, int[] array) {
      int low = 0;
      int high = size - 1;
      while (low <= high) {
         int mid = (low + high) >>> 1;
         int midValue = array[mid];
         if (midValue < value) {
            low = mid + 1;
         } else if (midValue > value) {
            high = mid - 1;
         } else {
            return mid;
         }
      }
      return ~low;
   }
}
