/*
 * Opens the example page in AppletViewer with standard output captured and waits 1.8 seconds. It
 * then checks three things: every printed line is a status line and there are at least three; the
 * init thread is still running; and no info window was made.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class AccessCheckTest {

	@Test
	public void withoutItsParameterThePlayerHaltsInInitShowingItsStatus() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		AppletViewer viewer = new AppletViewer(new File("example/index.html"));
		// Redirected only after the page is read, and restored in finally, so a failing open()
		// cannot leave System.out captured for later tests.
		System.setOut(new PrintStream(out, true));
		try {
			viewer.open();
			Thread.sleep(1800);
		} finally {
			System.setOut(console);
			viewer.frame.dispose();
		}

		String[] lines = out.toString().split("\n");
		assertTrue(out.toString(), lines.length >= 3);
		for (String line : lines)
			assertTrue(line, line.startsWith("status: "));
		// Alive means the runner has not yet got through init() and start().
		assertTrue(viewer.runner.isAlive());
		assertNull(((a3dplayer)viewer.applet).infoWindow);
	}
}
