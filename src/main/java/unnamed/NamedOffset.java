/*
 * Pairs a name, which can be changed, with a fixed integer offset.
 */
package unnamed;

final class NamedOffset {

  final int offset;
  String name;

  NamedOffset( String name, int offset ) {
    this.name = name;
    this.offset = offset;
  }
}
