package unnamed;

/**
 * A base class for components which contain properties.
 */
public abstract class PropsComponent extends PropertyHolder {

    /**
     * The constructor.
     */
    protected PropsComponent(final PropertyBag props) {
        // Only passes the property bag to PropertyHolder; no state is added.
        super(props);
    }
}
