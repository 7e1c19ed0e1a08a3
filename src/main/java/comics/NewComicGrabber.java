/*
 * Downloads daily comic images into output/comic/year/month folders, walking backwards day by day
 * from a start date until it meets a file already saved or fails on 14 consecutive days. main
 * turns either the single-comic arguments or each line of an @file, read through processFile, into
 * an InnerComicSpecs, which parses the day list and start date up front and throws ParseException
 * on bad input. Each spec then gets its own GregorianDayRoller built from its start date and days,
 * and its own ComicGrabberEngine. Month summaries, error counts and the stop reason are printed as
 * each walk proceeds.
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

/**
 * Same backward walk as ComicGrabber, but input lines are parsed through InnerComicSpecs, and the
 * output folder is created.
 */
public class NewComicGrabber
{
  
  /**
   * Shared by every InnerComicSpecs through parseDate; SimpleDateFormat keeps state while parsing,
   * and here it is only reached from the main thread.
   */
  private static final SimpleDateFormat iSDF = new SimpleDateFormat("dd/MM/yyyy");
  
  
  
  public static void main(String[] args)
  {
    if ((args == null) || ((args.length != 2) && (args.length != 3)) )
    {
      System.err.println("\n\nUsage:\n\tComicGrabber <ucomics_comic_abbreviation> <output_path> [startdate_in_dd/MM/yyyy]");
      System.err.println("\n\t\tOR\n");
      System.err.println("\tComicGrabber @<details_file> <output_path>");
      System.exit(1);
    }
    
    String abbreviationOrFile = args[0];
    String output = args[1];
    
    Collection allComics = null;
    
    
    // The @ form is taken with either two or three arguments, and a third argument is then
    // ignored.
    if (abbreviationOrFile.startsWith("@"))
    {
      allComics = processFile(abbreviationOrFile.substring(1));
    } else
    {
      String date = null;
      if (args.length == 3)
      {
        date = args[2];
      }
      allComics = new ArrayList(1);
      try
      {
        // The single-comic form always passes "all", so getDays returns null; a missing date is
        // passed on as a null start date.
        allComics.add(new InnerComicSpecs(abbreviationOrFile, "all", date));
      } catch (ParseException pe)
      {
        // A bad date in the arguments ends the program with status 1, unlike a bad file line,
        // which is only skipped.
        System.err.println("\n\nUnable to parse the input: " + pe.getMessage() + "\n");
        System.exit(1);
      }
    }
    
    
    
    Iterator iter = allComics.iterator();
    while (iter.hasNext())
    {
      InnerComicSpecs lInnerComicSpecs = (InnerComicSpecs) iter.next();
      
      // Start date and days go to the roller straight from the spec, nulls included, with no
      // fallback applied here.
      DayRoller roller = new GregorianDayRoller(lInnerComicSpecs.getStartDate(), lInnerComicSpecs.getDays());
      
      String comic = lInnerComicSpecs.getCode();
      
      ComicGrabberEngine engine = new ComicGrabberEngineImplementation();
      
      try
      {
        int previousError = 0;
        int previousMonth = roller.getCurrentMonth();
        int previousYear = roller.getCurrentYear();
        int totalError = 0;
        
        // The banner shows the roller's first date before any download is tried.
        System.out.println("\n############################################\n" +
                           "  Retrieving '" + comic + "'\n" +
                           "  Starting from " + roller.getFormattedCurrentDate("dd/MM/yyyy") + "\n" +
                           "############################################");
        
        
        // The walk ends either on 14 consecutive failed days or on the break taken when the target
        // file already exists.
        while (previousError < 14)
        {
          try
          {
            int year = roller.getCurrentYear();
            int month = roller.getCurrentMonth();
            
            String previousMonthString = (previousMonth < 10 ? "0" : "") + Integer.toString(previousMonth);
            String currentMonthString = (month < 10 ? "0" : "") + Integer.toString(month);
            
            // Because the walk goes backwards, a smaller month or year marks a finished month;
            // from month 1 to month 12 of the year before, only the year test fires.
            if ((month < previousMonth) || (year < previousYear))
            {
              System.out.println("Grabbed " + previousMonthString + "/" + previousYear + " for comic '" + comic + "'.");
              previousMonth = month;
              previousYear = year;
            }
            
            
            URL url = ComicURLFactory.createURL(ComicURLFactory.UCOMICS, comic, roller.getCurrentDate());
            // The output argument is a plain path string; mkdirs also creates the output folder
            // itself if it is missing.
            File outputDir = new File(output, comic + "/" + Integer.toString(year) + "/" + currentMonthString + "/");
            if (!outputDir.exists()) outputDir.mkdirs();
            ComicImage image = engine.grabComic(url);
            File outputFile = new File(outputDir, image.getFilename());
            // The file name is known only after the download, so an already-saved day still costs
            // one fetch before the walk stops.
            if (outputFile.exists())
            {
              System.out.println("\n* Found comic '" + outputFile.getName() + "' in output path. Updating complete.");
              break;
            }
            // An IOException while writing counts as a failed day, the same as a failed download.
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
          // The roller moves on after both success and failure, so a failed day is skipped, not
          // retried.
          roller.getPreviousDay();
        }
        
        String lastDate = roller.getFormattedCurrentDate("dd/MM/yyyy");
        if (previousError >= 14)
        {
          System.out.println("\n\nExiting because the comic was not found for 14 consecutive days on the server.");
        } else
          System.out.println("\n\nExiting because update was complete.");
        System.out.println("\n - Last date: " + lastDate + "\n - Total error count: " + totalError + "\n\n");
      } catch (Exception e)
      {
        // Exceptions other than IOException end this comic's walk, and the next spec still runs.
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Reads the details file line by line, skipping blank lines and those starting with # or !,
   * splits each on spaces into two or three fields and returns one InnerComicSpecs per valid line.
   * A bad line is reported and skipped, while an unreadable file exits with status 1. If every
   * line is skipped the collection is empty and main downloads nothing.
   */
  private static Collection processFile(String aFilename)
  {
    Collection result = new ArrayList(20);
    try
    {
      BufferedReader br = new BufferedReader(new FileReader(aFilename));
      String line = null;
      
      while((line = br.readLine()) != null)
      {
        line = line.trim();
        if (line.equals("") || line.startsWith("#") || line.startsWith("!")) continue;
        
        StringTokenizer st = new StringTokenizer(line, " ");
        
        int count = st.countTokens();
        if ((count != 2) && (count != 3))
        {
          System.err.println("Unable to parse line '" + line + "'. Skipping it.");
          continue;
        }
        
        String comic = st.nextToken().trim();
        String days = st.nextToken().trim();
        String startdate = null;
        
        if (count == 3)
        {
          startdate = st.nextToken().trim();
        }
        
        try
        {
          // A ParseException from the day list or the date drops only this line.
          result.add(new InnerComicSpecs(comic, days, startdate));
        } catch (ParseException pe)
        {
          System.err.println("Unable to parse line '" + line + "': " + pe.getMessage() + ". Skipping it.");
        }
      }
      br.close();
    } catch (IOException ioe)
    {
      System.err.println("\n\nUnable to read the specified file '" + aFilename + "': " + ioe.getMessage() + "\n");
      System.exit(1);
    }
    
    return result;
  }
  
  
  
  /**
   * Holds a comic code with its days and start date, parsed once in the constructor; null days
   * stands for "all" and a null date means none was given.
   */
  private static class InnerComicSpecs
  {
    
    private String iCode = null;
    private Date iStartDate = null;
    private int[] iDays = null;
    
    public InnerComicSpecs(String aCode, String aDays, String aStartDate) throws ParseException
    {
      iCode = aCode;
      // Days are parsed before the date, so a line with both fields bad reports only the day
      // error.
      iDays = parseDays(aDays);
      iStartDate = parseDate(aStartDate);
    }
    
    
    public String getCode()
    {
      return iCode;
    }
    
    public int[] getDays()
    {
      return iDays;
    }
    
    public Date getStartDate()
    {
      return iStartDate;
    }
    
    private Date parseDate(String aDateString) throws ParseException
    {
      Date temp = null;
      if (aDateString != null)
      {
        try
        {
          temp = iSDF.parse(aDateString);
        } catch (ParseException pe)
        {
          // The exception is rethrown with the expected format in its message and an error offset
          // of 0.
          throw new ParseException("Unable to parse date '" + aDateString + "'. please format it as 'dd/MM/yyyy'.", 0);
        }
      }
      return temp;
    }
    
    private int[] parseDays(String aDaysString) throws ParseException
    {
      int[] result = null;
      
      StringTokenizer st = new StringTokenizer(aDaysString, ",");
      int count = st.countTokens();
      // The array is sized up front; for a lone "all" it is replaced by null.
      result = new int[count];
      
      // With several tokens each one must be a day code, so "mon,all" throws on "all".
      if (count > 1)
      {
        int counter = 0;
        while (st.hasMoreTokens())
        {
          result[counter] = parseDayCode(st.nextToken().trim());
          counter++;
        }
      } else if (count == 1)
      {
        String temp = st.nextToken().trim();
        if (!temp.equalsIgnoreCase("all"))
        {
          result[0] = parseDayCode(temp);
        } else
        {
          result = null;
        }
      } else
      {
        // Zero tokens happen when the day field holds only commas, such as ",,".
        throw new ParseException("No day codes found. Specify at least 'all'.", 0);
      }
      
      return result;
    }
    
    private int parseDayCode(String aDayCode) throws ParseException
    {
      // Unknown codes throw instead of returning a marker value, so a bad code can never reach the
      // roller; the caller trims the code before it gets here.
      int result = 0;
      if (aDayCode.equalsIgnoreCase("mon"))
        result = Calendar.MONDAY;
      else if (aDayCode.equalsIgnoreCase("tue"))
        result = Calendar.TUESDAY;
      else if (aDayCode.equalsIgnoreCase("wed"))
        result = Calendar.WEDNESDAY;
      else if (aDayCode.equalsIgnoreCase("thu"))
        result = Calendar.THURSDAY;
      else if (aDayCode.equalsIgnoreCase("fri"))
        result = Calendar.FRIDAY;
      else if (aDayCode.equalsIgnoreCase("sat"))
        result = Calendar.SATURDAY;
      else if (aDayCode.equalsIgnoreCase("sun"))
        result = Calendar.SUNDAY;
      else
        throw new ParseException("Unrecognized three-letter day code '" + aDayCode + "'.", 0);
      return result;
    }
  }
}
