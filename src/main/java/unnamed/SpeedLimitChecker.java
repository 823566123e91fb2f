package unnamed;

public class SpeedLimitChecker extends ConditionRecord {

    protected SpeedLimitChecker(PropertyBag props) {
        super(props);
    }

    public int getSpeedLimit() {
        return properties.getInteger("sp");
    }

    public boolean isOverLimit(int actualSpeed) {
        return actualSpeed > getSpeedLimit();
    }
}
