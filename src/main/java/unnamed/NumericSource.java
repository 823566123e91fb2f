/*
 * Contract for a consumer that reports readiness and accepts double arrays.
 */
package unnamed;

public abstract interface NumericSource
{
	public boolean isReady();

	abstract public void process(double[] values);
}
