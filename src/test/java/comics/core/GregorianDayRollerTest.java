package comics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class GregorianDayRollerTest {

	private static final String FORMAT = "dd/MM/yyyy";

	@Test
	public void walksOverTheChosenDaysAcrossAMonthAndYearEnd() throws Exception {
		// Sunday 04/01/2026 is not a chosen day, so the current date goes back to Friday.
		GregorianDayRoller roller = new GregorianDayRoller(new SimpleDateFormat(FORMAT).parse("04/01/2026"),
			new int[] { Calendar.MONDAY, Calendar.FRIDAY });
		assertEquals("02/01/2026", roller.getFormattedCurrentDate(FORMAT));

		roller.getPreviousDay();
		assertEquals("29/12/2025", roller.getFormattedCurrentDate(FORMAT));
		assertEquals(12, roller.getCurrentMonth());
		assertEquals(2025, roller.getCurrentYear());
		roller.getPreviousDay();
		assertEquals("26/12/2025", roller.getFormattedCurrentDate(FORMAT));

		roller.getNextDay();
		roller.getNextDay();
		assertEquals("02/01/2026", roller.getFormattedCurrentDate(FORMAT));
	}

	@Test
	public void refusesAValueThatIsNotADayOrAListWithNoDay() {
		GregorianDayRoller roller = new GregorianDayRoller();
		assertThrows(IllegalArgumentException.class, () -> roller.setApplicableDays(new int[] { Calendar.MONDAY, 0 }));
		// An empty list left no day to roll to, so the next roll never ended.
		assertThrows(IllegalArgumentException.class, () -> new GregorianDayRoller(roller.getCurrentDate(), new int[0]));
	}
}
