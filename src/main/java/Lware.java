/*
 * Shows the given text in a frame, both as its title and in a read-only, vertically scrolling text
 * area. dr with mode 1 brings the frame to the front at (100,100) only for an unregistered copy,
 * and dck hides it again. Closing only hides it, so the same frame can be shown again and again.
 */
import java.applet.Applet;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
 * The player's info window: shows its text to users of an unregistered copy.
 */
public class Lware extends Frame {

	public Lware(Applet applet, String text) {
		super(text);
		// 8 rows by 40 columns; the pack() call below sizes the frame to fit this area.
		TextArea info = new TextArea(text, 8, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
		info.setEditable(false);
		add(info);
		pack();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Hides and does not dispose, so a later mode 1 call can show this same frame
				// again.
				setVisible(false);
			}
		});
	}

	/*
	 * Mode 0 turns a registration code into the host it registers. The
	 * registration scheme is not part of this code, so no code registers a
	 * host: it answers null, which matches no host name.
	 * Mode 1 is called once loading ends: an unregistered copy shows the
	 * window.
	 */
	public String dr(String code, int mode, boolean registered) {
		if (mode == 1 && !registered) {
			setVisible(true);
			setLocation(100,100);
			toFront();
		}
		return null;
	}

	/* Called just before a link is followed. */
	public void dck() {
		setVisible(false);
	}
}
