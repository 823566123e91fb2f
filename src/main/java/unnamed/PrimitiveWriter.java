/*
 * Declares a sink for primitives, strings, ResourceLoader objects, and arrays of each primitive
 * type and of strings; every write may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface PrimitiveWriter {
  void writeBoolean(boolean value) throws IOException;

  void writeByte(byte value) throws IOException;

  void writeShort(short value) throws IOException;

  void writeChar(char value) throws IOException;

  void writeInt(int value) throws IOException;

  void writeLong(long value) throws IOException;

  void writeFloat(float value) throws IOException;

  void writeDouble(double value) throws IOException;

  void writeString(String value) throws IOException;

  /**
   * Objects are accepted only as ResourceLoader values.
   */
  void writeObject(ResourceLoader value) throws IOException;

  void writeBooleanArray(boolean[] values) throws IOException;

  void writeByteArray(byte[] values) throws IOException;

  void writeShortArray(short[] values) throws IOException;

  void writeCharArray(char[] values) throws IOException;

  void writeIntArray(int[] values) throws IOException;

  void writeLongArray(long[] values) throws IOException;

  void writeFloatArray(float[] values) throws IOException;

  void writeDoubleArray(double[] values) throws IOException;

  void writeStringArray(String[] values) throws IOException;
}
