/*
 * Runs an applet in a plain AWT frame the way a browser page would. The constructor reads each
 * <param> name/value pair of a local HTML file into params, makes the file's folder both document
 * and code base, and attaches itself as the applet's stub and context. main then packs the frame
 * to the applet's 512x320 preferred size and calls init, start and requestFocus in that order.
 * Closing the window calls stop and destroy before exiting. Most context calls do nothing or
 * return nothing.
 */
import java.applet.*;
import java.awt.*;
import java.awt.event.*;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

/**
 *  Stand-in for a browser's applet host: runs the applet with the <param> pairs of an HTML page.
 *  java -cp target/classes AppletViewer example/index.html
 */
public class AppletViewer implements AppletStub, AppletContext {
	Properties params = new Properties();
	URL base;

	public AppletViewer(String page, Applet ap) throws Exception {
		File f = new File(page).getAbsoluteFile();
		// The folder URL ends in a slash, so file names given as parameters resolve inside the
		// page's folder.
		base = f.getParentFile().toURI().toURL();
		// Only tags written name="..." followed by value="..." in double quotes match; a name
		// given twice keeps its last value because setProperty overwrites.
		Matcher m = Pattern.compile("<param\\s+name=\"([^\"]*)\"\\s+value=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE)
			.matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		while (m.find())	params.setProperty(m.group(1), m.group(2));
		ap.setStub(this);
		ap.setPreferredSize(new Dimension(512, 320));
		ap.setSize(512, 320);
	}

	public static void main(String[] args) throws Exception {
		final Applet ap = new MasaoConstruction();
		new AppletViewer(args[0], ap);
		Frame fr = new Frame("MasaoConstruction");
		fr.add(ap);
		fr.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				ap.stop();
				ap.destroy();
				System.exit(0);
			}
		});
		fr.pack();
		fr.setVisible(true);
		ap.init();
		ap.start();
		ap.requestFocus();
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return params.getProperty(name); }
	public AppletContext getAppletContext() { return this; }
	/**
	 * Ignored, so the applet keeps the 512x320 size set in the constructor.
	 */
	public void appletResize(int w, int h) {}

	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void showStatus(String status) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
