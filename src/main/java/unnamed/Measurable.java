package unnamed;

public interface Measurable
{
	public int getWidth();

	public int getHeight3();

	public int getSpacing(final int which);

}
