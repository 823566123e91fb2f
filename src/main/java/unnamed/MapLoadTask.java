/*
 * Runs the inherited trip-saving routine on a supplied data stream, passing NaN for the superclass
 * float parameter. It uses the current application session and its user points registry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MapLoadTask extends TripSaver
{
	private final DataInputStream mapStream;
	
	public MapLoadTask(WaypointList points, MapListener listener, boolean fileAlternative, DataInputStream stream)
	{
		super(points, Float.NaN, listener, fileAlternative);
		this.mapStream = stream;
	}

	protected boolean doExecute() throws IOException, ProblemException
	{
		AppController app = AppController.getInstance();
		AppSettings session = app.getSession();
		SettingsStore options = session.getUserPointsRegistry();
		
		// `target`, `addSurround` and `waypointCopy` are inherited state, not fields of this
		// class. The boolean result comes straight from `saveTrip`.
		return saveTrip(app, session, options, mapStream, target, addSurround, waypointCopy);
	}
}
