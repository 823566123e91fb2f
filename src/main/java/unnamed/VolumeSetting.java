package unnamed;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;

/**
 * An item for a level from 0 to a maximum (volume, brightness), edited with an interactive gauge;
 * each change of the level goes to the change listener.
 */
public class VolumeSetting extends FormItem {

	/** The level shown in this item. */
	protected int level;

	private final int maxLevel;

	/** The gauge. */
	protected Gauge gauge;

	/**
	 * @param labelId the message ID of the item label
	 * @param level the current level
	 * @param maxLevel the highest level
	 */
	public VolumeSetting(int labelId, int level, int maxLevel) {
		this(Messages.get(labelId), level, maxLevel);
	}

	public VolumeSetting(String label, int level, int maxLevel) {
		super(label);
		this.maxLevel = maxLevel;
		this.level = Math.max(0, Math.min(level, maxLevel));
	}

	void activate() {
		level = gauge.getValue();
		if (changeListener != null) {
			changeListener.setIntValue(level);
		}
	}

	protected Item createItem() {
		gauge = new Gauge(label, true, maxLevel, level);
		return gauge;
	}

	/**
	 * Returns the current level.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Stores the level under the item name, if it has one.
	 */
	public void commit() {
		if (name != null) {
			data.put(name, level);
		}
	}
}
