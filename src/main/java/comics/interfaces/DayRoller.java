/*
 * Declares a date cursor: callers set a start date, step with getPreviousDay or getNextDay, and
 * read the current date whole, formatted, or by parts.
 */
package comics.interfaces;

import java.util.Calendar;
import java.util.Date;

public interface DayRoller {
	
	public void setStartDate(Calendar c);
	public void setStartDate(Date d);
	public void setApplicableDays(int[] daysArray);
	public Calendar getCurrentDate();
	public String getFormattedCurrentDate(String formatString);
	public Calendar getPreviousDay();
	public Calendar getNextDay();
	public int getCurrentDayOfMonth();
	public int getCurrentMonth();
	public int getCurrentYear();

}
