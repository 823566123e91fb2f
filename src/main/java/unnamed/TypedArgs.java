package unnamed;

/**
* Pairs a type code with its parameters.
*/
final class TypedArgs
{
	public final int type;
	public final Object[] params;

	public TypedArgs(int type, Object[] params)
	{
		// The params array is stored as given, without a copy.
		this.params = params;
		this.type = type;
	}
}
