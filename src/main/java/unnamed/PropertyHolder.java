/*
 * Base for objects backed by a PropertyBag, with the type and id read from keys "tp" and "id".
 */
package unnamed;

abstract class PropertyHolder {
	protected PropertyBag props;

	protected PropertyHolder(PropertyBag props) {
		this.props = props;
	}

	public int getType() {
		return props.getInteger("tp");
	}

	public int getId() {
		return props.getInteger("id");
	}

	public static Integer getTypeOf(PropertyBag props) {
		return props.getInteger("tp");
	}

	public final PropertyBag copyProps() {
		return new PropertyBag(props);
	}
}
