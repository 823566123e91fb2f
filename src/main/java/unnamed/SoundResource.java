/*
 * Holds a resource id with a sound type and turns them into a PropertyBag with "code", taken from
 * getCodeName, and "tp".
 */
package unnamed;

public class SoundResource extends ResourceId {
    private String soundType;

    public SoundResource(String resourceId, String soundType) {
        super(resourceId);
        this.soundType = soundType;
    }

    public PropertyBag toProperties() {
        PropertyBag props = new PropertyBag();
        props.put("code", getCodeName());
        props.put("tp", this.soundType);
        return props;
    }
}
