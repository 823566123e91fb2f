/*
 * Reads a speed limit from its PropertyBag under the key "sp" and compares speeds against it; a
 * speed equal to the limit is not over it.
 */
package unnamed;

public class SpeedLimitChecker extends PropsComponent {

    protected SpeedLimitChecker(PropertyBag props) {
        super(props);
    }

    public int getSpeedLimit() {
        return props.getInteger("sp");
    }

    public boolean isOverLimit(int actualSpeed) {
        return actualSpeed > getSpeedLimit();
    }
}
