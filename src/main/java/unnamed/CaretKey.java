/*
 * A key button showing "^" whose label, shifted or not, is always message 411.
 */
package unnamed;

public class CaretKey extends KeyButton {

    public CaretKey() {
        super("^",
                10,
                true);
    }

    CaretKey(int weight) {
        super("^",
                10,
                weight,
                true);
    }

    public String getLabel(boolean shiftPressed) {
        return Messages.get(411);
    }
}
