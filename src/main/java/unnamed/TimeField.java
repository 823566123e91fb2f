/*
 * Edits a time of day as text in the form "hh:mmAM" or "hh:mmPM". createItem fills the TextField
 * from the current date, and activate parses the text back into milliseconds and stores it in
 * date, keeping the old value when parsing fails.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public class TimeField extends DateSettingItem {
	protected TextField timeField;
	
	public TimeField(String label, long oldValue) {
		super(label, oldValue, DateField.TIME);
	}
	
	void activate() {
		try {
			date.setTime(parseTime());
		}
		catch (NumberFormatException ex) {
			// invalid input keeps the previous time
		}
	}
	
	private long parseTime() {
		final String newString = timeField.getString();
		int colonIndex = newString.indexOf(':', 0);
		if (colonIndex != -1) {
			int hours = Integer.valueOf(newString.substring(0, colonIndex));
			int minutes;
			if (newString.endsWith("PM")) {
			    minutes = Integer.valueOf(newString.substring(colonIndex + 1, newString.indexOf("PM")));
			    // A 12-hour clock is mapped to 24 hours: "12PM" gives 12%12+12=12, "3PM" gives 15,
			    // and "12AM" gives 0.
			    hours = hours % 12 + 12;
			}
			else if (newString.endsWith("AM")) {
			    minutes = Integer.valueOf(newString.substring(colonIndex + 1, newString.indexOf("AM")));
			    hours = hours % 12;
			}
			else {
				
				// Text without an AM or PM suffix is rejected, as is text without a colon.
				throw new NumberFormatException();
			}

			// For example, "03:30PM" gives hours 15 and minutes 30, so 15*3600000+30*60000 =
			// 55800000.
			return hours * 3600 * 1000 + minutes * 60 * 1000;
		} else {
			throw new NumberFormatException();
		}
	}
	
	protected Item createItem() {
		// The 7-character limit fits exactly "hh:mm" plus the two-letter suffix.
		timeField = new TextField(label, formatTime(date), 7, TextField.ANY);
		return timeField;
	}

    private String formatTime(Date data) {
        Calendar cal=Calendar.getInstance();
        cal.setTime(data);
        StringBuffer str=new StringBuffer();
        // Calendar.HOUR runs from 0 to 11, so noon shows as "00:00PM", which parseTime maps back
        // to 12.
        str.append((cal.get(Calendar.HOUR)<10?("0"+(cal.get(Calendar.HOUR))):""+(cal.get(Calendar.HOUR))));
        str.append(":");
        str.append((cal.get(Calendar.MINUTE)<10)?("0"+cal.get(Calendar.MINUTE)):""+cal.get(Calendar.MINUTE));
        str.append(cal.get(Calendar.AM_PM)==Calendar.PM?"PM":"AM");
        return str.toString();
    }
}
