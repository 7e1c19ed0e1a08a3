package comics.core;

import comics.interfaces.ComicGrabberEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * @description	<p>The default implementation of the ComicGrabberEngine interface.</p>
 * @see	comics.interfaces.ComicGrabberEngine
 */
public class ComicGrabberEngineImplementation implements ComicGrabberEngine {

	public ComicGrabberEngineImplementation() {

	}

	/**
	 * @description	<p>Grabs a comic, as defined by the provided URL. We do this by using the openStream()/read/write
	 * functionality of the Java API. We read the data from the provided stream and write it to a small in-memory
	 * buffer. At the end of reading we wrap the buffered bytes in a <i>ComicImage</i> object and return it.</p>
	 * <p>The <i>ComicImage</i> contains the (file)name of the URL we grabbed, along with the buffered bytes of the
	 * remote resource on the web.</p>
	 * @param aUrl	URL that should be retrieved from the internet
	 * @throws	IOException	If the {@link URL} fails to provide the resource for download, or an {@link IOException}
	 * occurs while communicating with the {@link URL}
	 * @return	{@link comics.core.ComicImage ComicImage} object wrapping the filename and bytes of the retrieved
	 * resource
	 */
	public ComicImage grabComic(URL aUrl) throws IOException {
		// The whole resource is held in memory, so the returned image is as large as the download.
		InputStream input = aUrl.openStream();
		BufferedInputStream bis = new BufferedInputStream(input);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(baos);

		int readByte = -1;
		// The remote stream is closed even when reading fails.
		try {
			while(((readByte = bis.read()) != -1)) {
				bos.write(readByte);
			}
		}
		finally {
			bis.close();
			input.close();
		}

		// The BufferedOutputStream keeps up to a buffer's worth of bytes. Without this flush,
		// toByteArray below would miss the tail of the image.
		bos.flush();
		baos.flush();

		String filename = aUrl.getFile();
		// Keeps only the part after the last slash, so "/strips/a.gif" gives "a.gif". A path
		// ending in "/" gives an empty name, and a path without a slash is kept whole.
		filename = filename.substring(filename.lastIndexOf("/")+1);

		ComicImage result = new ComicImage(filename, baos.toByteArray());

		bos.close();
		baos.close();

		return result;
	}
}
