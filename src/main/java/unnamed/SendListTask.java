package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Task that sends string pair list to the server
 * 
 * 
 */
public class SendListTask extends NetworkTask
{
	private final String[] names, values;

	/**
	 * data[0] holds the names and data[1] the values. They are written in that order.
	 */
	public SendListTask(final String[][] data)
	{
		names = data[0];
		values = data[1];
	}

	@Override
	protected boolean doExecute() throws IOException, LoadException
	{
		// sending names and their values
		final DataOutputStream dos = connection.startRequest();

		DataStreams.writeStringArray(names, dos);

		DataStreams.writeStringArray(values, dos);

		// Succeeds only when the reply packet id is 's'.
		return 's' == connection.sendPacket((byte) 'r');
	}
}
