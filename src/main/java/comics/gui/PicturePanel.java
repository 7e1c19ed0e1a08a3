package comics.gui;

import comics.gui.progressbars.DefaultProgressBar;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * @description	<p>A component that holds a picture, or a collection of pictures, and shows the one's you want
 * for browsing, by setting a root directory. It will index the path, and show buttons to go to the first, next etc
 * picture in your search space.</p>
 */
public class PicturePanel extends JPanel {

	private JLabel 				lblPicture 	= null;
	private ImageIcon 			imgPicture 	= null;
	private JLabel 				lblCaption 	= null;
	private String 				iParentFolder = null;

	/**
	 * Image files of the chosen comic folder, kept sorted. index is the cursor into this list and
	 * must stay within 0..size-1 whenever a picture is shown.
	 */
	private Vector allFiles					= new Vector();
	/**
	 * Maps the name shown in the combo box to the folder name on disk. It is filled by
	 * setParentFolder, and stays empty until a parent folder is set.
	 */
	private HashMap comicFolders			= new HashMap();

	private int index						= 0;
	private DefaultProgressBar progress 	= null;
	private JFrame progressFrame 			= null;

	private JComboBox cmbComics				= new JComboBox();
	private JButton btnSelectComic			= new JButton("Select");
	private JCheckBox chkAutoResize			= new JCheckBox("Adjust screen size to comic");

	private JButton	first					= new JButton("First");
	private JButton	last					= new JButton("Last");
	private JButton	next					= new JButton("Next");
	private JButton	previous				= new JButton("Previous");
	private JButton random					= new JButton("Random");
	private JButton chooseFolder			= new JButton("Choose parent folder...");

	/**
	 * Set only by the Select button and cleared when a folder holds no images. Every navigation
	 * action checks it before touching allFiles.
	 */
	private boolean somethingSelected 		= false;

	private JFrame iParentFrame				= null;

	/**
	 * These stay zero unless the frame constructor runs, and with zero limits setPicture never
	 * resizes the frame.
	 */
	private int iMaxHeight					= 0;
	private int iMaxWidth					= 0;

	/**
	 * Shared by all panels and loaded once. It maps folder names to display names.
	 */
	private static Properties conversion 	= null;


	/**
	 * @description Constructor that generates the GUI
	 */
	public PicturePanel() {

		JPanel comp = new JPanel(new BorderLayout(0, 5));

		lblPicture = new JLabel();
		lblPicture.setToolTipText("Click left button to enlarge, right button to shrink.");
		lblPicture.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {

				// Middle or right button shrinks. rescalePicture turns -1.5 into a factor of
				// 1/1.5.
				if ((e.getButton() == MouseEvent.BUTTON2) || (e.getButton() == MouseEvent.BUTTON3)) {

					rescalePicture(-1.5 );
				}
				else {

					rescalePicture(1.5);
				}
			}
		});
		lblPicture.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		lblPicture.setHorizontalAlignment(SwingConstants.CENTER);
		lblPicture.setVerticalAlignment(SwingConstants.CENTER);
		lblPicture.setVerticalTextPosition(SwingConstants.CENTER);
		lblPicture.setHorizontalTextPosition(SwingConstants.CENTER);
		comp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		lblCaption = new JLabel();
		lblCaption.setHorizontalAlignment(SwingConstants.CENTER);
		lblCaption.setHorizontalTextPosition(SwingConstants.CENTER);

		comp.add(new JScrollPane(lblPicture), BorderLayout.CENTER);
		comp.add(lblCaption, BorderLayout.SOUTH);

		JPanel jpanIntermediate = new JPanel();
		jpanIntermediate.add(cmbComics);

		btnSelectComic.setMnemonic(KeyEvent.VK_S);
		btnSelectComic.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Rebuild the folder name
				String key = (String) cmbComics.getSelectedItem();
				String name = (String) comicFolders.get(key);

				// This will make sure the show operation below doesn't collide with any 'Not Selected' tooltips we show
				somethingSelected = true;

				// iParentFolder always ends in a separator, so plain concatenation gives the
				// folder path.
				setRootFolder(iParentFolder + name);
			}
		});
		jpanIntermediate.add(btnSelectComic);

		chkAutoResize.setSelected(true);
		jpanIntermediate.add(chkAutoResize);

		this.setLayout(new BorderLayout(0, 10));
		this.add(getButtons(), BorderLayout.SOUTH);
		this.add(comp, BorderLayout.CENTER);
		this.add(jpanIntermediate, BorderLayout.NORTH);

		// Try if there is a comics.properties in the classpath
		try {

			// Only the first panel reads the file. Later panels find conversion already set and
			// start with no parent folder.
			if (conversion == null) {

				conversion = new Properties();
				InputStream is = getClass().getClassLoader().getResourceAsStream("comics.properties");

				// Without comics.properties no folder is set and no chooser appears, so the combo
				// box stays empty.
				if (is != null) {

					conversion.load(is);
					is.close();

					// A missing 'rootfolder' key makes new File throw a NullPointerException,
					// which lands in the catch below like a missing folder.
					String folder = conversion.getProperty("rootfolder");

					File test = new File(folder);

					if (!test.exists()) {

						throw new IOException("Unable to find specified folder!");
					}

					setParentFolder(folder);
				}
			}
		}
		catch (Exception e) {

			// Any failure falls back to asking the user. If no folder results, the application
			// exits with status 0.
			selectParentFolder();

			if (iParentFolder == null) {

				System.exit(0);
			}
		}
	}

	/**
	 * @description Constructor that accepts the PicturePanel's parenting frame. This is used to
	 * correctly calculate our desired window size when the comic is larger than the current window
	 * size
	 * @param aParent	Parenting frame
	 */
	public PicturePanel(JFrame aParent) {
		// this() runs first, so while the base constructor works, iParentFrame is null and the
		// screen limits are zero.
		this();
		iParentFrame = aParent;
		
		// Find absolute limits on the users screen
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		iMaxHeight = screensize.height;
		iMaxWidth = screensize.width;
	}

	/**
	 * @description		Allows the user (or parenting application) to set a new picture for viewing. The
	 * picture is loaded onto the {@link javax.swing.ImageIcon ImageIcon} specified for that purpose
	 * @param aFilename		original filename the image was found under
	 */
	public void setPicture(String aFilename) {
		imgPicture = new ImageIcon(aFilename, aFilename);

		// Check auto resize
		if (chkAutoResize.isSelected()) {
			boolean resizeNecessary = false;
			int height = 0;
			int width = 0;
			
			// To compensate for various rudiments in the window
			if (imgPicture.getIconHeight()+40 > lblPicture.getHeight()) {
				resizeNecessary = true;
				height = (imgPicture.getIconHeight() + 40) - lblPicture.getHeight();
			}
			if (imgPicture.getIconWidth()+40 > lblPicture.getWidth()) {
				resizeNecessary = true;
				width = (imgPicture.getIconWidth()+40) - lblPicture.getWidth();
			}
			
			if (resizeNecessary && (iParentFrame != null)) {
				int newHeight = iParentFrame.getHeight() + height;
				int newWidth = iParentFrame.getWidth() + width;

				// If either new dimension would reach the screen size, the frame keeps its size in
				// both dimensions.
				if ((newHeight < iMaxHeight) && (newWidth < iMaxWidth)) {
					iParentFrame.setSize(newWidth, newHeight);
				}
			}
		}

		lblPicture.setIcon(imgPicture);
		lblCaption.setText(aFilename);
	}


	/**
	 * @description		Allows the user (or parenting application) to set a new picture for viewing. The
	 * picture is loaded onto the {@link javax.swing.ImageIcon ImageIcon} specified for that purpose
	 * @param aFilename	File object representing the picture we want to view
	 */
	public void setPicture(File aFilename) {
		try {
			// If the canonical path cannot be resolved, the trace is printed and the shown picture
			// stays.
			setPicture(aFilename.getCanonicalPath());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @description	Rescales the picture to the scale factor multiple (eg times 2)
	 * @param times	Size of the enlargement we expect. Can be both positive (make larger) or
	 * negative (make smaller)
	 */
	public void rescalePicture(double times) {

		if (!checkSelected()) {
			return;
		}

		if (times < 0) {

			// A factor of -1.5 becomes about 0.667 and -2 becomes 0.5. A negative factor between
			// -1 and 0 enlarges instead.
			times = -1 / times;
		}

		// Scales the image currently shown, not the file, so clicks compound: two left clicks give
		// 2.25 times the original size.
		Image image = imgPicture.getImage();

		int width = image.getWidth(null);
		int height = image.getHeight(null);

		// Shrinking stops at one pixel, as getScaledInstance refuses a size of zero.
		image = image.getScaledInstance(Math.max(1, (int) (width * times)), Math.max(1, (int) (height * times)), Image.SCALE_SMOOTH);

		// The description carries the file path from setPicture over to the scaled icon.
		imgPicture = new ImageIcon(image, imgPicture.getDescription());
		lblPicture.setIcon(imgPicture);
	}

	/**
	 * @description		sets the root (of the folder to index) to pretty much all files under the
	 * given directory
	 * @param aFolder	Folder we want to index
	 */
	public void setRootFolder(String aFolder) {
		// A fresh Vector replaces the old list before scanning, so files from a previous folder
		// never mix in.
		allFiles = new Vector();
		File root = new File(aFolder);
		addContents(root);

		// Files sort by full path in lexicographic order.
		Collections.sort(allFiles);

		index = 0;
		// addContents clears somethingSelected when no image was found, which keeps get(0) from
		// running on an empty list.
		if (somethingSelected) {
			setPicture((File) allFiles.get(index));
			previous.setEnabled(false);
			next.setEnabled(true);
		}
	}

	/**
	 * @description	Set the specified folder (which is a parent of comic folders)
	 * @param aFolder	Absolute reference to the folder to set to 'root
	 */
	public void setParentFolder(String aFolder) {
		comicFolders = new HashMap();
		iParentFolder = aFolder.trim();
		
		// Adds a trailing separator so names can be appended directly, so "/comics" becomes
		// "/comics/".
		if (iParentFolder.endsWith("\\") || iParentFolder.endsWith("/")) {

			;
		}
		else {
			iParentFolder = iParentFolder + "/";
		}

		// Lists the untrimmed argument, not iParentFolder. Only subfolders become entries, and
		// loose files are ignored.
		File[] files = new File(aFolder).listFiles();

		File entry = null;
		String name = null;
		String key = null;
		
		for (int i=0;i<files.length;i++) {

			entry = files[i];

			if (entry.isDirectory()) {

				name = entry.getName().trim();

				key = name;

				if (conversion.containsKey(name)) {

					key = conversion.getProperty(name);
				}

				// If two folders map to the same display name, the later one in listing order
				// replaces the earlier.
				comicFolders.put(key, name);
			}
		}
		
		Object[] names = comicFolders.keySet().toArray();
		// Sorted in String order so the combo box lists names with upper case before lower case.
		Arrays.sort(names);

		cmbComics.setModel(new DefaultComboBoxModel(names));
	}


	public static void main(String[] args) {
		final JFrame tc = new JFrame("Comics!");
		tc.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				tc.dispose();
				System.exit(0);
			}
		});

		PicturePanel pp = new PicturePanel(tc);
		tc.getContentPane().add(pp, BorderLayout.CENTER);

		tc.setBounds(300, 300, 800, 400);

		tc.setVisible(true);
	}


	/**
	 * @description	Method recursively creates an listing of absolute path
	 * references to each of the application specific graphics in the folder
	 * tree specified by the given directory
	 * @param aFolder	The directory we want to loop recursively through
	 */
	private void addContents(File aFolder) {
		File[]	list	= aFolder.listFiles();
		// A folder that is missing or can't be read holds no files, so it ends in the warning below.
		if (list == null) {
			list = new File[0];
		}
		progressFrame = new JFrame();
		// The bar counts only top-level entries, so a whole subfolder advances it by one step.
		progress = new DefaultProgressBar(progressFrame, "Loading comics", 0, (list.length), "Loading from '" + aFolder.getName() + "'...");

		InnerRecursion ir = new InnerRecursion(list, progress);

		progress.setSize(300, progress.getPreferredSize().height);

		// The scan runs on its own thread while the progress dialog is shown, and adds to the
		// allFiles Vector from that thread.
		Thread t = new Thread(ir);
		t.start();

		progress.setVisible(true);

		progressFrame.dispose();

		if (allFiles.size() == 0) {

			JOptionPane.showMessageDialog(this, "No graphics files (.gif, .jpg or .jpeg) found in the " +
											"specified path!", "No graphics files found!", JOptionPane.WARNING_MESSAGE);

			somethingSelected = false;
		}
	}

	/**
	 * @description	Construct the JPanel with the buttons to move around a comic collection. CAUTION: this method sets
	 * the global "first", "last", "next", "previous" and "random" JButton actions. If you reuse the method outside the
	 * constructor's scope you'll most likely end up with multiple composite classes acting on one group of buttons
	 * @return		{@link javax.swing.JPanel JPanel} that contains our buttons
	 */
	private JPanel getButtons() {
		JPanel jpanButtons = new JPanel();
		jpanButtons.setLayout(new BoxLayout(jpanButtons, BoxLayout.X_AXIS));

		first.setMnemonic(KeyEvent.VK_F);
		first.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				if (!checkSelected()) {

					return;
				}

				index = 0;
				setPicture((File) allFiles.get(index));

				previous.setEnabled(false);

				if (!next.isEnabled()){

					next.setEnabled(true);
				}
			}

		});

		last.setMnemonic(KeyEvent.VK_L);
		last.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				if (!checkSelected()) {

					return;
				}

				index = (allFiles.size()-1);
				setPicture((File) allFiles.get(index));

				next.setEnabled(false);

				if (!previous.isEnabled()){

					previous.setEnabled(true);
				}
			}

		});

		random.setMnemonic(KeyEvent.VK_R);
		random.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				if(!checkSelected()) {

					return;
				}

				// Math.random() is below 1, so the index stays between 0 and size-1.
				index = (int) (Math.random() * allFiles.size());
				setPicture((File) allFiles.get(index));

				if ((index > 0) && (!previous.isEnabled())){

					previous.setEnabled(true);
				}

				if ((index < allFiles.size()-1) && (!next.isEnabled())){

					next.setEnabled(true);
				}
			}
		});

		next.setMnemonic(KeyEvent.VK_N);
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!checkSelected()) {
					return;
				}

				// Pressing at the last picture disables the button instead of moving.
				if (index < allFiles.size() - 1) {
					index++;
					setPicture((File) allFiles.get(index));

					if (!previous.isEnabled()){
						previous.setEnabled(true);
					}
				} else {
					next.setEnabled(false);
				}
			}

		});

		previous.setMnemonic(KeyEvent.VK_P);
		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!checkSelected()) {
					return;
				}

				// Pressing at the first picture disables the button instead of moving.
				if (index > 0) {
					index--;
					setPicture((File) allFiles.get(index));

					if (!next.isEnabled()){
						next.setEnabled(true);
					}
				} else {
					previous.setEnabled(false);
				}
			}

		});

		chooseFolder.setMnemonic(KeyEvent.VK_C);
		chooseFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectParentFolder();
			}
		});

		jpanButtons.add(Box.createHorizontalStrut(15));
		jpanButtons.add(chooseFolder);
		jpanButtons.add(Box.createHorizontalGlue());
		jpanButtons.add(random);
		jpanButtons.add(Box.createHorizontalStrut(5));
		jpanButtons.add(first);
		jpanButtons.add(Box.createHorizontalStrut(5));
		jpanButtons.add(previous);
		jpanButtons.add(Box.createHorizontalStrut(5));
		jpanButtons.add(next);
		jpanButtons.add(Box.createHorizontalStrut(5));
		jpanButtons.add(last);
		jpanButtons.add(Box.createHorizontalStrut(15));

		return jpanButtons;
	}


	/**
	 * Warns the user as a side effect and returns whether a comic is selected.
	 */
	private boolean checkSelected() {

		if (!somethingSelected) {

			JOptionPane.showMessageDialog(this, "No comic selected to perform requested operation on!",
											"No comic selected!", JOptionPane.WARNING_MESSAGE);
		}

		return somethingSelected;
	}


	private void selectParentFolder() {
		JFileChooser fc = new JFileChooser("/");
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// Only an explicit cancel keeps the current parent folder.
		if (fc.showDialog(this, "Select folder") == JFileChooser.CANCEL_OPTION) {

			return;
		}

		File f = fc.getSelectedFile();
		String parentDir = f.getAbsolutePath();
		// Rebuilds the combo box only. The shown files and selection stay until Select is pressed.
		setParentFolder(parentDir);
	}

	

	private class InnerRecursion implements Runnable {
		private File[]				list 		= null;
		private	DefaultProgressBar 	progress 	= null;

		public InnerRecursion(File[] aList, DefaultProgressBar aProgress) {
			list = aList;
			progress = aProgress;
		}

		public void run(){

			for (int i=0;i<list.length;i++) {
				// Progress shows the index of the top-level entry being read. It reaches the
				// maximum only after the loop.
				progress.setValue(i);
				progress.setMessage("Reading through " + list[i]);
				File	item	=	list[i];

				if	(item.isDirectory()) {
					recurse(item);
				} else {
					// The suffix check is case-sensitive and covers only all-lower and all-upper
					// forms, so "a.Jpg" is skipped.
					if (item.getName().endsWith(".gif") || item.getName().endsWith(".jpg") ||
						item.getName().endsWith(".GIF") || item.getName().endsWith(".JPG") ||
						item.getName().endsWith(".jpeg") || item.getName().endsWith(".JPEG")) {
						allFiles.add(item);
					}
				}
			}
			progress.setValue(progress.getMaximum());
		}

		/**
		 * Subfolders are walked depth-first without progress updates.
		 */
		private void recurse(File aFile) {
			File[] subFiles = aFile.listFiles();
			// An unreadable subfolder is skipped, so the scan goes on and the progress dialog closes.
			if (subFiles == null) {
				return;
			}

			for (int i=0;i<subFiles.length;i++) {
				File item = subFiles[i];

				if (item.isDirectory()) {
					recurse(item);
				}
				else {
					if (item.getName().endsWith(".gif") || item.getName().endsWith(".jpg") ||
						item.getName().endsWith(".GIF") || item.getName().endsWith(".JPG") ||
						item.getName().endsWith(".jpeg") || item.getName().endsWith(".JPEG")) {

						allFiles.add(item);
					}
				}
			}
		}
	}
}
