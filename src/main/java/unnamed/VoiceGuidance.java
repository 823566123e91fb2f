package unnamed;

import java.util.Vector;

/**
 * class <code>VoiceGuidance</code> is a glue class that plays navigation
 * sounds depending on present navigation directives and updates the map
 * view.
 */
public class VoiceGuidance implements GuidanceListener {
	/** target member map view that shall be updated or null if not needed */
	private volatile MapViewController listener;

	/** route manager that checks deviations and triggers rerouting */
	private final RouteController manager;

	/** navigation sound player */
	private final VoicePrompter audioPlayer;

	/** last used entry */
	private VariantValue currentEntry;

	/** last entry that has a remaining arrival time */
	private VariantValue lastTimedEntry;
		
	public VoiceGuidance(RouteController m) {
		manager = m;
		audioPlayer = m.getRouteInfo();
	}
		
	public void update(VariantValue[] others, double[] otherRadars, float speed, double distance, double distanceEnd, boolean turn, boolean isMan, boolean present, double percentageRemaining) {
		// otherRadars must be non-empty, and distance i belongs to entry i of others.
		double firstDistance = otherRadars[0];

		// A local copy of the volatile field keeps one view for the whole call even if
		// setListener() runs meanwhile.
		MapViewController listener = this.listener;

		// If listener present then we update the map view.
		if (listener != null && !isMan) {
			listener.setView(turn, speed, distance, distanceEnd, firstDistance);

			// Provide updated distance info to the map view
			if (firstDistance < 0.01f && otherRadars.length > 1) {
				// When the first event is practically reached, zoom to the next one instead.
				listener.setZoomTarget(otherRadars[1]);
			} else {
				listener.setZoomTarget(firstDistance);
			}
			// Provide updated view scale to the map view
			listener.setScale(1.25f);
		}

		// distances should be given in the unit "km".

		Vector instructions = new Vector();
		AppController app = AppController.getInstance();
		UnitsStore source = app.getSession().getResourceStore();

		int index = 0;
		// At most three sounds are queued per update.
		for (int i = 0; i < others.length && index < 3; i++) {
			// Only the first queued slot may play a short prompt and update travel time and view.
			boolean canPlayShort = (index == 0);
			
			VariantValue e = others[i];
			double d = otherRadars[i];

			SoundSignature instruction = audioPlayer.selectSound(e, d, speed, canPlayShort, source, app.getResourceProvider().getTimeOffset());
			
			if (canPlayShort && listener != null) {
				int travelTime;

				if (e != null && e.isTurnType()) {

					// avoid dividing by a zero speed
					if (e.getFloatFromBytes() == 0.0f) {
						travelTime = 0;
					} else {
						// Example: firstDistance 0.5 with speed 10 gives 50, before the entry's
						// own duration is added.
						travelTime = (int)(1000 * firstDistance / e.getFloatFromBytes());
					}

					// timestamp information -> remaining duration till manoeuvre
					travelTime += e.getIntFromBytes();

					listener.setMode(travelTime);
					lastTimedEntry = e; //remember this last entry for which there is remaining duration information.
				} else if (e == null) {
					if (lastTimedEntry != null) {
						// Example: 40 percent remaining of a 300 duration gives 120.
						travelTime = (int)(percentageRemaining * lastTimedEntry.getIntFromBytes());
						
					} else {
						float avs = app.getSession().getWaypointStore().getAverageSpeed(true);
						// A zero average speed gives Infinity, which the int cast turns into
						// Integer.MAX_VALUE.
						travelTime = (int)(1000 * firstDistance/avs);	
					}
					listener.setMode(travelTime);
				}
				
				// but do not do anything if a roundabout takeoff is imminent.
				if ((currentEntry == null || !currentEntry.equals(e)) && listener != null && !isMan) {
					listener.setListener(e);
				}
				
				// Remembered so the same entry is not handed to the view again on the next update.
				currentEntry = e;

				if (instruction == null) {
					// nothing usually should be emitted in that case,
					// except on the first pass of a trip.
					if (present) {
						// Without present, update returns here and nothing queued is played.
						instructions.addElement(audioPlayer.selectSound(VariantValue.ofType((short) 0), 0.0, speed, canPlayShort, source, app.getResourceProvider().getTimeOffset()));
						index++;
						// Queues a type 0 sound, then retries the same entry; index moved on, so
						// canPlayShort is now false.
						i--;
						continue;
					}
					return;
				}

				if (instruction.secondType == 22 && listener != null) {
					listener.reset();
				}
			}

			// For later slots a missing sound ends the queue.
			if (instruction == null) {
				break;
			}
		
			instructions.addElement(instruction);
			index++;

			// if we are not getting close to an expected event, omit the following events
			if (canPlayShort) {
				// Following events are only queued when the first lies within 1.5.
				if (d > 1.5) {
					break;
				}
			}
		}

		if (!instructions.isEmpty()) {
			SoundSignature[] sounds = new SoundSignature[instructions.size()];
			instructions.copyInto(sounds);

			audioPlayer.play(new EntryBatch(sounds), app.getScreenDisplay());
		}
	}

	public void setValues(double[] dist, float currentSpeed, VariantValue[] entries) {
		// Skip the warning if the map view reports it is not in range.
		MapViewController c = listener;
		// dist needs at least one element even when entries is empty.
		if (c != null && !c.isInRange(currentSpeed, dist[0])) {
			return;
		}

		// If minimal radar distances have been entered
		// then we construct a prompt and then play it.
		AppController app = AppController.getInstance();
		Vector inst = new Vector();

		// Stops at the first null entry or the first entry without a sound.
		for (int i = 0; i < entries.length && entries[i] != null; i++) {
			boolean m = (i == 0) ? true : false;

			SoundSignature t = audioPlayer.selectSound(entries[i], dist[i], currentSpeed, m, app.getSession().getResourceStore(), app.getResourceProvider().getTimeOffset());
			if (t == null) {
				break;
			}

			inst.addElement(t);
		}

		if (inst.size() > 0) {
			SoundSignature[] sounds = new SoundSignature[inst.size()];
			inst.copyInto(sounds);

			audioPlayer.playWithPriority(new EntryBatch(sounds), 2, app.getScreenDisplay());
		}
	}

	/**
	 * @see GuidanceListener#stop()
	 */
	public void stop() {
		if (listener != null) {
			listener.startAnimation();
		}
	}

	/**
	 * @see GuidanceListener#setBounds(GeoPoint,GeoPoint)
	 */
	public void setBounds(GeoPoint e, GeoPoint endpoints) {
		MapViewController listener = this.listener;

		// A missing endpoint triggers rerouting with 0 and counts as a large deviation.
		boolean large = (endpoints == null);
		if (large) {
			manager.rerouteOmitting(0);
		} else {
			double distance_km = GeoMath.distance(e, endpoints);
			// checkDeviation() gets the distance times 1000; the view gets the unscaled value.
			double distance = distance_km * 1000.0;

			large = manager.checkDeviation(distance, e);

			if (listener != null) {
				listener.setRotation(distance_km);
				listener.setOverlay(endpoints);
			}
		}

		if (large) {
			if (listener != null) {
				listener.refresh4();
			}

			// indicate that new route is being calculated
			audioPlayer.playIfDue(VoicePrompter.ALT_ENTRY, AppController.getInstance().getScreenDisplay(), false);
		}

		if (listener != null) {
			listener.setScale(1.5f);
		}
	}

	/**
	 * @see GuidanceListener#reset()
	 */
	public void reset() {
		// clear last audio entry uttered as we might move towards 
		// another pos which might contain an audio entry identical to the
		// last one uttered
		currentEntry = null;

		MapViewController listener = this.listener;
		if (listener != null) {
			listener.stopAnimation();
		}
	}

	public void start() {
		MapViewController c = listener;
		// Without a view the alert always plays; with one, only while it animates.
		boolean flag = (c == null) ? true : c.isAnimating();

		if (flag) {
			AppController app = AppController.getInstance();
			audioPlayer.playWithPriority(new EntryBatch(VoicePrompter.ALERT_SOUNDS), 0, app.getScreenDisplay());
		}
	}

	/**
	 * @return the listener
	 */
	public MapViewController getListener() {
		return listener;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(MapViewController listener) {
		this.listener = listener;
	}

	public void updateTravelTime(int time) {
		MapViewController listener = this.listener;
		if (listener != null) {
			listener.setMode(time);
		}
	}

	public void finish() {
		MapViewController listener = this.listener;
		if (listener != null) {
			listener.clear();
		}

		audioPlayer.playIfDue(VoicePrompter.DEFAULT_ENTRY, AppController.getInstance().getScreenDisplay(), false);
	}
}
