/*
 * Base setter where only setFlag must be implemented; the other setters do nothing.
 */
package unnamed;

/**
 * The Class ValueSetter.
 */
public abstract class ValueSetter {
   public void setIntValue(int value) {
   }

   public void setStringValue(String value) {
   }

   public abstract void setFlag(boolean value);
}
