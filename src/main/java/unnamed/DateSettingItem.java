/*
 * A form setting that edits a point in time through a date, time, or date-and-time field. For
 * date-only or time-only fields, the constructor sets aside the part the field cannot show and
 * zeroes it in the edited value: the calendar date for a time field, or the hour and minute for a
 * date field. commit merges that part back in. activate copies the field's value into date, and
 * commit stores the merged milliseconds under the item's name.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;

public class DateSettingItem extends FormItem {
  private final int type;
  protected final Date date;
  private final boolean useCurrentTime;
  private Calendar calendar =  Calendar.getInstance();
  private DateField dateField;
  private int day, month, year, hour, minute;

  public DateSettingItem(String label, long time, int type) {
    super(label);
    this.type = type;
    // A time of -1 selects the current local time estimate instead of a fixed value.
    useCurrentTime = (time == -1);
    if(type == DateField.DATE_TIME)
      date = new Date(useCurrentTime ?  AppController.getInstance().getCommandHandler().getLocalTimeEstimate() : time);
    else
    {
      long currentTime = useCurrentTime ? AppController.getInstance().getCommandHandler().getLocalTimeEstimate() : time;

      calendar.setTime(new Date(currentTime));
      // Only the date-only and time-only paths truncate; the DATE_TIME branch keeps the
      // milliseconds.
      calendar.set(Calendar.MILLISECOND, 0); // always truncate miliseconds

      // the part the field does not show is kept aside and restored on commit
      if(type == DateField.TIME)
      {
        year = calendar.get(Calendar.YEAR);
        calendar.set(Calendar.YEAR, 1970);

        month = calendar.get(Calendar.MONTH);
        calendar.set(Calendar.MONTH, 0);

        day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
      }
      else if(type == DateField.DATE)
      {
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        minute = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.MINUTE, 0);
      }

      date = calendar.getTime();
    }
  }

  void activate() {
    // dateField is set only in createItem, so that must run before this.
    date.setTime(dateField.getDate().getTime());
  }

  protected Item createItem() {
    dateField = new DateField(label, type);
    // The field gets its own Date copy rather than sharing the instance held in date.
    dateField.setDate(new Date(date.getTime()));
    return dateField;
  }

  public void commit() {
    calendar.setTime(date);
    applyFields();

    if(name != null)
      data.put(name, useCurrentTime && !isActive() ? -1 : calendar.getTime().getTime());
  }

  private void applyFields()
  {
    // For a time field, the saved year, month and day replace the placeholders 1970, 0 and 1; for
    // a date field, the saved hour and minute replace zero.
    if(type == DateField.TIME)
    {
      calendar.set(Calendar.YEAR, year);
      calendar.set(Calendar.MONTH, month);
      calendar.set(Calendar.DAY_OF_MONTH, day);
    }
    else if(type == DateField.DATE)
    {
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minute);
    }
  }
}
