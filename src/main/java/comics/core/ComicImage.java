package comics.core;

/**
 * @description	<p>This class encapsulates the entire comic-strip information, to make it easy to use information
 * across multiple ComicGrabbers. The information contains the bytes of the image we've retrieved and the filename
 * that we want to use to save the image under.</p>
 * @see comics.interfaces.ComicGrabberEngine
 */
public class ComicImage {

	/**
	 * @description	Filename we want to save the comic under on the local storage drive. Note that the filename is
	 * returned only as a suggestion, you are free to ignore it in favor of your own filename.
	 */
	private String iFilename = null;

	/**
	 * @description	Raw bytes of the image, we've obtained from the internet. The ComicGrabber is responsible for
	 * downloading the image and passing it to the constructor.
	 */
	private byte[] iImage = null;


	/**
	 * @param aFilename	Suggested filename for the image, <i>without</i> any folder references.
	 * @param aImage	Image, as a raw byte array. The {@link comics.interfaces.ComicGrabberEngine ComicGrabberEngine} is
	 * responsible for downloading the image from the internet / external source
	 */
	public ComicImage(final String aFilename, final byte[] aImage) {
		// Both values are stored as given, with no null check and no copy of the array.
		iFilename = aFilename;
		iImage = aImage;
	}
	

	/**
	 * @return	Returns the suggested filename for the image.
	 *
	 */
	public String getFilename() {
		return iFilename;
	}


	/**
	 * @return	Returns the image, as a raw byte array. This is the actual graphics file we'll want to save to some
	 * sort of storage
	 *
	 */
	public byte[] getImage() {
		// Returns the stored array itself, so writes to it change what every later caller sees.
		return iImage;
	}
}
