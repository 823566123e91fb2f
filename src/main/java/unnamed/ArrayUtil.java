package unnamed;

/**
 * Array helpers CLDC lacks (java.util.Arrays is not there).
 */
final class ArrayUtil
{
  /**
   * Sets the elements from index from (inclusive) to to (exclusive) to value.
   */
  static void fill(byte[] array, int from, int to, byte value)
  {
    for (int i = from; i < to; i++)
    {
      array[i] = value;
    }
  }
}
