package unnamed;

public abstract class AbstractRouteGps
		extends GpsFacade
{
	private final TripRoute route;

	private final IndexedSearch routeSegments;

	protected final ManeuverInfo routeSegment;

	public AbstractRouteGps(TripRoute route, IndexedSearch routeSegments)
	{
		this.route = route;
		// Every new instance resets the route's navigation before the notifier is set.
		route.resetNavigation();
		this.routeSegments = routeSegments;
		routeSegment = new ManeuverInfo();
		setNotifier(new RouteNotifier(this));
	}

	protected final void nextWaypoint()
	{
		route.recalculate(true);
	}

	protected final int getCount()
	{
		return route.getPointCount();
	}

	protected final boolean getDirection(int index)
	{
		return route.isSegmentFlagged(index);
	}

	protected final void bind(int index)
	{
		// Every segment id maps to the same routeSegment object, so each bind replaces its
		// contents for all ids bound before.
		routeSegments.put(route.getSegmentId(index), routeSegment);
	}
}
