/*
 * Draws six lines of trip statistics from the model. The lines are total and user distance, total
 * time, and current, average and top speed, one font line each. The text is inset 3 pixels and
 * shifted up by the scroll offset. Model changes trigger a repaint, and `setModel` passes the old
 * and new model to `swapModel` before storing the new one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpeedStatsView extends AbstractTextList {

	private TripStatsModel model;
	
	public SpeedStatsView(UiController parent) {
		super(parent);
	}

	public int getWidth() {
		// Width is a 3-pixel margin plus six font heights.
		return 3 + 6 * font.getHeight();
	}

	protected void paintText(Graphics g, int x, int y, int w, int h, int scroll) {
		g.setColor(style.getTextColor());
		g.setFont(font);
		x += 3;
		y += 3;
		// Subtracting the scroll moves all lines up together. A model must be set before painting.
		y -= scroll;
		int dy = font.getHeight();

		String s1 = Messages.get(274);
		String s2 = Messages.get(276);
		StringBuffer sb = new StringBuffer();
		
		sb.append(Messages.get(424));
		// Distances are divided by 1000 and formatted with two decimals, then unit 274 is
		// appended. For example, 12345 is formatted from 12.345.
		Messages.formatNumber(sb, model.getTotalDistance() / 1000d, 2).append(s1);
		g.drawString(sb.toString(), x, y, 0);
		y += dy;
		sb.setLength(0);

		sb.append(Messages.get(418));
		Messages.formatNumber(sb, model.getUserDistance() / 1000d, 2).append(s1);
		g.drawString(sb.toString(), x, y, 0);
		y += dy;
		sb.setLength(0);
		
		sb.append(Messages.get(423));
		// The model's time is divided by 1000 before `formatMinuteSecond`.
		sb.append(Utils.formatMinuteSecond(model.getTotalTime() / 1000));
		g.drawString(sb.toString(), x, y, 0);
		y += dy;
		sb.setLength(0);

		sb.append(Messages.get(417));
		// Current and top speed use no decimals and average speed uses two. All speeds are
		// followed by unit 276.
		Messages.formatNumber(sb, model.getCurrentSpeed(), 0).append(s2);
		g.drawString(sb.toString(), x, y, 0);
		y += dy;
		sb.setLength(0);

		sb.append(Messages.get(415));
		Messages.formatNumber(sb, model.getAverageSpeed(), 2).append(s2);
		g.drawString(sb.toString(), x, y, 0);
		y += dy;
		sb.setLength(0);

		sb.append(Messages.get(421));
		Messages.formatNumber(sb, model.getTopSpeed(), 0).append(s2);
		g.drawString(sb.toString(), x, y, 0);
		y += dy;
	}

	public void setModel(TripStatsModel model) {
		swapModel(this.model, model);
		this.model = model;
	}
	
	public void onChange(ObservableModel model) {
		invalidate();
	}

	public void measure(Size size) {
		// Reports 1 and the computed width through `size.set`.
		size.set(1, getWidth());
	}
}
