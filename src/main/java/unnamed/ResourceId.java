/*
 * Holds a resource code name string, fixed at construction.
 */
package unnamed;

public class ResourceId {
    private final String codeName;

    public ResourceId(String resourceCodeName) {
        this.codeName = resourceCodeName;
    }

    public String getCodeName(){
        return this.codeName;
    }
}
