/*
 * A plain holder pairing an int array with a boolean flag.
 */
package unnamed;

class ArrayFlagHolder {

    int[] values;
    boolean flag;

}
