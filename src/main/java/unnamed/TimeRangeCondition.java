package unnamed;

/**
 * Route segment metadata of type 2: a condition that holds within a span of time
 * ("st" start, "ft" finish, milliseconds, like OpeningHours' s.../f... keys).
 */
public class TimeRangeCondition extends PropsComponent {

    protected TimeRangeCondition(PropertyBag props) {
        super(props);
    }

    public long getStartTime() {
        return props.getLong("st").longValue();
    }

    public long getEndTime() {
        return props.getLong("ft").longValue();
    }

    public boolean isActive(long time) {
        return getStartTime() <= time && time <= getEndTime();
    }
}
