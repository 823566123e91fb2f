package unnamed;

import java.util.Enumeration;

/**
 * Keeps at most capacity labels, the best by category and then by rank, each with a location.
 */
public class RankedLabels {
	protected final int labelCount;
	protected final String[] labels;
	protected final float[] ranks;
	protected final short[] categories;
	protected final float[][] coordinates; 
	/** Buffer for computeWeight(). */
	private final float[] xThresholds = new float[xWeights.length];
	/** Buffer for computeWeight(). */
	private final float[] yThresholds = new float[yWeights.length];
	/** Keep index of title with the smallest score. */
	protected int worstIndex = -1;
	
	// First and last 0 are used as a buffer at the borders of the area
	private static final float[] xWeights = {
		0.00f, 0.50f /*left*/, 0.25f /*center*/, 0.50f /*right*/, 0.00f };
	private static final float[] yWeights = {
		0.00f, 0.50f /*top*/, 0.25f /*middle*/, 0.50f /*bottom*/, 0.00f };
	
	public RankedLabels(int capacity) {
		labelCount = capacity;
		// One spare slot past capacity holds a candidate's rank and category so compare() can
		// weigh it against the stored ones. Its location is never stored, so coordinates has no
		// spare row.
		labels = new String[capacity+1];
		ranks = new float[capacity+1];
		categories = new short[capacity+1];
		coordinates = new float[capacity][2];
	}
	
	/**
	 * Removes all titles contained.
	 */
	public void clear() {
		for (int i=0; i < labelCount; ++i) {
			labels[i] = null;
			ranks[i] = -1;
		}
	}
	
	/**
	 * @return > 0 item at indexA has higher position in ranking than indexB
	 */
	public float compare(int indexA, int indexB) {
		// Category outranks rank: a higher category always wins, and rank decides only within a
		// category.
		if ( categories[indexA] != categories[indexB] ) {
			return categories[indexA] - categories[indexB];
		} else {
			return ranks[indexA] - ranks[indexB];
		}
	}
	
	private void setLabel(int index, float rank, String label, short category, 
			float locationX, float locationY) {
		ranks[index] = rank;
		labels[index] = label;
		categories[index] = category;
		coordinates[index][0] = locationX;
		coordinates[index][1] = locationY;
		
		// recompute worst title in group
		worstIndex = 0;
		// Linear scan over all slots after every change. Empty slots are skipped.
		for ( int i=1; i < labelCount; ++i ) {
			if ( labels[i] != null && compare(i, worstIndex) < 0 ) {
				worstIndex = i;
			}
		}		
	}
	
	/**
	 * Adds a title, or updates the rank of an already contained one.
	 * 
	 * @param category integer representing the category to which this title belongs to
	 * @param rank importance associated to this title, the higher the better
	 */
	public void offer(short category, float rank, String label, float locationX, float locationY) {
		int freeIndex = -1;
		int i;
		
		for (i=0; i < labelCount; ++i) {
			// label must not be null. A label already held only moves to a higher rank; its
			// category is not compared.
			if ( label.equals(labels[i]) ) {
				if ( rank > ranks[i] )
					setLabel(i, rank, label, category, locationX, locationY);
				return;
			}
			if ( labels[i] == null )
				freeIndex = i;
		}
		
		// When full, the newcomer replaces the worst label only if strictly better. Ties keep the
		// stored one.
		if ( freeIndex != -1 )
			setLabel(freeIndex, rank, label, category, locationX, locationY);
		else {
			// the extra slot holds the candidate for the comparison
			ranks[labelCount] = rank;
			categories[labelCount] = category;
			if ( compare(labelCount, worstIndex) > 0 )
				setLabel(worstIndex, rank, label, category, locationX, locationY);
		}
	}
	
	public final String getLabel(int index) {
		return labels[index];
	}
	
	public float getX(int index) {
		return coordinates[index][0];
	}
	
	public float getY(int index) {
		return coordinates[index][1];
	}
	
	public Enumeration elements() {
		return new ValidIndexEnumeration(this);
	}
	
	/**
	 * Sum of per-axis weights that peak at the quarter points (0.5), dip at the centre (0.25) and
	 * fall to 0 at the edges, linear in between. E.g. width 100: x=10 gives 0.2, x=25 gives 0.5,
	 * x=50 gives 0.25. A coordinate beyond width or height adds nothing on that axis.
	 */
	public float computeWeight(int x, int y, int width, int height) {	
		int i;
		double weight;
		
		// Index 0 is never written and stays 0, the left or top edge.
		xThresholds[1] = 0.25f * width;
		xThresholds[2] = 0.50f * width;
		xThresholds[3] = 0.75f * width;
		xThresholds[4] = 1.00f * width;
		
		yThresholds[1] = 0.25f * height;
		yThresholds[2] = 0.50f * height;
		yThresholds[3] = 0.75f * height;
		yThresholds[4] = 1.00f * height;
		
		weight = 0;
		for (i=1; i < xThresholds.length; ++i) {
			if ( x <= xThresholds[i] ) {
				// Linear interpolation between the neighbouring weights.
				weight += xWeights[i-1] 
				                + (xWeights[i] - xWeights[i-1])
				                * (x - xThresholds[i-1])
				                / (xThresholds[i]-xThresholds[i-1]);
				break;
			}
		}
		
		for (i=1; i < yThresholds.length; ++i) {
			if ( y <= yThresholds[i] ) {
				weight += yWeights[i-1] 
				                 + (yWeights[i] - yWeights[i-1])
				                 * (y - yThresholds[i-1]) / (yThresholds[i]-yThresholds[i-1]);
				break;
			}
		}
		
		return (float) weight;
	}
}
