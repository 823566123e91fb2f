package unnamed;

import java.util.Hashtable;

/**
 * Checks whether the conditions of an image are met.
 */
public class RestrictionChecker implements ResponseHandler {
	
	private final RouteDataSource metadataManager;
	
	public RestrictionChecker(RouteDataSource metadataManager) {
		this.metadataManager = metadataManager;
	}
	
	/**
	 * Determines if all condition for positioned image are met 
	 * by given parameters
	 * 
	 * @param  imageProperties position on viewport and matching conditions
	 * @param  parameters used for condition checking
	 *  
	 * @return true if all conditions have been met
	 */
	public boolean handleResponse(ImageProperties imageProperties, Hashtable parameters) {
		if (imageProperties != null) {
			int[] conditions = imageProperties.getCandidateIds();
			return allConditionsMet(conditions, parameters);
		}
		
		// Without image properties the conditions count as not met.
		return false;
		
	}
	
	/**
	 * Determines if all conditions are fulfilled by given parameters. 
	 * 
	 * @param  conditions condition identifiers
	 * @param  parameters check parameters.
	 * 
	 * @return true if all conditions are fulfilled.
	 */
	private boolean allConditionsMet(int[] conditions, Hashtable parameters) {
		if (conditions != null) {
			// The loop stops at the first condition that fails.
			boolean validate = true;
			for (int i = 0; (i < conditions.length) && validate; i++) {
				final PropsComponent condition = metadataManager.getWaypoint(conditions[i]);
				// Ids with no waypoint and unknown types leave validate unchanged, so they count
				// as met.
				if (condition != null) {
					switch (condition.getType()) {
					case 1: {
						// Parameters are keyed by the condition type. Type 1 needs an Integer,
						// type 2 a Long, type 3 an int[] of at least two entries. A missing value
						// fails the condition; a value of another type throws on the cast.
						Integer actualSpeed = (Integer) parameters.get(new Integer(1));
						validate = (actualSpeed != null)
								&& ((SpeedLimitChecker) condition).isOverLimit(actualSpeed.intValue());
						break;
					}
					case 2: {
						Long currentTime = (Long) parameters.get(new Integer(2));
						validate = (currentTime != null)
								&& ((TimeRangeCondition) condition).isActive(currentTime.longValue());
						break;
					}
					case 3: {
						int[] timeParams = (int[]) parameters.get(new Integer(3));
						if ((timeParams != null && (timeParams.length >= 2))) {
							validate = ((OpeningHours) condition)
									.isOpenAt(timeParams[0], timeParams[1]);
						} else {
							validate = false;
						}
						break;
					}
					}	
				}
				
			}
			return validate;
		} else {
			// no conditions -> always true
			return true;
		}
	}
	
}
