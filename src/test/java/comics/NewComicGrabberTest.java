/*
 * Runs NewComicGrabber the same way, as a child process through Grabbers against the local strip
 * server. It checks the exit status, the messages and the saved strips for a plain comic run, for
 * a details file of per-comic lines, and for bad input.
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

public class NewComicGrabberTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void createsTheOutputFolderSavesStripsAndStopsAtOneAlreadySaved() throws Exception
  {
    // Neither the output folder nor its parent exists yet, so the grabber has to create both.
    File out = new File(tmp.getRoot(), "new/out");
    Grabbers.Run run = Grabbers.run(NewComicGrabber.class, "ga", out.getPath(), "31/12/2025");
    assertEquals(run.output, 0, run.status);
    assertTrue(run.output.contains("Retrieving 'ga'"));
    // Walking back from 31/12/2025 to the server's first date, 28/12/2025, gives four strips in
    // the December folder.
    assertEquals(4, new File(out, "ga/2025/12").list().length);

    run = Grabbers.run(NewComicGrabber.class, "ga", out.getPath(), "02/01/2026");
    // From 02/01/2026 the walk meets 31/12, which the first run saved, and stops there after
    // saving the newer strips.
    assertTrue(run.output, run.output.contains("Found comic 'ga251231.gif' in output path. Updating complete."));
    assertTrue(new File(out, "ga/2026/01/ga260102.gif").exists());
  }

  @Test
  public void detailsFileRunsTheGoodLinesOnTheirDaysAndSkipsTheBadOnes() throws Exception
  {
    File out = tmp.newFolder("out");
    File details = tmp.newFile("details.txt");
    // Lines starting with '!' are comments here. The dilbert line has an unknown day and no date,
    // and the ga line picks Mondays and Wednesdays up to 02/01/2026.
    Files.writeString(details.toPath(), "! comment\ndilbert mon,xyz\nga mon,wed 02/01/2026\n");
    Grabbers.Run run = Grabbers.run(NewComicGrabber.class, "@" + details, out.getPath());
    assertEquals(run.output, 0, run.status);
    assertTrue(run.output.contains("Unable to parse line 'dilbert mon,xyz'"));
    assertFalse(new File(out, "dilbert").exists());
    // 02/01/2026 is a Friday: the walk starts on Wednesday 31/12 and takes Monday 29/12.
    assertTrue(new File(out, "ga/2025/12/ga251231.gif").exists());
    assertTrue(new File(out, "ga/2025/12/ga251229.gif").exists());
    // The next Wednesday back, 24/12, is before the server's first date and gets a 404, so only
    // two strips are saved.
    assertEquals(2, new File(out, "ga/2025/12").list().length);
  }

  @Test
  public void aBadDateOrAnUnreadableFileEndsWithStatusOne() throws Exception
  {
    // A date missing its day fails to parse and ends the run with status 1.
    Grabbers.Run run = Grabbers.run(NewComicGrabber.class, "ga", tmp.getRoot().getPath(), "02/2026");
    assertEquals(1, run.status);
    assertTrue(run.output.contains("Unable to parse the input"));
    // A details file that does not exist also ends the run with status 1.
    assertEquals(1, Grabbers.run(NewComicGrabber.class, "@" + new File(tmp.getRoot(), "none"), tmp.getRoot().getPath()).status);
  }
}
