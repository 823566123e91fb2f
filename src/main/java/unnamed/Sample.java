/*
 * Resource description carrying two byte arrays. sampleFromProperties passes the "smp" bytes as
 * the picture and the "pic" bytes as the icon, following the constructor's argument order. equals
 * uses the superclass alone, so the bytes play no part in equality.
 */
package unnamed;

public class Sample extends ResourceInfo {

	private final byte[] pictureBytes;
	
	private final byte[] iconBytes;

	public Sample(ResourceInfo resourceData, byte[] resource,
			byte[] icon) {
		super(resourceData);
		pictureBytes = resource;
		iconBytes = icon;
	}
	
	public byte[] getIconBytes() {
		return iconBytes;
	}

	public byte[] getPictureBytes() {
		return pictureBytes;
	}

	public static Sample sampleFromProperties(PropertyBag props) {
		ResourceInfo resourceData = ResourceInfo.fromProperties(props);
		byte[] picture = props.getByteArray("pic");
		byte[] sample = props.getByteArray("smp");
		return new Sample(resourceData, sample, picture);
	}

	public boolean equals(Object obj) {
		return super.equals(obj);
	}
}
