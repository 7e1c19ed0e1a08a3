package comics.interfaces;

import comics.core.ComicImage;

import java.io.IOException;
import java.net.URL;

/**
 * network or read failures while grabbing reach the caller as an IOException
 */
public interface ComicGrabberEngine {

	//takes a url pointing to a comic web page and grabs the comic image
	//and some of its metadata and returns an object to hold all that information
	public ComicImage grabComic(URL url) throws IOException;

}
