package comics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: starts the stand-in strip server of stubs/ once, serving strips from FIRST_DATE on,
 * and runs a grabber in a child java, as a user runs it, with a ucomics.properties that points at
 * that server.
 */
final class Grabbers
{
  static final String FIRST_DATE = "28/12/2025";

  private static File settings = null;

  /** What a grabber printed and the status it ended with. */
  static final class Run
  {
    final int status;
    final String output;

    Run(int aStatus, String aOutput)
    {
      status = aStatus;
      output = aOutput;
    }
  }

  static synchronized Run run(Class aMain, String... aArgs) throws Exception
  {
    if (settings == null)
    {
      int port;
      try (ServerSocket socket = new ServerSocket(0))
      {
        port = socket.getLocalPort();
      }
      Process server = new ProcessBuilder(java(), "stubs/ComicServer.java", Integer.toString(port), FIRST_DATE)
          .redirectErrorStream(true).start();
      Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
      // The server prints one line once it listens.
      new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
      settings = Files.createTempDirectory("grabber-settings").toFile();
      Files.writeString(new File(settings, "ucomics.properties").toPath(), "url=http://localhost:" + port + "/comics/\n");
    }
    List<String> command = new ArrayList<>(Arrays.asList(java(), "-cp", settings + File.pathSeparator + "target/classes", aMain.getName()));
    command.addAll(Arrays.asList(aArgs));
    Process grabber = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(grabber.getInputStream().readAllBytes());
    return new Run(grabber.waitFor(), output);
  }

  private static String java()
  {
    return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
  }
}
