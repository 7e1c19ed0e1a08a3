/*
 * Runs ComicGrabber as a child java process through Grabbers against the local strip server, whose
 * strips start on Grabbers.FIRST_DATE (28/12/2025), and checks its exit status, printed messages
 * and the strip files it leaves behind. Each test gets a fresh folder from the TemporaryFolder
 * rule, while the server and its settings are started once and shared by every run.
 */
package comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComicGrabberTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void savesStripsBackToTheFirstAndStopsAtOneAlreadySaved() throws Exception
  {
    File out = tmp.newFolder("out");
    // Walking back from 02/01/2026, the server answers 404 for every date before 28/12/2025, so
    // the output reports 14 consecutive misses. Strips are saved as
    // comic/yyyy/MM/comic+yyMMdd.gif.
    Grabbers.Run run = Grabbers.run(ComicGrabber.class, "ga", out.getPath(), "02/01/2026");
    assertEquals(run.output, 0, run.status);
    assertTrue(run.output.contains("Grabbed 01/2026 for comic 'ga'."));
    assertTrue(run.output.contains("not found for 14 consecutive days"));
    for (String strip : new String[] { "2025/12/ga251228.gif", "2025/12/ga251231.gif", "2026/01/ga260102.gif" })
    {
      assertTrue(strip, new File(out, "ga/" + strip).length() > 0);
    }
    // 27/12/2025 lies before the server's first date, so no file exists for it.
    assertFalse(new File(out, "ga/2025/12/ga251227.gif").exists());

    // The second run starts two days later. It saves 04/01 and 03/01 and stops on reaching 02/01,
    // which the first run saved.
    run = Grabbers.run(ComicGrabber.class, "ga", out.getPath(), "04/01/2026");
    assertTrue(run.output, run.output.contains("Found comic 'ga260102.gif' in output path. Updating complete."));
    assertTrue(new File(out, "ga/2026/01/ga260104.gif").exists());
    assertTrue(new File(out, "ga/2026/01/ga260103.gif").exists());
  }

  @Test
  public void detailsFileSkipsTheLinesItCannotParseAndRunsTheRest() throws Exception
  {
    File out = tmp.newFolder("out");
    File details = tmp.newFile("details.txt");
    // The comment line and the blank line are skipped. Each of the four ga lines is wrong in one
    // way: an unknown day name, a day list with no day, a date not in dd/MM/yyyy form, and a
    // fourth field. Only the dilbert line is well formed.
    Files.writeString(details.toPath(), "# comment\n\nga mon,xyz 02/01/2026\nga ,, 02/01/2026\nga all notadate\n"
        + "ga all 02/01/2026 extra\ndilbert fri 02/01/2026\n");
    Grabbers.Run run = Grabbers.run(ComicGrabber.class, "@" + details, out.getPath());
    // Bad lines are reported but leave the exit status at 0.
    assertEquals(run.output, 0, run.status);
    assertTrue(run.output.contains("Unable to parse day String 'xyz'"));
    assertTrue(run.output.contains("No applicable days found"));
    assertTrue(run.output.contains("Incorrectly formatted date found (notadate)"));
    assertTrue(run.output.contains("Could not parse line 'ga all 02/01/2026 extra'"));
    // No ga line ran, so not even the comic folder is made.
    assertFalse(new File(out, "ga").exists());
    assertTrue(new File(out, "dilbert/2026/01/dilbert260102.gif").exists());
  }

  @Test
  public void mistakesInTheArgumentsEndWithStatusOne() throws Exception
  {
    File out = tmp.newFolder("out");
    // With only the comic name, the run ends with status 1 and prints the usage text.
    Grabbers.Run run = Grabbers.run(ComicGrabber.class, "ga");
    assertEquals(1, run.status);
    assertTrue(run.output.contains("Usage:"));
    // An output folder that does not exist is refused here, while NewComicGrabber creates it.
    assertEquals(1, Grabbers.run(ComicGrabber.class, "ga", new File(out, "missing").getPath()).status);
    // An ISO date instead of dd/MM/yyyy is refused, and the message names the expected pattern.
    run = Grabbers.run(ComicGrabber.class, "ga", out.getPath(), "2026-01-02");
    assertEquals(1, run.status);
    assertTrue(run.output.contains("like: dd/MM/yyyy"));
  }
}
