package unnamed;

/**
 * Interface for all sorts of Transforms.
 */
public interface Transform {
	
	/**
	 * Returns the current status of this transform.
	 * 
	 * @return the current status of this transform
	 */
	public abstract int getStatus();

	/**
	 * Transforms the <code>input</code> array into the <code>output</code> array.
	 * The <code>inLength</code> values determines how many bytes shall be transformed of
	 * <code>input</code>. The <code>output</code> array must be large enough to hold
	 * the resulting data.
	 * 
	 * @param input the input byte array
	 * @param inLength the length of the input array
	 * @param output the output byte array
	 * @param transformed the number of bytes already transformed
	 * @return the actual number of bytes that have been transformed
	 */	
	public abstract int transform(byte[] input, int inLength, byte[] output, int transformed);

	/**
	 * Resets the parameters of this transform.
	 */
	public abstract void reset();

	/**
	 * Processes this transform.
	 * 
	 * @param finish whether processing should be finished at the end of this function
	 * @param p the parent of this transform, may be <code>null</code>
	 */
	public abstract void process(boolean finish, CipherParameters p);
}
