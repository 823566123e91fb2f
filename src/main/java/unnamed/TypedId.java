/*
 * Immutable pair of a type key and a numeric id; only the id has a getter.
 */
package unnamed;

public class TypedId
{
    private final String typeKey;
    private final int typeId;

    public TypedId(String typeKey, int id)
    {
        this.typeId = id;
        this.typeKey = typeKey;
    }

    public int getTypeId()
    {
        return this.typeId;
    }
}
