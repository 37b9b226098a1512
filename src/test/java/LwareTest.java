/*
 * Tests Lware on its own: mode 0 gives null for a code, mode 1 shows the frame only when
 * unregistered, and dck hides it. The frame is disposed even when an assertion fails.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;

import org.junit.Test;

public class LwareTest {

	@Test
	public void noCodeRegistersAHostAndAnUnregisteredCopyShowsTheWindowUntilALinkIsFollowed() {
		Lware info = new Lware(new Applet(), "info");
		try {
			assertNull(info.dr("0123-4567", 0, false));
			info.dr("", 1, true);
			assertFalse(info.isVisible());
			info.dr("", 1, false);
			assertTrue(info.isVisible());
			info.dck();
			assertFalse(info.isVisible());
		} finally {
			info.dispose();
		}
	}
}
