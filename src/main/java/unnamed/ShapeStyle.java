/*
 * Immutable holder for a shape's fill colour index, line thickness, edge rounding flag and border
 * size; toString keeps Object's default form.
 */
package unnamed;

class ShapeStyle
{
	final int fillColorDayIndex;
	final float lineThickness;
	final boolean edgesRounded;
	final float borderSize;

	ShapeStyle(final int fillColorDayIndex, final float lineThickness, final boolean edgesRounded,
		   final float borderSize) {
		this.fillColorDayIndex = fillColorDayIndex;
		this.lineThickness = lineThickness;
		this.edgesRounded = edgesRounded;
		this.borderSize = borderSize;
	}

	public String toString() {
		return super.toString();
	}
}
