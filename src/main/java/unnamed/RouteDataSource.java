package unnamed;

/**
 * Source of a route's index arrays, turn images, waypoints and summary. The setters replace the
 * data that the matching getters return.
 */
public interface RouteDataSource {

	/**
	 * Returns the index array.
	 * @return the index array
	 */
	int[] getIndexArray();
	
	/**
	 * Returns the segment indices.
	 * @return the segment indices
	 */
	int[] getSegmentIndices();

	/**
	 * Returns the turn indices.
	 * @return the turn indices
	 */
	int[] getTurnIndices();
	
	/**
	 * Returns the sound indices.
	 * @return the sound indices
	 */
	int[] getSoundIndices();

	/**
	 * Sets the turns.
	 * @param turnData the turn images
	 */
	void setTurns(ImageProperties[] turnData);
	
	/**
	 * Sets the segment indices.
	 * @param segmentIndices the segment indices
	 */
	void setSegmentIndices(int[] segmentIndices);

  void setWaypoints(PropsComponent container[]);

  void setTurnIndices(int[] is);

  ImageProperties getTurn(int index);

  /**
   * The parameter is the position of a waypoint within the set given to setWaypoints.
   */
  PropsComponent getWaypoint(int defPos);

  ResponseHandler getRouteSummary();
}
