package comics.core;

import comics.interfaces.DayRoller;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 *  @description	<p>Implementation of the {@link DayRoller DayRoller} interface, we offer the possibility
 *  to skip days (for example, sunday or saturday), or to have only specific days re-collected (for example,
 *  only sundays, as the nice sunday picture's) and the rest discarded.</p>
 *  <p>This way it will be possible to configure gathering to run every day, only work on Mondays - Friday's, or only
 *  on Saturdays, depending on the amount of comics you're interested in (more or less) and the amount of comics
 *  you want to collect.</p>
 */
public class GregorianDayRoller implements DayRoller {

	/**
	 *  @description	The calendar that we modify as we go through the days. Day, month and year manipulation are the most
	 *  important tools at our disposal to make rolling through the days possible.
	 */
	private Calendar iCalendar		= null;

	/**
	 *  @description	Container for the days that we care about. This is used in figuring out whether a follow up day
	 *  should be accepted, re-rolled or modified to suit the next proper date.
	 */
	private Vector iApplicableDays	= null;


	/**
	 *  @description	Constructor that rolls through every day of the week. The current date will
	 *  be the initial start date
	 */
	public GregorianDayRoller() {

		// A null day list means every day of the week is applicable.
		this(new Date(), null);
	}


	/**
	 * @description		Constructor that allows you to specify the start date, as well as only those days 
	 * you want collected. The applicable day parameter expects the day constants of the
	 * {@link java.util.Calendar Calendar} class (saturday, friday etc)
	 * 
	 * @param aStartDate			Start date to roll from
	 * @param aApplicableDays		int[] with applicable days we wish to gather comics for, or null for every day.
	 */
	public GregorianDayRoller(Calendar aStartDate, int[] aApplicableDays) {

		// The caller's Calendar is kept, not copied, so every roll changes that same object. A
		// null start date is stored as is.
		setStartDate(aStartDate);
		setApplicableDays(aApplicableDays);
	}


	/**
	 * @description	Constructor that allows you to specify the start date the
	 * {@link GregorianDayRoller GregorianDayRoller} will use, as well as only those days you want collected.
	 * If no start date is given the current date is used
	 * @param aStartDate			Start date to roll from (interpreted on a Gregorian calendar)
	 * @param aApplicableDays		int[] with applicable days we wish to gather comics for, or null for every day.
	 */
	public GregorianDayRoller(Date aStartDate, int[] aApplicableDays) {

		// Only this overload replaces a missing start date with the current moment.
		if (aStartDate == null) {

			aStartDate = new Date();
		}

		setStartDate(aStartDate);

		setApplicableDays(aApplicableDays);
	}


	/**
	 * @description	Rolls forward to the next applicable day and returns it.
	 * @return	Next available day, suitable to use for gathering comics
	 */
	public Calendar getNextDay() {

		// The roll happens before the check, so the current date is never returned even when it is
		// applicable. The first call yields the first applicable day after the start.
		rollUntillApplicable(1);

		return iCalendar;
	}


	/**
	 * @description	Rolls back to the previous applicable day and returns it.
	 * @return	Previous available day, suitable to use for gathering comics
	 */
	public Calendar getPreviousDay() {

		// Like getNextDay, this always moves at least one day, here backwards.
		rollUntillApplicable(-1);

		return iCalendar;
	}

	// =====================================
	// BASE: Settings for the DayRoller
	// =====================================

	/**
	 * <p>
	 * Used by parenting class to set what days the DayRoller can skip and which days it should take into account. We
	 * accept an integer array from the Calendar constants and we store this for later comparison.
	 * </p>
	 * <p>
	 * It is an <i>or</i> based system - all that do not match the configuration are skipped, all the rest are kept as
	 * authoritative days to read from.
	 * </p>
	 * @param aDays
	 *            int[] of days, as defined by the day constants on the {@link java.util.Calendar java.util.Calendar}
	 *            class
	 * @throws IllegalArgumentException
	 *             If you provide erratic data (invalid day constants, or no day at all) the DayRoller complains about it
	 */
	public void setApplicableDays(int[] aDays) {

		// Check if we have anything *at all* to set
		if (aDays != null) {

			// With no day in the list no roll would ever end
			if (aDays.length == 0) {

				throw new IllegalArgumentException("At least one applicable day is needed, or null for every day!");
			}

			// Days are collected in a new Vector and stored only after all pass the check, so an
			// invalid constant leaves the earlier setting untouched.
			Vector temp = new Vector(aDays.length);

			int applicableDay = 0;
			// To keep future assignments easy we verify then dump them in the Vector
			for (int i=0;i<aDays.length;i++) {

				// And do the needed validation
				applicableDay = aDays[i];

				switch (applicableDay) {

					case Calendar.MONDAY:
					case Calendar.TUESDAY:
					case Calendar.WEDNESDAY:
					case Calendar.THURSDAY:
					case Calendar.FRIDAY:
					case Calendar.SATURDAY:
					// Stored as Integer so Vector.contains, which compares with equals, matches
					// the boxed DAY_OF_WEEK values used when rolling. Duplicates are kept and do
					// no harm.
					case Calendar.SUNDAY:	temp.add(new Integer(applicableDay));
											break;

					default:				throw new IllegalArgumentException("The applicable day you passed (" + applicableDay
																			 + ") is not a day constant defined on the Calendar"
																			 + " interface!");

				}

			}
			
			iApplicableDays = temp;

		}
		else {

			// We reset it to allow every day
			iApplicableDays = null;
		}
	}

	// =====================================
	// BASE: Settings for the DayRoller
	// =====================================

	/**
	 * @description	Allows external controller to configure a start date for the
	 * {@link GregorianDayRoller GregorianDayRoller}.
	 * @param aStartDate	We use the specified Calendar as the indicator of the currently handled date
	 * by the {@link GregorianDayRoller GregorianDayRoller}.
	 */
	public void setStartDate(Calendar aStartDate) {

		iCalendar = aStartDate;
	}


	/**
	 * @param aStartDate	New start date to consider in our search for comics
	 */
	public void setStartDate(Date aStartDate){

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(aStartDate);

		// This overload builds a fresh calendar in the default time zone and locale, so no caller
		// object is shared.
		iCalendar = gc;
	}


	// =====================================
	// BASE: State related functionality
	// =====================================

	/**
	 * @return	Current day of the month.
	 */
	public int getCurrentDayOfMonth() {

		return iCalendar.get(Calendar.DAY_OF_MONTH);
	}


	/**
	 * @return								Current month, where January is 1.
	 */
	public int getCurrentMonth() {

		// This should return the number from the calendar + 1 to denote the real month
		return (iCalendar.get(Calendar.MONTH)+1);
	}


	/**
	 * @description	Current year we're reading the comics from.
	 * @return	Year we are currently reading from.
	 */
	public int getCurrentYear() {

		return iCalendar.get(Calendar.YEAR);
	}


	/**
	 * @description	Returns the currently set date. If that date is not an applicable day, the DayRoller first
	 * rolls back to the previous applicable day.
	 * @return	{@link Calendar Calendar} The current {@link Calendar Calendar} on which the {@link DayRoller DayRoller}
	 * is *currently* working.
	 */
	public Calendar getCurrentDate() {

		// Unlike getNextDay this checks the current day first. An applicable date is returned
		// unchanged, and any other is moved back and stays moved.
		if (iApplicableDays != null) {

			if (!iApplicableDays.contains(new Integer(iCalendar.get(Calendar.DAY_OF_WEEK)))) {

				rollUntillApplicable(-1);
			}
		}

		return iCalendar;
	}


	/**
	 * @return	current date, formatted according the requested format. Formatter string should follow
	 * {@link java.text.SimpleDateFormat SimpleDateFormat} conventions.
	 */
	public String getFormattedCurrentDate(String aFormatter) {

		// To make sure we are on a correct date
		getCurrentDate();

		// The getCurrentDate call above may have moved the stored date back before it is
		// formatted. The pattern must follow SimpleDateFormat rules or this constructor throws
		// IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(aFormatter);

		return sdf.format(iCalendar.getTime());
	}


	// =====================================
	// BASE: Date rolling functionality
	// =====================================

	/**
	 * @description	Method rolls to the next correct day that we care about. It continues adding the specified
	 * amount of days in the specified direction, until it reaches a day that we care about (controlled by the
	 * applicable days vector)<br>
	 * Direction of rolling is controlled by the passed in int value - negative to rewind, positive to continue
	 * @param aNumberOfDays	Positive or negative value to denote the number of days we should roll. This translates
	 * to the {@link Calendar#DAY_OF_MONTH Calendar.DAY_OF_MONTH} value to roll by, and is 1 or -1 in this class.
	 */
	private void rollUntillApplicable(int aNumberOfDays) {

		boolean satisfied	= false;

		Integer day			= null;
		// Each pass moves one day, so with at least one day in the list the loop ends within seven
		// passes.
		while(!satisfied) {

			roll(aNumberOfDays);

			// Check to see if this day is applicable
			if (iApplicableDays == null) {

				satisfied = true;
			}
			else {

				day = new Integer(iCalendar.get(Calendar.DAY_OF_WEEK));
				if (iApplicableDays.contains(day)) {

					satisfied = true;
				}
			}
		}
	}

	// =====================================
	// BASE: Rolling functionality
	// =====================================

	/**
	 * @description	Adds the given number of days to the current date.
	 */
	private void roll(int aNumberOfDays) {

		// add carries into month and year, so one day after the last of a month is the first of
		// the next. Calendar.roll would wrap within the same month instead.
		iCalendar.add(Calendar.DAY_OF_MONTH, aNumberOfDays);
	}

}
