package unnamed;

/**
 * An image described by meta-data.
 */
public class ImageProperties extends PropertyHolder {
	public ImageProperties(PropertyBag props) {
		super(props);
	}

	/**
	 * @return the candidate ids
	 */
	public int[] getCandidateIds() {
		return props.getIntArray("cnd");
	}

	/**
	 * @return the image Id, or -1 if none is set
	 */
	public int getImageId() {
		Integer id = props.getInteger("img.id");
		// A missing "img.id" maps to -1, so a stored id of -1 reads the same as no id.
		return (id == null ? -1 : id.intValue());
	}
}
