/*
 * Tracks an observer along a planned trip and turns each position fix into listener calls:
 * upcoming manoeuvres, warnings ahead, overspeed against the trip, arrival, leaving the route, or
 * the nearest route vertex. `update` fixes up the position and heading, then scores candidate
 * segments through `evaluateSegment`. The candidates are trip segments in the active interval that
 * were also found near the observer. The best match goes into inherited fields (`minDistanceSq`,
 * `routeIndex`, `closestTripIndex`, `tripAlignment`), and `processRouteState` picks which
 * notifications to send from them. State kept between updates includes `pendingManoeuvre`,
 * `previousSegmentId`, `previousTripIndex` and the one-shot `announcePending` flag.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class NavigationWarningTracker extends RouteTracker{
   /**
    * Positions inside the two-element array returned by `findNextWarning`: index 0 holds the trip
    * index, index 1 the entry index within that trip index's navigation entries.
    */
   private static int SEGMENT_INDEX_POS = 0, ENTRY_INDEX_POS = 1;
   private final TripRoute route;
   private boolean pendingManoeuvre, emitDangerousPlaces, emitRadars, emitRoadControl, tripActive;
   /**
    * `previousSegmentId` starts at -2, meaning the observer has never matched a route segment. It
    * becomes -1 once the observer leaves after having been on one, so `notifyOffRoute` fires once
    * per departure.
    */
   private int previousTripIndex = -1, previousSegmentId = -2, closestTripIndex;
   private boolean onRouteSegment;
   private double tripAlignment;
   private final GuidanceListener listener;
   private boolean announcePending;
   private int lastManoeuvreTripIndex = -1;
   private float manoeuvreDistance;
   private boolean atWaypoint;
   
   public NavigationWarningTracker(TripRoute route, RouteService mapSource, RouteDataSource rsMetadataManager, 
			GuidanceListener listener, boolean emitDangerousPlaces, boolean emitRadars, boolean emitRoadControl) {
      super(mapSource, rsMetadataManager);
      this.listener = listener;
      this.route = route;
      this.emitDangerousPlaces = emitDangerousPlaces;
      this.emitRadars = emitRadars;
      this.emitRoadControl = emitRoadControl;
      // The inherited map fields are re-pointed at the current route. Throughout the class,
      // `currentRoute.put(id, routeData)` is called before `routeData` is read for that segment.
      this.mapSource = mapSource.getCurrentRoute();
      currentMap = this.mapSource.getRouteLayers();
      currentRoute = currentMap.getLayer();
   }
   
   public void update(GeoPoint observerPosition, float viewDirection, float speed, GeoPoint outPosition) {
      // An invalid fix is replaced in place, so the caller's object is changed, with the first
      // point of the segment at trip index 0.
      if(!observerPosition.isValid()) {
         snapObserverToRoute(observerPosition);
      }
      // With no heading given (NaN), a bearing is derived from the route geometry around the
      // position.
      float viewRotationAngle = !Float.isNaN(viewDirection) ? viewDirection : updateMapCenter(observerPosition);
      // `range` counts segments in the active interval; `range2` counts those from the interval
      // start to the trip's end and caps the loop below.
      int activeIntervalStart = route.getActiveIntervalStart(), activeIntervalEnd = route.getActiveIntervalEnd(),
          range = activeIntervalEnd - activeIntervalStart, range2 = route.getPointCount() - activeIntervalStart;
      if(route.hasMoreWaypoints()) {
         pendingManoeuvre = true;
      }
      
      // Reset so that a round with no winning trip segment leaves -1, the value `evaluateSegment`
      // uses for segments off the trip.
      closestTripIndex = -1;
      updatePosition(observerPosition, viewRotationAngle, speed);
      // One extra segment past the interval is scored while a manoeuvre is pending. For example,
      // with start 5, end 8 and 9 points, min(3 + 1, 4) = 4 covers trip indices 5 to 8.
      int tripSegmentCount = Math.min(range + (pendingManoeuvre ? 1 : 0), range2);
      IntBlockList indices = new IntBlockList(4);
      // The nearby visit is given `indices`, and its contents become the filter set for the trip
      // loop.
      this.visitNearby(new SelectionAdapter(this, indices));
      SortedIntSet segmentSet = new SortedIntSet(indices.toArray());
      for(int i = 0; i < tripSegmentCount; i++) {
         int tripIndex = activeIntervalStart + i, segIndex = route.getSegmentId(tripIndex);
         // An empty nearby set disables filtering, so every trip segment in range is scored.
         if(segmentSet.isEmpty() || segmentSet.contains(segIndex)) {
            evaluateSegment(tripIndex, segIndex, false);
         }
      }
      
      boolean isObserverOffSegment = fillOutputPosition(observerPosition, outPosition);
      // heading roughly against the trip direction
      if(isObserverOffSegment || (!Double.isNaN(tripAlignment) && tripAlignment <= -0.85f)) {
         // Off the segment or heading against it, the course falls back to `currentCourse`.
         observerCourse = currentCourse;
      }
      processRouteState(observerPosition, speed, viewRotationAngle, activeIntervalEnd, isObserverOffSegment);
   }
   
   /**
    * Walks the points of every trip segment and takes the first consecutive pair whose longitude
    * span and latitude span both contain the position. It returns the bearing from the position
    * toward the later point of that pair, or 0 when no pair encloses it.
    */
   private float updateMapCenter(GeoPoint position) {
      double[] prev = new double[2];
      double[] next = new double[2];
      double longitude = position.longitude, latitude = position.latitude;
      for(int i = 0; i < route.getPointCount(); i++) {
         currentRoute.put(route.getSegmentId(i), routeData);
         NumericSource iterator = routeData.getPoints();
         if(iterator.isReady()) {
            iterator.process(prev);
         }
         while(iterator.isReady()) {
            iterator.process(next);
            double prevLon = prev[0], nextLon = next[0];
            if((prevLon >= longitude && nextLon <= longitude) || (prevLon <= longitude && nextLon >= longitude)) {
               double prevLat = prev[1], nextLat = next[1];
               if((prevLat >= latitude && nextLat <= latitude) || (prevLat <= latitude && nextLat >= latitude)) {
                  return GeoMath.bearing(position.longitude, position.latitude, next[0], next[1]);
               }
            }
            prev[0] = next[0];
            prev[1] = next[1];
         }
      }
      return 0.0f;
   }
   
   private void snapObserverToRoute(GeoPoint observerPosition) {
      currentRoute.put(route.getSegmentId(0), routeData);
      NumericSource iterator = routeData.getPoints();
      double[] buf = new double[2];
      boolean nonEmpty = false;
      if(iterator.isReady()) {
         iterator.process(buf);
         nonEmpty = true;
      }
      if(nonEmpty) {
         observerPosition.longitude = buf[0];
         observerPosition.latitude = buf[1];
      }
   }
   
   private void processRouteState(GeoPoint observerPosition, float speed, float viewRotationAngle, int activeIntervalEnd, boolean isObserverOffSegment) {
      // `routeData` must hold the nearest segment before `buildRouteName` reads its `visible`
      // flag; with no nearest segment it keeps whatever was last loaded.
      if(nearestSegment >= 0) {
         currentRoute.put(nearestSegment, routeData);
      }
      onRouteSegment = buildRouteName();
      // Saved for `refreshRoute`, which retries this trip index first on the next search.
      previousTripIndex = closestTripIndex;
      if(!isObserverOffSegment && onRouteSegment) {
         if(previousSegmentId != nearestSegment) {
            previousSegmentId = nearestSegment;
         }
         // Reaching the end of the active interval asks the route to recalculate and ends the
         // pending manoeuvre.
         if(closestTripIndex == activeIntervalEnd) {
            route.recalculate(false);
            pendingManoeuvre = false;
         }
         // A cosine at or below -0.85 means heading more than about 148 degrees away from the trip
         // direction. This branch returns before any warnings or announcements are sent, after
         // starting the listener when speed is at least 20.
         if(!Double.isNaN(tripAlignment) && tripAlignment <= -0.85f) {
            if(speed >= 20.0f) {
               notifyOverspeed();
            }
            return;
         }
         // The segment's direction flag chooses whether the distance is summed toward its last
         // point or its first.
         double distanceToRsEnd = distanceAlongRoute(observerPosition, route.isSegmentFlagged(closestTripIndex));
         emitWarnings(speed, closestTripIndex, distanceToRsEnd);
         announceNextManoeuvre(speed, closestTripIndex, distanceToRsEnd);
      }
      else if(atWaypoint && route.isOffRoute()) {
         notifyArrival();
         pendingManoeuvre = false;
      }
      else {
         // -1 and -2 both mean not currently on a segment, so only the first update after leaving
         // reports off-route; later ones report the closest vertex.
         if(previousSegmentId != -1 && previousSegmentId != -2) {
            previousSegmentId = -1;
            notifyOffRoute();
         }
         else {
            notifyClosestVertex(observerPosition, viewRotationAngle);
         }
      }
      atWaypoint = false;
   }
   
   /**
    * Scores a segment reached by the nearby visit as not part of the trip (trip index -1), and
    * always returns true.
    */
   public boolean visit(Callback mapElement, int index) {
      evaluateSegment(-1, index, false);
      return true;
   }
   
   @Override
	protected void refreshRoute() {
      // `tripActive` feeds the trip bias in `evaluateSegment` during the search that follows.
      tripActive = onRouteSegment && nearestSegment != -1;
		// The previous trip index is tried first against the current nearest segment; if that
		// scores within 400 (20 squared), the full search in the superclass is skipped.
		if(previousTripIndex >= 0 && nearestSegment >= 0 && evaluateSegment(previousTripIndex, nearestSegment, true)) {
        return;
      }
      super.refreshRoute();
	}
   
   /**
    * Scores one segment as squared distance, adjusted for trip membership and misalignment, and
    * records it as the best so far when it does not exceed `minDistanceSq`. It returns true only
    * for a `previousRouteSegment` check that scores 400 or less.
    */
   private boolean evaluateSegment(int tripIndex, int routeSegmentId, boolean previousRouteSegment) {
      NumericSource iterator = iteratorAt(routeSegmentId);
      boolean partOfTrip = tripIndex != -1;
      // Segments off the trip are not considered while the observer is already on an active route
      // segment.
      if(!partOfTrip && buildRouteName()) {
         return false;
      }
      double currentDistanceSq = distanceTo(iterator);
      if(Double.isInfinite(currentDistanceSq)) {
          return false;
      }
      // `relativeAngle` is read before the flip and `angle` after it. The first is stored as
      // `segmentAngle`; the second drives the alignment score.
      double relativeAngle = getRelativeAngle();
      if(partOfTrip) {
         flipDeltaIfBackward(routePoint, tripIndex);
      }
      // favour segments belonging to the trip
      if(!previousRouteSegment && partOfTrip && (tripActive || previousSegmentId == -2)) {
         // 1225 is 35 squared, which pulls trip segments ahead of equally distant others; it is
         // not applied on the previous-segment retry.
         currentDistanceSq -= 1225;
      }
      double tripAlignment = 1.0;
      double angle = getRelativeAngle();
      if(!Double.isNaN(angle)) {
          tripAlignment = Math.cos(angle);
          // Backward-pointing angles (absolute value between 90 and 270 degrees) get half weight
          // on the cosine term. Traced: cos 1 adds 0; perpendicular adds 2025 (45 squared);
          // straight back, with cos -1, adds 0.5 × 2025 = 1012.5.
          float alignmentFactor = Math.abs(angle) > Math.PI / 2 && Math.abs(angle) < (3 * Math.PI) / 2 ? 0.5f : 1.0f;
          double sin2 = 1.0 - (alignmentFactor * (tripAlignment * tripAlignment));
          currentDistanceSq += sin2 * 2025;
      }
      // Using `<=` lets a later candidate with an equal score replace the earlier one.
      if(currentDistanceSq <= minDistanceSq) {
         minDistanceSq = currentDistanceSq;
         closestPosition.copyFrom(observerPosition);
         routeIndex = routeSegmentId;
         segmentAngle = relativeAngle;
         closestTripIndex = tripIndex;
         this.tripAlignment = tripAlignment;
         observerCourse = (float) getObserverAngle();
      }
      return previousRouteSegment && currentDistanceSq <= 400;
   }
   
   private boolean buildRouteName() {
       // Depends on `routeData` already holding `nearestSegment`; `pendingManoeuvre` is passed so
       // the route can widen what counts as active.
       return routeData.visible && route.isOnActiveSegment(nearestSegment, pendingManoeuvre);
   }

   private void announceNextManoeuvre(float speed, int closestRouteSegmentTripIndex, double distanceToRsEnd) {
      int nextSegmentWithManoeuvreTripIndex = findNextManoeuvreSegment(closestRouteSegmentTripIndex);
      // `manoeuvreDistance` is refreshed only when the target manoeuvre changes. For example, if
      // `getDistanceAt(0)` is 5.0 and `getDistanceAt(4)` is 3.2 when moving from -1 to 3, it
      // becomes 1.8.
      if(nextSegmentWithManoeuvreTripIndex != lastManoeuvreTripIndex) {
         manoeuvreDistance = route.getDistanceAt(lastManoeuvreTripIndex + 1) - 
                        route.getDistanceAt(nextSegmentWithManoeuvreTripIndex + 1);
         lastManoeuvreTripIndex = nextSegmentWithManoeuvreTripIndex;
      }
      double distanceToWaypoint = route.getDistanceToNext(nextSegmentWithManoeuvreTripIndex + 1);
      // The distance left on the current segment is added for a waypoint segment, or when the
      // remaining distance is nonzero; a zero at a non-waypoint stays zero.
      if(route.isWaypointSegment(nextSegmentWithManoeuvreTripIndex)) {
         distanceToWaypoint += distanceToRsEnd;
      }
      else {
         if(distanceToWaypoint != 0) {
            distanceToWaypoint += distanceToRsEnd;
         }
      }
      double distanceToNes;
      // When the manoeuvre lies on a later trip index, the elapsed value at the next index is
      // added to the distance left on the current segment.
      if(nextSegmentWithManoeuvreTripIndex != closestRouteSegmentTripIndex && 
         closestRouteSegmentTripIndex + 1 < route.getDistanceCount()) {
         distanceToNes = distanceToRsEnd + route.getElapsedAt(closestRouteSegmentTripIndex + 1);
      }
      else {
         distanceToNes = distanceToRsEnd;
      }
      
		Vector navigationEntries = new Vector(), navigationDistances = new Vector();
      // Fills the two vectors in parallel, so index k of the distances belongs to index k of the
      // entries.
      collectEntries(distanceToNes, nextSegmentWithManoeuvreTripIndex, navigationEntries, navigationDistances);
      double distanceToEndOfTrip = distanceToNes + route.getDistanceAt(nextSegmentWithManoeuvreTripIndex + 1);
      collectSecondaryEntries(nextSegmentWithManoeuvreTripIndex, navigationEntries, navigationDistances);
      
		VariantValue[] navigationEntriesArray = new VariantValue[navigationEntries.size()];
      navigationEntries.copyInto(navigationEntriesArray);
      int i = 0;
      double[] navigationDistancesArray = new double[navigationDistances.size()];
      Enumeration e = navigationDistances.elements();
      while (e.hasMoreElements()) {
         navigationDistancesArray[i] = ((Double) e.nextElement()).doubleValue();
         i++;
      }
      
      // Reloads the best-matching segment, since `routeData` may hold another one here, and reads
      // its enabled flag as the roundabout state.
      currentRoute.put(routeIndex, routeData);
      boolean isPartOfARoundabout = routeData.isEnabled();
      // Fraction of the current stretch still ahead, capped at 1. For example, 0.3 left of 1.2
      // gives 0.25.
      double betweenNesPercentageLeft = Math.min(1.0, distanceToNes / manoeuvreDistance);
      notifyListener(navigationEntriesArray, navigationDistancesArray, speed, distanceToWaypoint, 
                     distanceToEndOfTrip, isPartOfARoundabout, betweenNesPercentageLeft);
   }

   private void collectSecondaryEntries(int nextSegmentWithManoeuvreTripIndex, Vector navigationEntries, 
                                        Vector navigationDistances) {
      // Adds the manoeuvre after the next one. Its first turn entry carries the elapsed distance
      // from the next index, and later entries carry 0. With no entries at all, a null placeholder
      // stands in.
      int secondRsWithManoeuvreTripIndex = findNextManoeuvreSegment(nextSegmentWithManoeuvreTripIndex + 1);
      if(nextSegmentWithManoeuvreTripIndex + 1 < route.getPointCount()) {
         double distanceToNextNes = route.getElapsedAt(nextSegmentWithManoeuvreTripIndex + 1);
         VariantValue[] nextNes = route.getNavigationEntries(secondRsWithManoeuvreTripIndex);
         if(nextNes == null) {
            navigationEntries.addElement(null);
            navigationDistances.addElement(new Double(distanceToNextNes));
         }
         else {
            int entryIndex = 0;
            for(int i = 0; i < nextNes.length; i++) {
               if(nextNes[i].isTurnType()) {
                  navigationEntries.addElement(nextNes[i]);
                  // Entries after the first belong to the same manoeuvre point, so they get
                  // distance 0.
                  navigationDistances.addElement(new Double((entryIndex == 0) ? distanceToNextNes : 0));
                  entryIndex++;
               }
            }
         }
      }
   }

   private void collectEntries(double distanceToRsEnd, int nextSegmentWithManoeuvreTripIndex, Vector navigationEntries,
                               Vector navigationDistances) {
      // Only turn-type entries are taken; the first one carries the distance and the rest 0.
      VariantValue[] entries = route.getNavigationEntries(nextSegmentWithManoeuvreTripIndex);
      if(entries != null) {
         int entryIndex = 0;
         for(int i = 0; i < entries.length; i++) { 
            VariantValue navigationEntry = entries[i];
            if(navigationEntry.isTurnType()) {
					navigationEntries.addElement(navigationEntry);
               navigationDistances.addElement(new Double((entryIndex == 0) ? distanceToRsEnd : 0));
               // Within 0.05 of a type 23 entry, `pendingManoeuvre` is set, so the next update
               // scores one segment past the active interval.
               if(navigationEntry.getType() == 23 && distanceToRsEnd < 0.05f) {
                  pendingManoeuvre = true;
               }
               entryIndex++;
            }
         }
      }
      // Guarantees at least one element, since `notifyListener` reads `navigationDistances[0]`.
      if(navigationEntries.isEmpty()) {
         navigationEntries.addElement(null);
         navigationDistances.addElement(new Double(distanceToRsEnd));
      }
   }

   private void emitWarnings(float speed, int closestRouteSegmentTripIndex, double distanceToRsEnd) {
      // Gathers up to three flagged entries ahead. Each search resumes after the last entry found,
      // even one skipped because its category is off. Skipped entries take no slot.
      int MAX_WARNINGS_NUMBER = 3, count = 0;
      int[][] warnings = new int[MAX_WARNINGS_NUMBER][];
      double[] distances = new double[MAX_WARNINGS_NUMBER];
      VariantValue[] navEntries = new VariantValue[MAX_WARNINGS_NUMBER];
      
      int warningSegmentIndex = closestRouteSegmentTripIndex, warningEntryIndex = -1;
      double savedDst = 0.0f, totalDst = 0.0f;
      while(count < MAX_WARNINGS_NUMBER) {
         warnings[count] = findNextWarning(warningSegmentIndex, warningEntryIndex, distanceToRsEnd);
         if(warnings[count] == null) {
            break;
         }
         warningSegmentIndex = warnings[count][SEGMENT_INDEX_POS];
         warningEntryIndex = warnings[count][ENTRY_INDEX_POS];
         navEntries[count] = route.getNavigationEntries(warningSegmentIndex)[warningEntryIndex];
         // The first distance is measured from the current position; later ones use the previous
         // counted entry's value and trip index as the reference.
         double dist = distanceToEntry(warningSegmentIndex, navEntries[count], count == 0 ? distanceToRsEnd : navEntries[count - 1].getFloatValue(), 
                                       count == 0 ? closestRouteSegmentTripIndex : warnings[count - 1][SEGMENT_INDEX_POS]);
         distances[count] = dist;
         // Stops once the first warning, or the running total of counted warnings plus this one,
         // is beyond 1.0.
         if((count == 0 ? distances[count] : totalDst + dist) > 1.0f) {
            break;
         }
         VariantValue entry = navEntries[count];
         if(entry.isType25() && emitDangerousPlaces) {
            totalDst += dist;
            savedDst = 0.0f;
            ++count;
         }
         else if(entry.isPromptType() && emitRadars) {
            totalDst += dist;
            savedDst = 0.0f;
            ++count;
         }
         else if(entry.isType24()&& emitRoadControl) {
            totalDst += dist;
            savedDst = 0.0f;
            ++count;
         }
         else {
            savedDst += dist;
         }
      }
      
      // A null entry with distance 0 marks the end of a partly filled list.
      if(count < MAX_WARNINGS_NUMBER) {
         navEntries[count] = null;
         distances[count] = 0.0;
      }
      if(count > 0) {
         if(distances.length > 0 && listener != null) {
            listener.setValues(distances, speed, navEntries);
         }
      }
      else {
          if(listener != null) {
             listener.stop();
          }
      }
   }
   
   /**
    * On the same trip index, the entry's value is taken off the reference distance, so 0.8 − 0.3 =
    * 0.5. On a later index, the value at the next index is added. With no next index the result is
    * -1.
    */
   private double distanceToEntry(int segmentIndex, VariantValue navEntry, double distanceToRsEnd, int closestRouteSegmentTripIndex) {
      if(segmentIndex == closestRouteSegmentTripIndex) {
         return distanceToRsEnd - navEntry.getFloatValue();
      }
      else if(closestRouteSegmentTripIndex + 1 < route.getElapsedCount()) {
         return distanceToRsEnd + route.getSpeedAt(closestRouteSegmentTripIndex + 1);
      }
      else {
         return -1.0;
      }
   }
   
   private void flipDeltaIfBackward(double[] routeSegmentDelta, int tripIndex) {
      // A segment without the flag runs against the trip, so its direction vector is negated.
      if(!route.isSegmentFlagged(tripIndex)) {
         routeSegmentDelta[0] *= -1.0;
         routeSegmentDelta[1] *= -1.0;
      }
   }

   /**
    * Returns the first trip index, from the given one on, that has a turn entry. If none has one,
    * or the start is past the end, it returns the last index.
    */
   private int findNextManoeuvreSegment(int currentRsTripIndex) {
      int length = route.getPointCount();
      for(int i = currentRsTripIndex; i < length; i++) {
         VariantValue[] navigationEntries = route.getNavigationEntries(i);
         if(navigationEntries != null) {
            for(int j = 0; j < navigationEntries.length; j++) {
               if(navigationEntries[j].isTurnType()) {
                  return i;
               }
            }
         }
      }
      return length - 1;
   }
   
   private int[] findNextWarning(int currentRsTripIndex, int lastFoundWarning, double distanceToRsEnd) {
      int length = route.getPointCount();
      for(int i = currentRsTripIndex; i < length; i++) {
         VariantValue[] navigationEntries = route.getNavigationEntries(i);
         if(navigationEntries != null) {
            // On the starting index, entries are taken only after the last one found and only if
            // their value does not exceed the distance left on the segment. On later indices any
            // flagged entry qualifies.
            for(int j = i == currentRsTripIndex ? lastFoundWarning + 1 : 0; j < navigationEntries.length; j++) {
               if(navigationEntries[j].isFlaggedType()) {
                  if((i != currentRsTripIndex) || (!(navigationEntries[j].getFloatValue() > distanceToRsEnd))) {
                     return new int[]{i, j};
                  }
               }
            }
         }
      }
      return null;
   }

   private void notifyListener(VariantValue[] navigationEntries, double[] navigationDistances, float currentSpeed,
                               double distanceToWaypoint, double distanceToEndOfTrip, boolean isPartOfARoundabout,
                               double betweenNesPercentageLeft) {
      // Attention is raised when the first distance, minus `Utils.distanceFromSpeed(3000,
      // currentSpeed)`, is under 5.05.
      boolean attentionState = navigationDistances[0] - Utils.distanceFromSpeed(3000, currentSpeed) < 5.05f;
      atWaypoint = distanceToWaypoint < 0.2f;
      listener.update(navigationEntries, navigationDistances, currentSpeed, distanceToWaypoint, 
                      distanceToEndOfTrip, attentionState, isPartOfARoundabout, announcePending,
                      betweenNesPercentageLeft);
      // `announcePending` is delivered once and then cleared until `updateRouteName` sets it
      // again.
      announcePending = false;
   }

   /**
    * Scans every trip segment for the vertex closest to the observer. It passes null when no
    * segment gives a finite distance.
    */
   private void notifyClosestVertex(GeoPoint observerPosition, float viewRotationAngle) {
      GeoPoint closestVertex = new GeoPoint(), currentVertex = new GeoPoint();
      double[] closestSegmentDelta = new double[2], currentDelta = new double[2];
      double shortestDistanceSquared = Double.POSITIVE_INFINITY;
      int i = 0;
      for(int count = route.getPointCount(); i < count; i++) {
         NumericSource iterator = iteratorAt(route.getSegmentId(i));
         double distanceSquared = closestDistance(iterator, observerPosition, currentDelta, currentVertex);
         if(distanceSquared < shortestDistanceSquared) {
            shortestDistanceSquared = distanceSquared;
            closestVertex.copyFrom(currentVertex);
            System.arraycopy(currentDelta, 0, closestSegmentDelta, 0, currentDelta.length);
            flipDeltaIfBackward(closestSegmentDelta, i);
         }
      }
      if(Double.isInfinite(shortestDistanceSquared)) {
         closestVertex = null;
      }
      listener.setBounds(observerPosition, closestVertex);
   }

   private void notifyOffRoute() {
      listener.reset();
   }

   private void notifyOverspeed() {
		listener.start();
	}

   private void notifyArrival() {
      listener.finish();
	}	

   /**
    * Projects the observer onto the loaded segment and returns the kilometres from that point to
    * the segment's last point (`tripDirection` true) or first point. Points are first shifted to a
    * local metre grid with the observer at the origin.
    */
   private double distanceAlongRoute(GeoPoint observerPosition, boolean tripDirection) {
      double observerLat = observerPosition.latitude, observerLon = observerPosition.longitude;
      double longitudeDegreeSize = 1000 * DegreeLengths.getKmPerDegreeLongitude(observerLat);
      double latitudeDegreeSize = 1000 * DegreeLengths.getKmPerDegreeLatitude();
      NumericSource iterator = routeData.getPoints();
      double[] buffer = new double[2], buf2 = new double[2], castPoint = new double[2], closestCastPoint = new double[2];
      double[][] points = new double[routeData.getCount()][];
      int closestSegmentIndex = -1, i = 0;
      double shortestRouteSegmentDistanceSq = Double.POSITIVE_INFINITY;
      boolean firstPoint = true;
      while(iterator.isReady()) {
          iterator.process(buf2);
          points[i] = new double[] {buf2[0], buf2[1]};
          double buf2Lat = (buf2[1] - observerLat) * latitudeDegreeSize,
             buf2Lon = (buf2[0] - observerLon) * longitudeDegreeSize;
          if(firstPoint) {
             firstPoint = false;
          }
          else {
             // Each edge runs from the previous point, in `buffer`, to the current one; the
             // projection is stored against the index of the edge's end point.
             Utils.closestPointOnSegment(castPoint, 0.0, 0.0, buffer[0], buffer[1], buf2Lon, buf2Lat);
             double distanceSq = (castPoint[0] * castPoint[0]) + (castPoint[1] * castPoint[1]);
             if(distanceSq <= shortestRouteSegmentDistanceSq) {
                shortestRouteSegmentDistanceSq = distanceSq;
                System.arraycopy(castPoint, 0, closestCastPoint, 0, castPoint.length);
                closestSegmentIndex = i;
             }
          }
          buffer[0] = buf2Lon;
          buffer[1] = buf2Lat;
          i++;
      }
      // The projected point is converted back from metres to degrees before the walk.
      double bufx = (closestCastPoint[0] / longitudeDegreeSize) + observerLon;
      double bufy = (closestCastPoint[1] / latitudeDegreeSize) + observerLat;
      double distanceToClosestNes = 0.0;
      // Forward, the walk starts at the nearest edge's end point; backward, the index is
      // decremented first, so it starts at the edge's start point.
      while(tripDirection ? closestSegmentIndex < points.length : closestSegmentIndex > 0) {
			int i1;
          if(tripDirection) {
              i1 = closestSegmentIndex;
              closestSegmentIndex++;
          }
          else {
              closestSegmentIndex--;
              i1 = closestSegmentIndex;
          }
          double[] point = points[i1];
          buf2[0] = point[0];
          buf2[1] = point[1];
          distanceToClosestNes += GeoMath.distanceKm(bufy, bufx, buf2[1], buf2[0]);
          bufx = buf2[0];
          bufy = buf2[1];
      }
      return distanceToClosestNes;
   }

   public void updateRouteName() {
      // Makes the next `listener.update` call carry `announcePending` as true.
      announcePending = true;
   }
}
