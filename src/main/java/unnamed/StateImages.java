/*
 * Holds raw bytes for a normal and a selected image, loaded from or saved to a PropertyBag under
 * "normal" and "selected". Each getter returns a new stream, or null when those bytes are absent.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class StateImages implements ResultCallback {
	private byte[] normalBytes;

	private byte[] selectedBytes;
    
    public StateImages(PropertyBag props) {
        onResult(props, true);
    }
    
    public InputStream getNormal() {
    	return toStream(normalBytes);
    }
    
    public InputStream getSelected() {
    	return toStream(selectedBytes);
    }

	private InputStream toStream(final byte[] src) {
		return src != null ? new ByteArrayInputStream(src) : null;
	}

	/**
	 * A load of true reads from the bag; false writes the current bytes into it.
	 */
	public void onResult(final PropertyBag props, boolean load) {
		if (load) {
			normalBytes = props.getByteArray("normal");
			selectedBytes = props.getByteArray("selected");
		} else {
			props.put("normal", normalBytes);
			props.put("selected", selectedBytes);
		}
	}
}
