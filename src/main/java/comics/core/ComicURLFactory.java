package comics.core;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

/**
 * @description	Factory class to make generating URL's to download comics from very easy. Currently
 * supports only URL's for the UComics provider
 */
public class ComicURLFactory {

	/** 
	 * @description	Static constant indicating we want to load the
	 * comic from the UComics provider 
	 */
	public static final String UCOMICS = "UCOMICS";

	/**
	 * @description	{@link SimpleDateFormat SimpleDateFormat} used to format the date for the comic
	 * according to the patterns the UComics provider expects
	 */
	private final static SimpleDateFormat iUComicsSDF	= new SimpleDateFormat("yyMMdd");

	/**
	 * @description	URL that we use to find the comics on the internet
	 */
	private static String iUComicsSource 				= null;

	/**
	 * Looked up through the class loader, so the file must sit at the root of the classpath.
	 */
	private static final String UCOMICS_PROPERTIES		= "ucomics.properties";


	/**
	 * @description	Static initialiser that makes sure the UComics URL is loaded from a properties file 
	 */
	static {

		// Any failure here ends the JVM with status 1 when the class is first loaded, so no method
		// of this class can run without a usable 'url'.
		try {

			// Extract the URL we'll be searching on for comics
			InputStream is = ComicURLFactory.class.getClassLoader().getResourceAsStream(UCOMICS_PROPERTIES);

			if ( is == null ) {

				throw new FileNotFoundException("You need to have a file called '" + UCOMICS_PROPERTIES + "' in the classpath!");
			}

			Properties props = new Properties();
			props.load(is);
			is.close();

			// Check if we got something
			String url = props.getProperty("url");
			// A value of only whitespace counts as missing. A usable value is stored untrimmed.
			if ((url == null) || (url.trim().equals("")))
			{
				throw new IOException("The '" + UCOMICS_PROPERTIES + "' file did not contain the 'url' key, or that key did not have a value!");
			}

			iUComicsSource = url;

		}
		catch (Exception e) {

			System.err.println("\n\nUnable to load UComics comics URL from the '" + UCOMICS_PROPERTIES + "' file:\n\n\t" + e.getMessage() + "\n\n");

			System.exit(1);
		}
	}


	/**
	 * @param aComicProvider	One of the constants defined on this class, indicating to
	 * what source you want to connect
	 * @param aComicName		Full name of the comic you want to retrieve, as
	 * presented by the provider you've specified
	 * @param aDate				Date the comic appeared in the newspaper
	 * @return					{@link URL URL} comprised of the provider, comic name and date, and can be used to directly download the
	 * image from the internet
	 */
	public static URL createURL(String aComicProvider, String aComicName, Calendar aDate) {

		URL url = null;

		// See to which site we're gonna connect
		if (aComicProvider.equals(UCOMICS)) {

			url = createUComicsURL(aComicName, aDate);
		}
		else {
			throw new IllegalArgumentException("Unknown provider '" + aComicProvider + "'. Please restrict yourself"
			+ " to the constants defined on this class!");
		}

		return url;
	}


	/**
	 * @param aComicProvider	One of the constants defined on this class, indicating to
	 * what source you want to connect
	 * @param aComicName		Full name of the comic you want to retrieve, as
	 * presented by the provider you've specified
	 * @param aDate				Date the comic appeared in the newspaper
	 * @return					{@link URL URL} comprised of the provider, comic name and date, and can be used to directly download the
	 * image from the internet
	 */
	public static URL createURL(String aComicProvider, String aComicName, Date aDate) {

		// Convert to a calendar
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(aDate);

		return createURL(aComicProvider, aComicName, gc);
	}


	/**
	 * @param aComicName	Full name of the comic you want to retrieve, as
	 * presented by the provider you've specified
	 * @param aDate			Date the comic appeared in the newspaper
	 * @return				{@link URL URL} comprised of the provider, comic name and date, and can be used to directly download the
	 * image from the internet
	 */
	private static URL createUComicsURL(String aComicName, Calendar aDate) {

		URL url = null;

		try {

			// Built as source + name + "/" + four-digit year + "/" + name + yyMMdd + ".gif". With
			// source "S/" and name "N" that is "S/N/YYYY/Nyymmdd.gif", where yyMMdd is two digits
			// each, zero-padded. The source is joined without a separator, so it must end in one
			// itself.
			url = new URL(
				(new StringBuffer()
				.append(iUComicsSource)
				.append(aComicName)
				.append("/")
				.append(aDate.get(Calendar.YEAR))
				.append("/")
				.append(aComicName)
				.append(iUComicsSDF.format(aDate.getTime()))
				.append(".gif")).toString());
		}
		catch (MalformedURLException mfue) {

			// Thrown like an unknown provider, so no caller is handed a null URL.
			throw new IllegalArgumentException("Unable to build the URL for comic '" + aComicName + "': " + mfue.getMessage());
		}

		return url;
	}
}
