/*
 * Downloads daily comic images and saves them under output/comic/year/month, walking backwards one
 * day at a time from a start date until it reaches an image already saved or fails on 14 days in a
 * row. main reads either one comic name with an optional start date, or an @file whose lines each
 * give a comic, its days and an optional start date. Each entry becomes an Object[] of name, date
 * and days. Each entry then gets its own GregorianDayRoller, while one ComicGrabberEngine fetches
 * every image. parseDay maps three-letter day codes to Calendar constants for the file parser.
 */
package comics;

import comics.core.ComicGrabberEngineImplementation;
import comics.core.ComicImage;
import comics.core.ComicURLFactory;
import comics.core.GregorianDayRoller;
import comics.interfaces.ComicGrabberEngine;
import comics.interfaces.DayRoller;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ComicGrabber
{

  
  
  public static void main(String[] args)
  {
    // Only two or three arguments are accepted; anything else prints the usage and exits with
    // status 1.
    if ((args == null) || ((args.length != 2) && (args.length != 3)) )
    {
      System.err.println("\n\nUsage:\n\tComicGrabber <ucomics_comic_abbreviation> <output_path> [startdate_in_dd/MM/yyyy]");
      System.err.println("\n\t\tOR\n");
      System.err.println("\tComicGrabber @<details_file> <output_path>");
      System.exit(1);
    }
    
    String comicName = args[0];
    // Only existence is checked here; the per-comic year and month subfolders are created later
    // with mkdirs.
    File parent = new File(args[1]);
    if (!parent.exists())
    {
      System.err.println("\n\nThe output folder you specified ('" + args[1] + "') does not exist!\n\n");
      System.exit(1);
    }
    
    ComicGrabberEngine engine = new ComicGrabberEngineImplementation();
    Collection allComics = new ArrayList();
    Date startdate = null;
    if (args.length == 3)
    {
      if (args[2] != null)
        try
        {
          // A date that does not fit dd/MM/yyyy ends the program with status 1.
          startdate = (new SimpleDateFormat("dd/MM/yyyy")).parse(args[2]);
        } catch (ParseException pe)
        {
          System.err.println("\n\nPlease format date: ('" + args[2] + "') like: dd/MM/yyyy\n\n");
          System.exit(1);
        }
    }
    
    
    // The file form needs exactly two arguments; with three, the first argument, @ included, is
    // used as a single comic name.
    if ((args.length == 2) && comicName.startsWith("@"))
    {
      try
      {
        BufferedReader br = new BufferedReader(new FileReader(comicName.substring(1)));
        String line = null;
        // The label lets a bad day code found inside the inner do-loop skip the whole line rather
        // than just that token.
        lines:
        while((line = br.readLine()) != null)
        {
          line = line.trim();
          // Blank lines and lines starting with ! or # are treated as comments.
          if (line.equals("") || line.startsWith("!") || line.startsWith("#")) continue;
          
          StringTokenizer main = new StringTokenizer(line, " ");
          
          int count = main.countTokens();
          // A valid line has a name, a comma-separated day list and an optional dd/MM/yyyy start
          // date, split on spaces; for example "name mon,wed" has two tokens.
          if ((count != 2) && (count != 3))
          {
            System.err.println(" *** Could not parse line '" + line + "'. Skipping it.");
            continue;
          }
          
          String comic = main.nextToken().trim();
          String daysString = main.nextToken().trim();
          String dateString = null;
          Date date = null;
          int[] days = null;
          
          StringTokenizer inner = new StringTokenizer(daysString, ",");
          int countInner = inner.countTokens();
          // A day field made only of commas, such as ",,", yields zero tokens and skips the line.
          if (inner.countTokens() == 0)
          {
            System.err.println(" *** No applicable days found, skipping line '" + line + "'.");
            continue;
          } else if (countInner >= 1)
          {
            
            String token = inner.nextToken().trim();
            int counter = 0;
            
            
            // A lone "all" leaves days null, which reaches the roller as setApplicableDays(null),
            // the same as the single-comic form; any other list such as "mon,fri" gets one
            // Calendar constant per token.
            if ((countInner > 1) || (!token.equalsIgnoreCase("all")))
            {
              days = new int[countInner];
              do
              {
                int day = parseDay(token);
                // "all" mixed with other codes, as in "mon,all", also lands here because parseDay
                // returns -1 for it.
                if (day < 0)
                {
                  System.err.println(" *** Unable to parse day String '" + token + "' in line, skipping line '" + line + "'. ");
                  continue lines;
                }
                else
                  days[counter] = day;
                counter++;
                
                if (!inner.hasMoreTokens())
                  break;
                
                token = inner.nextToken().trim();
              } while (true);
            }
          }
          
          if (count == 3)
          {
            dateString = main.nextToken().trim();
            try
            {
              date = (new SimpleDateFormat("dd/MM/yyyy")).parse(dateString);
            } catch (ParseException pe)
            {
              System.err.println(" *** Incorrectly formatted date found (" + dateString + "), skipping line '" + line + "'.");
              continue;
            }
          }
          // Entries are positional: index 0 is the name, 1 the start date or null, 2 the day array
          // or null; the download loop casts them back in that order.
          allComics.add(new Object[] { comic, date, days });
        }
        br.close();
      } catch (IOException ioe)
      {
        System.err.println("Unable to read the specified file (" + comicName.substring(1) + "): " + ioe.getMessage());
        System.exit(1);
      }
    } else
    {
      allComics.add(new Object[] { comicName, startdate, null });
    }
    
    for (Iterator iter = allComics.iterator(); iter.hasNext(); )
    {
      Object[] value = (Object[]) iter.next();
      comicName = (String) value[0];
      
      DayRoller roller = new GregorianDayRoller();
      // With no start date given, the walk starts from the current time.
      if (value[1] != null)
        roller.setStartDate((Date) value[1]);
      else
        roller.setStartDate(new Date());
      if (value[2] != null)
        roller.setApplicableDays((int[]) value[2]);
      else
        roller.setApplicableDays(null);
      roller.getCurrentDate();
      try
      {
        // previousError counts consecutive failed days and is reset by every successful save;
        // totalError counts all failures for the final summary, so 13 failures, a success, then 13
        // more give previousError 13 and totalError 26.
        int previousError = 0;
        int previousMonth = roller.getCurrentMonth();
        int previousYear = roller.getCurrentYear();
        int totalError = 0;
        
        while (previousError < 14)
        {
          try
          {
            int year = roller.getCurrentYear();
            int month = roller.getCurrentMonth();
            
            String previousMonthString = (previousMonth < 10 ? "0" : "") + Integer.toString(previousMonth);
            String currentMonthString = (month < 10 ? "0" : "") + Integer.toString(month);
            
            // The walk runs backwards, so a smaller month or year means the previous month is
            // done; going from month 1 to month 12 of the year before, the month rises but the
            // year test catches the change.
            if ((month < previousMonth) || (year < previousYear))
            {
              
              System.out.println("Grabbed " + previousMonthString + "/" + previousYear + " for comic '" + comicName + "'.");
              
              previousMonth = month;
              previousYear = year;
            }
            
            
            URL url = ComicURLFactory.createURL(ComicURLFactory.UCOMICS, comicName, roller.getCurrentDate());
            // Images go to output/comic/yyyy/MM, with the month zero-padded so 3 becomes "03".
            File outputDir = new File(parent, comicName + "/" + Integer.toString(year) + "/" + currentMonthString + "/");
            if (!outputDir.exists()) outputDir.mkdirs();
            // The image is downloaded before the existence check because the file name comes from
            // the ComicImage.
            ComicImage image = engine.grabComic(url);
            File outputFile = new File(outputDir, image.getFilename());
            
            
            // An existing file means an earlier run already reached this date, so the walk for
            // this comic stops.
            if (outputFile.exists())
            {
              System.out.println("\n* Found comic '" + outputFile.getName() + "' in output path. Updating complete.");
              
              
              break;
            }
            // A failed write counts as a failed day, the same as a failed download.
            // A partial file is deleted, as a later run would take it for the point this one reached.
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile)))
            {
              bos.write(image.getImage());
              bos.flush();
            } catch (IOException ioe)
            {
              outputFile.delete();
              throw ioe;
            }
            
            previousError = 0;
          } catch (IOException ioe)
          {
            
            System.err.println("Error for date " + roller.getFormattedCurrentDate("dd/MM/yyyy") + ": " + ioe.getMessage());
            previousError++;
            totalError++;
          }
          
          
          // This runs after success and failure alike, so a failed day is not retried.
          roller.getPreviousDay();
        }
        
        String lastDate = roller.getFormattedCurrentDate("dd/MM/yyyy");
        
        // previousError reaches 14 only through failures; the break on an existing file leaves it
        // lower.
        if (previousError >= 14)
        {
          System.out.println("\n\nExiting because the comic was not found for 14 consecutive days on the server.");
        } else
          System.out.println("\n\nExiting because update was complete.");
        System.out.println("\n - Last date: " + lastDate + "\n - Total error count: " + totalError + "\n");
      } catch (Exception e)
      {
        // Any other exception ends this comic's walk with a stack trace, and the next entry still
        // runs.
        e.printStackTrace();
      }
    }
  }

  
  /**
   * Convert a given day code to a day in the Calendar constant. 
   * @param aDayCode the three-letter String representing the day.
   * @return the integer representing the day as defined by <code>java.util.Calendar</code>.
   */
  public static int parseDay(String aDayCode)
  {
    // Unknown codes, "all" included, keep -1, which the file parser treats as a reason to skip the
    // line.
    int result = -1;
    // Trimming and lowercasing make "Mon " match "mon".
    String code = aDayCode.trim().toLowerCase();
    
    if (code.equals("mon"))
      result = Calendar.MONDAY;
    else if (code.equals("tue"))
      result = Calendar.TUESDAY;
    else if (code.equals("wed"))
      result = Calendar.WEDNESDAY;
    else if (code.equals("thu"))
      result = Calendar.THURSDAY;
    else if (code.equals("fri"))
      result = Calendar.FRIDAY;
    else if (code.equals("sat"))
      result = Calendar.SATURDAY;
    else if (code.equals("sun"))
      result = Calendar.SUNDAY;
    
    return result;
  }
  
}
