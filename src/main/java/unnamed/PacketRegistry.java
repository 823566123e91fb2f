/*
 * Maps four-character type codes to loader classes and builds ResourceLoader objects from a
 * DataReader. The singleton constructor registers each known loader once, keyed by its getType
 * value. readPacket looks up the source's type, creates a fresh instance by reflection, checks
 * that its type matches and lets it load itself. readAndRelease then closes the source, and
 * readTyped does the same on a child reader.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PacketRegistry {

	private static PacketRegistry instance;
	
	private final Hashtable typeMap = new Hashtable();
	
	private PacketRegistry() {
		register(NullMarker.INSTANCE);
		register(new LongPair());
		register(new PropertyBag());
		register(new ImageHeader());
		register(new StringImageBundle());
		register(new AdrgRecord());
		register(new PirgResource());
		register(new CoreRecord());
		register(new ItemList2());
		register(new CimgHeader());
		register(new Icon());
		register(new GeoPoint());
		register(new AuxiliaryRecord());
		register(new SupplementalRecord());
		register(new ExtensionRecord());
		register(new IndexArray());
		// Maps the magic header to the registry's own class as a marker, so readPacket refuses to
		// build an instance for it.
		registerAbstract(PacketBase.MAGIC_HEADER);
	}
	
	private void register(final ResourceLoader object) {
		final Integer key = new Integer(object.getType());
		// A duplicate type code throws, and the message gives the clashing code as four
		// characters.
		if(typeMap.containsKey(key)) {
			throw new IllegalArgumentException(unpackFourCC(key.intValue()));
		}
		// Only the class is kept, so every read makes a new instance; this needs an accessible
		// no-argument constructor.
		this.typeMap.put(key, object.getClass());
	}
	
	private void registerAbstract(final int type) {
		final Integer key = new Integer(type);
		if(typeMap.containsKey(key)) {
			throw new IllegalArgumentException();
		}
		this.typeMap.put(key, this.getClass());
	}
	
	public ResourceLoader readPacket(final DataReader source) throws IOException, InstantiationException {
			final int packetType = source.getType();
			final Integer key = new Integer(packetType);
			if(!typeMap.containsKey(key)) {
				// An unknown type yields null rather than an exception.
				return null;
			}
			final Class clazz = (Class)typeMap.get(key);
			if(clazz == this.getClass()) {
				throw new InstantiationException("Abstract");
			}
			try {
				final ResourceLoader result;
				result = (ResourceLoader)clazz.newInstance();
				if(result.getType() != packetType) {
					throw new IllegalArgumentException();
				}
				result.loadFrom(source);
				// A NullMarker packet is still loaded from the source but is reported as null.
				return result instanceof NullMarker ? null : result;
			}catch (IllegalAccessException e) {
				throw new InstantiationException(e.toString());
			}
	}
	
	public ResourceLoader readAndRelease(final DataReader source) throws IOException, InstantiationException {
		try {
			return this.readPacket(source);
		}finally {
			source.close();
		}
	}
	
	public ResourceLoader readTyped(DataReader in) throws IOException, InstantiationException {
		return this.readAndRelease(in.openChild());
	}
	
	public String toString() {
		final StringBuffer sb = new StringBuffer("{\n");
		final Enumeration e = this.typeMap.keys();
		while(e.hasMoreElements()) {
			final Integer key = (Integer)e.nextElement();
			final Class value = (Class)this.typeMap.get(key);
			sb.append("\t(").append(unpackFourCC(key.intValue())).append(" = ").append(value.getName()).append(")\n");
		}
		return sb.append('}').toString();
	}
	
	public static synchronized PacketRegistry getInstance() {
		if(instance == null) instance = new PacketRegistry();
		return instance;
	}
	
	/**
	 * Puts one char per byte, high byte first; for example 'A','B','C','D' gives 0x41424344.
	 */
	public static int packFourCC(final char c0, final char c1, final char c2, final char c3) {
		return (c0 << 24) | (c1 << 16) | (c2 << 8) | (c3 << 0);
	}
	
	public static String unpackFourCC(final int id) {
		return String.valueOf(new char[] {
			(char)((id >> 24) & 0xFF), (char)((id >> 16) & 0xFF),
			(char)((id >> 8)  & 0xFF), (char)((id >> 0)  & 0xFF)
		});
	}

}
