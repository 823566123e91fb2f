/*
 * Paints a DataUsage model as lines of text. For current, average and total figures it lists out,
 * in and their sum, each followed by a unit message, with a separator rule between groups.
 * paintText rebuilds the lines on every paint, and onChange invalidates the list so that a model
 * change is redrawn. The width is fixed at sixteen line heights.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * List displaying download statistics.
 */
public class StatisticsList extends AbstractTextList {
	private DataUsage model;

	public StatisticsList(UiController ui) {
		super(ui);
	}

	public void setModel(DataUsage model) {
		// swapModel receives both the old and the new model before the field changes.
		swapModel(this.model, model);
		this.model = model;
	}

	// ------------------- abstract list methods
	public int getWidth() {
		return 16 * getLineHeight();
	}

	protected void paintText(final Graphics g, int x, int y, int width, int height, int scrollOffset) {
		final Vector options = new Vector();
		options.addElement(Messages.get(646));
		options.addElement(new StringBuffer().append(Messages.get(649)).append(model.getCurrentOut()).append(Messages.get(744)).toString());
		options.addElement(new StringBuffer().append(Messages.get(648)).append(model.getCurrentIn()).append(Messages.get(744)).toString());
		options.addElement(new StringBuffer().append(Messages.get(650)).append(model.getCurrentOut() + model.getCurrentIn()).append(Messages.get(744)).toString());
		options.addElement("---");
		options.addElement(Messages.get(645));
		options.addElement(new StringBuffer().append(Messages.get(649)).append(model.getAverageOut()).append(Messages.get(744)).toString());
		options.addElement(new StringBuffer().append(Messages.get(648)).append(model.getAverageIn()).append(Messages.get(744)).toString());
		options.addElement(new StringBuffer().append(Messages.get(650)).append(model.getAverageOut() + model.getAverageIn()).append(Messages.get(744)).toString());
		options.addElement("---");
		options.addElement(Messages.get(644));
		options.addElement(new StringBuffer().append(Messages.get(649)).append(model.getTotalOut()).append(Messages.get(744)).toString());
		options.addElement(new StringBuffer().append(Messages.get(648)).append(model.getTotalIn()).append(Messages.get(744)).toString());
		options.addElement(new StringBuffer().append(Messages.get(650)).append(model.getTotalOut() + model.getTotalIn()).append(Messages.get(744)).toString());
		options.addElement("---");
		options.addElement(Messages.get(647));
		
		// The scroll offset moves the first line up. Lines are indented 3 pixels, and text a
		// further 3.
		y -= scrollOffset;
		x += 3;
		g.setColor(style.getForegroundColor());
		g.setFont(font);

		final int dy = this.getLineHeight();
		for (Enumeration e = options.elements(); e.hasMoreElements();) {
			String line = (String) e.nextElement();
			if ("---".equals(line)) {
				// The rule is inset on each side by two thirds of the font height and drawn
				// through the middle of its line. With a 15-pixel font and 18-pixel lines, it
				// starts 10 pixels in at y + 9.
				final int delta = (2 * font.getHeight()) / 3;
				final int y1 = y + (dy / 2);
				g.drawLine(x + delta, y1, x + width - 1 - delta, y1);
			} else {
				g.drawString(line, x + 3, y, 0);
			}
			y += dy;
		}
	}


	// ------------------- observer methods

	public void onChange(ObservableModel model) {
		invalidate();
	}

	public void measure(Size out) {
		out.put(1, getWidth());
	}

}
