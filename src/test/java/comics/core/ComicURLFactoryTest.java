/*
 * Checks that ComicURLFactory builds a UCOMICS strip address from the url setting in the
 * ucomics.properties found on the classpath, and that it refuses any other provider name.
 */
package comics.core;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Properties;

import org.junit.Test;

public class ComicURLFactoryTest {

	@Test
	public void joinsTheSettingToComicYearAndDate() throws Exception {
		Properties settings = new Properties();
		settings.load(getClass().getClassLoader().getResourceAsStream("ucomics.properties"));

		// For ga on 05/01/2026 the address is url + "ga/" + "2026/" + "ga" + "260105" + ".gif".
		assertEquals(settings.getProperty("url") + "ga/2026/ga260105.gif",
			ComicURLFactory.createURL(ComicURLFactory.UCOMICS, "ga", new SimpleDateFormat("dd/MM/yyyy").parse("05/01/2026")).toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAnUnknownProvider() throws Exception {
		ComicURLFactory.createURL("OTHER", "ga", new SimpleDateFormat("dd/MM/yyyy").parse("05/01/2026"));
	}
}
