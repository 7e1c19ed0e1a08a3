/*
 * Writes blank image files under the configured rootfolder, opens the viewer once through
 * PicturePanel.main, and drives its combo box, buttons, file chooser and picture label on the
 * Swing event thread. Results are read back by walking the component tree. iFrame and iPanel are
 * shared by every test, so a test that changes the parent folder or the size check box puts it
 * back in a finally block. Clicks that open a modal dialog go through invokeLater and the dialog
 * is caught with await, because invokeAndWait would block until the dialog closed.
 */
package comics.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the viewer that PicturePanel.main opens, over strips made under the rootfolder of the test
 * comics.properties. Needs a display (Xvfb).
 */
public class PicturePanelTest {

	/**
	 * Root folder from the test comics.properties; tests that change the parent folder set it back
	 * to this value.
	 */
	private static String iRoot = null;
	private static JFrame iFrame = null;
	private static PicturePanel iPanel = null;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void openViewer() throws Exception {
		Properties settings = new Properties();
		settings.load(PicturePanelTest.class.getClassLoader().getResourceAsStream("comics.properties"));
		iRoot = settings.getProperty("rootfolder");

		// ga gets strips in two year folders, and the tests expect ga/2025/ga251231.gif to be
		// shown first.
		strip(iRoot + "/ga/2025/ga251231.gif", 100, 50);
		strip(iRoot + "/ga/2026/ga260101.gif", 100, 50);
		strip(iRoot + "/ga/2026/ga260102.gif", 100, 50);
		// dilbert's strips sit directly in its folder, one named .jpg and one .jpeg. big.jpg is
		// larger than the 800x400 window used later.
		strip(iRoot + "/dilbert/big.jpg", 1000, 500);
		strip(iRoot + "/dilbert/small.jpeg", 60, 30);
		// empty holds only a text file, so selecting it finds no graphics.
		new File(iRoot, "empty").mkdirs();
		new File(iRoot, "empty/notes.txt").createNewFile();

		// main builds and shows the viewer, and its frame is then picked out of all frames by its
		// title.
		PicturePanel.main(new String[0]);
		for (Frame frame : Frame.getFrames()) {
			if ("Comics!".equals(frame.getTitle())) {
				iFrame = (JFrame) frame;
			}
		}
		iPanel = find(iFrame, PicturePanel.class, null);
	}

	@Test
	public void startListsTheComicFoldersByDisplayName() throws Exception {
		assertTrue(iFrame.isVisible());
		// Folder ga is listed as Garfield, while the other folders keep their own names.
		assertArrayEquals(new Object[] { "Garfield", "dilbert", "empty" }, items(iPanel));
	}

	@Test
	public void choosingAnotherParentFolderListsItsComics() throws Exception {
		File other = tmp.newFolder("other");
		new File(other, "peanuts").mkdir();
		// The chooser is modal, so the click is queued with invokeLater and the chooser's dialog
		// is then caught with await.
		SwingUtilities.invokeLater(() -> button(iPanel, "Choose parent folder...").doClick());
		JFileChooser chooser = find(await(null), JFileChooser.class, null);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(other);
			chooser.approveSelection();
		});
		// Waits for the button's handler, which lists the chosen folder once the chooser has closed.
		SwingUtilities.invokeAndWait(() -> { });
		try {
			assertArrayEquals(new Object[] { "peanuts" }, items(iPanel));
		}
		finally {
			// Sets the shared panel back to the root so the other tests see the original list.
			SwingUtilities.invokeAndWait(() -> iPanel.setParentFolder(iRoot));
		}
	}

	@Test
	public void selectShowsTheFirstStripOrWarnsOfAnEmptyFolder() throws Exception {
		select("Garfield");
		// The first strip is shown at its own width of 100 pixels.
		assertTrue(caption().endsWith("ga" + File.separator + "2025" + File.separator + "ga251231.gif"));
		assertEquals(100, icon().getIconWidth());

		// The warning dialog is modal, so Select runs through invokeLater. await finds the dialog
		// and dispose closes it, which frees the event thread.
		SwingUtilities.invokeLater(() -> {
			combo(iPanel).setSelectedItem("empty");
			button(iPanel, "Select").doClick();
		});
		SwingUtilities.invokeAndWait(await("No graphics files found!")::dispose);
	}

	@Test
	public void buttonsMoveThroughTheStrips() throws Exception {
		select("Garfield");
		// At the first strip, Previous is disabled.
		assertFalse(button(iPanel, "Previous").isEnabled());
		click("Next");
		assertTrue(caption().endsWith("ga260101.gif"));
		// Starting from ga260101, this click reaches ga260102, the last strip. The next click hits
		// a disabled Next, and doClick on a disabled button has no effect.
		click("Next");
		click("Next");
		assertTrue(caption().endsWith("ga260102.gif"));
		assertFalse(button(iPanel, "Next").isEnabled());
		click("Previous");
		assertTrue(caption().endsWith("ga260101.gif"));
		click("First");
		assertTrue(caption().endsWith("ga251231.gif"));
		assertFalse(button(iPanel, "Previous").isEnabled());
		// Random can land on any of the three strips, so only the folder prefix is checked.
		click("Random");
		assertTrue(caption().contains("ga" + File.separator + "202"));
		click("Last");
		assertTrue(caption().endsWith("ga260102.gif"));
		assertFalse(button(iPanel, "Next").isEnabled());

		// Another comic starts again at its first of two strips, so Next is enabled.
		select("dilbert");
		assertTrue(button(iPanel, "Next").isEnabled());
	}

	@Test
	public void eachButtonWarnsBeforeAnySelect() throws Exception {
		// A later panel starts with no parent folder and nothing selected.
		PicturePanel unselected = new PicturePanel();
		// Each button raises its own warning, which is closed before the next button is tried.
		for (String text : new String[] { "First", "Previous", "Next", "Last", "Random" }) {
			SwingUtilities.invokeLater(() -> button(unselected, text).doClick());
			SwingUtilities.invokeAndWait(await("No comic selected!")::dispose);
		}
	}

	@Test
	public void selectWithNoComicListedWarns() throws Exception {
		// Before any parent folder is set, and with a parent folder that holds no comic folder.
		PicturePanel unlisted = new PicturePanel();
		SwingUtilities.invokeLater(() -> button(unlisted, "Select").doClick());
		SwingUtilities.invokeAndWait(await("No graphics files found!")::dispose);

		// A fresh folder with no comic folders inside it.
		String parent = tmp.newFolder("nocomics").getPath();
		SwingUtilities.invokeLater(() -> {
			unlisted.setParentFolder(parent);
			button(unlisted, "Select").doClick();
		});
		SwingUtilities.invokeAndWait(await("No graphics files found!")::dispose);
	}

	@Test
	public void clicksEnlargeAndShrinkTheStrip() throws Exception {
		select("Garfield");
		// A left press turns the 100-pixel strip into 150 pixels, and a right press brings it back
		// to 100.
		press(MouseEvent.BUTTON1);
		assertEquals(150, icon().getIconWidth());
		press(MouseEvent.BUTTON3);
		assertEquals(100, icon().getIconWidth());
	}

	@Test
	public void aStripLargerThanTheViewGrowsTheWindowWhileChecked() throws Exception {
		select("Garfield");
		SwingUtilities.invokeAndWait(() -> {
			// The window is made smaller than the 1000x500 dilbert strip before that strip is
			// selected.
			iFrame.setSize(800, 400);
			iFrame.validate();
		});
		select("dilbert");
		assertTrue(iFrame.getWidth() > 800);
		assertTrue(iFrame.getHeight() > 400);

		select("Garfield");
		SwingUtilities.invokeAndWait(() -> {
			iFrame.setSize(800, 400);
			iFrame.validate();
			// With the box unchecked, the window keeps its 800-pixel width when the large strip is
			// shown.
			find(iPanel, AbstractButton.class, "Adjust screen size to comic").setSelected(false);
		});
		try {
			select("dilbert");
			assertEquals(800, iFrame.getWidth());
		}
		finally {
			// Checks the box again so the shared panel is left as the other tests expect it.
			SwingUtilities.invokeAndWait(() -> find(iPanel, AbstractButton.class, "Adjust screen size to comic").setSelected(true));
		}
	}


	private static void strip(String aPath, int aWidth, int aHeight) throws Exception {
		File file = new File(aPath);
		file.getParentFile().mkdirs();
		// Writes an all-black image of the given size. Paths ending in .gif are written as GIF and
		// all others, .jpeg included, as JPEG.
		ImageIO.write(new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB), aPath.endsWith(".gif") ? "gif" : "jpg", file);
	}

	/** Picks a comic and presses Select; returns once the progress dialog has closed. */
	private static void select(String aComic) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			combo(iPanel).setSelectedItem(aComic);
			button(iPanel, "Select").doClick();
		});
	}

	private static void click(String aButton) throws Exception {
		SwingUtilities.invokeAndWait(() -> button(iPanel, aButton).doClick());
	}

	private static void press(int aButton) throws Exception {
		JLabel picture = picture();
		// The press, at (5,5) with a click count of one, is sent straight to the label on the
		// event thread, so the label's mouse handling has run before invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> picture.dispatchEvent(
			new MouseEvent(picture, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, aButton)));
	}

	private static ImageIcon icon() {
		return (ImageIcon) picture().getIcon();
	}

	/** The label that shows the strip; find picks it as the label with a tool tip. */
	private static JLabel picture() {
		return find(iPanel, JLabel.class, null);
	}

	/** The caption is the label below the scroll pane of the picture. */
	private static String caption() {
		// The three parents are the JViewport holding the label, its JScrollPane, and the
		// container that also holds the caption label.
		Container view = picture().getParent().getParent().getParent();
		for (Component c : view.getComponents()) {
			if (c instanceof JLabel) {
				return ((JLabel) c).getText();
			}
		}
		// Null when that container has no label.
		return null;
	}

	private static Object[] items(PicturePanel aPanel) {
		JComboBox combo = combo(aPanel);
		// Copies the combo entries in order so they can be compared with assertArrayEquals.
		Object[] result = new Object[combo.getItemCount()];
		for (int i = 0; i < result.length; i++) {
			result[i] = combo.getItemAt(i);
		}
		return result;
	}

	private static JComboBox combo(PicturePanel aPanel) {
		return find(aPanel, JComboBox.class, null);
	}

	private static JButton button(PicturePanel aPanel, String aText) {
		return find(aPanel, JButton.class, aText);
	}

	/**
	 * Waits for a modal dialog: one with the given title, or with null the first other than a progress
	 * dialog.
	 */
	private static JDialog await(String aTitle) {
		// Polls up to 200 times, 50 ms apart, so about ten seconds, before failing the test.
		for (int tries = 0; tries < 200; tries++) {
			for (Window window : Window.getWindows()) {
				// With no title, any showing dialog other than the "Loading comics" progress
				// dialog matches, such as the file chooser's dialog. The first match in
				// Window.getWindows order is returned.
				if ((window instanceof JDialog) && window.isShowing()
					&& ((aTitle == null) ? !"Loading comics".equals(((JDialog) window).getTitle()) : aTitle.equals(((JDialog) window).getTitle()))) {
					return (JDialog) window;
				}
			}
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
				// An interrupt while waiting ends the wait as an unchecked failure.
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("no dialog '" + aTitle + "' appeared");
	}

	/**
	 * First component of the type below aRoot; with a text, the button with that text, and for a
	 * label the one with a tool tip (the picture).
	 */
	private static <T extends Component> T find(Container aRoot, Class<T> aType, String aText) {
		// The search is depth first, so the first match in component order wins. Null means no
		// match anywhere below aRoot.
		for (Component c : aRoot.getComponents()) {
			// With null text, every instance of the type matches except labels without a tool tip.
			// With a text, only buttons whose text is equal match, check boxes included since they
			// are AbstractButtons.
			if (aType.isInstance(c) && ((aText == null) ? (!(c instanceof JLabel) || ((JLabel) c).getToolTipText() != null)
				: ((c instanceof AbstractButton) && aText.equals(((AbstractButton) c).getText())))) {
				return aType.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, aType, aText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
