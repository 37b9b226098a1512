/*
 * Stand-in for the browser that hosts the applet (the JDK no longer ships an
 * applet runtime). It reads a page's <applet code=... width=... height=...>
 * and <param name=... value=...> tags, shows the applet in a window of that
 * size and calls init() and start() on a thread of their own, as a browser
 * does. Only what a3dplayer asks of its host is here.
 *
 *     java -cp target/classes AppletViewer PAGE.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {

	private static final Pattern TAG = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	private final URL base;
	private final Map<String, String> parameters = new HashMap<String, String>();
	private String code;
	private int width;
	private int height;
	Applet applet;
	Frame frame;
	Thread runner;

	public static void main(String[] args) throws Exception {
		new AppletViewer(new File(args[0])).open();
	}

	AppletViewer(File page) throws IOException {
		base = page.getAbsoluteFile().getParentFile().toURI().toURL();
		Matcher tag = TAG.matcher(new String(Files.readAllBytes(page.toPath()), "ISO-8859-1"));
		while (tag.find()) {
			Map<String, String> attributes = new HashMap<String, String>();
			Matcher attribute = ATTRIBUTE.matcher(tag.group(2));
			while (attribute.find()) {
				String value = attribute.group(2) != null ? attribute.group(2)
					: attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
				attributes.put(attribute.group(1).toLowerCase(), value);
			}
			if (tag.group(1).equalsIgnoreCase("applet")) {
				code = attributes.get("code").replaceFirst("\\.class$", "");
				width = Integer.parseInt(attributes.get("width"));
				height = Integer.parseInt(attributes.get("height"));
			} else if (attributes.get("name") != null && attributes.get("name").length() > 0) {
				// a param without a name is no param
				parameters.put(attributes.get("name").toLowerCase(), attributes.get("value"));
			}
		}
	}

	/* Shows the applet in its window, then starts it on a thread of its own. */
	void open() throws ReflectiveOperationException {
		applet = (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		applet.setSize(width, height);
		// like a browser, shows the applet itself only once init() is done
		applet.setVisible(false);
		frame = new Frame(code);
		frame.add(applet);
		frame.pack();
		Insets border = frame.getInsets();
		frame.setSize(width + border.left + border.right, height + border.top + border.bottom);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				try {
					applet.stop();
					applet.destroy();
				} finally {
					System.exit(0);
				}
			}
		});
		frame.setVisible(true);

		runner = new Thread() {
			public void run() {
				applet.init();
				applet.setVisible(true);
				frame.validate();
				applet.start();
			}
		};
		runner.setDaemon(true);
		runner.start();
	}

	// AppletStub

	public boolean isActive() { return true; }
	/**
	 * Gives the page's folder rather than the page's own URL, as a browser would; URLs resolved
	 * against it come out the same either way.
	 */
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return parameters.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	// AppletContext

	public void showStatus(String status) {
		// A browser shows this in its status bar; this stub prints it to standard output, which
		// AccessCheckTest reads.
		System.out.println("status: " + status);
	}

	public void showDocument(URL url) {
		// Only printed here; a browser would load the page in place of the current one.
		System.out.println("document: " + url);
	}

	public void showDocument(URL url, String target) {
		System.out.println("document: " + url + " in " + target);
	}

	// not asked for by the player
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
