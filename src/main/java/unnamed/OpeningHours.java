/*
 * Reads day and hour bounds from the property bag. isOpenAt includes both ends of each range, so
 * days 1–5 with hours 8–17 accept day 5 at hour 17.
 */
package unnamed;

public class OpeningHours extends PropsComponent {
	protected OpeningHours(PropertyBag props) {
		super(props);
	}

	public int getStartDayOfWeek() {
		return props.getInteger("sdow");
	}

	public int getEndDayOfWeek() {
		return props.getInteger("fdow");
	}


	public int getStartHourOfDay() {
		return props.getInteger("shod");
	}

	public int getEndHourOfDay() {
		return props.getInteger("fhod");
	}

	public boolean isOpenAt(final int dayOfWeek, final int hourOfDay) {
		return getStartDayOfWeek() <= dayOfWeek && dayOfWeek <= getEndDayOfWeek() &&
				getStartHourOfDay() <= hourOfDay && hourOfDay <= getEndHourOfDay();
	}
}
