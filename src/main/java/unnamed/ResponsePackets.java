/*
 * Fetches logged response packages with packet 0xc6. On reply id 0x36 it reads a package count,
 * then per package an atom count of string arrays, into packages. It then loads a PropertyBag from
 * a second openResponse() call into response.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the logged response packages out of the device-gateway.
 * 
 */
public final class ResponsePackets extends NetworkTask {
	private final Vector packages = new Vector();
	
	private PropertyBag response = new PropertyBag();

	protected boolean doExecute() throws IOException, LoadException, ProblemException {
		try {
			byte packetId = connection.sendPacket((byte)0xc6);
			DataInputStream in = connection.openResponse();
	
			if (packetId == 0x36) {
				int numResponsePackages = in.readInt();
				for (int i = 0; i < numResponsePackages; i++) {
					int numAtoms = in.readInt();
					
					Vector responsePackage = new Vector(numAtoms);
					for (int j = 0; j < numAtoms; j++) {
						String[] atoms = DataStreams.readStringArray(in);
						responsePackage.addElement(atoms);
					}
					packages.addElement(responsePackage);
				}
				
				// read single response package properties
				response = PropertyBag.load((InputStream) connection.openResponse());
				return true;
			} else {
				PacketErrors.readErrorPacket(in, packetId);
				// If readErrorPacket returns, false is returned, with packages empty and response
				// still the empty bag set at construction.
				return false;
			}
		} catch (WrappedIOException e) {
			// If throwError returns, execution falls through to return false.
			PacketErrors.throwError(e);
		} catch (InstantiationException ie) {
			throw new ProblemException(ie.getMessage());
		}
		return false;
	}
	
	public Vector getPackages() {
		return packages;
	}
	
	public PropertyBag getResponse() {
		return response;
	}
}
