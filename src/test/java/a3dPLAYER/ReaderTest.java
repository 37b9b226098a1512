/*
 * Tests the readers on a hand-built binary container and on a text scene. It covers loading in
 * 2048-byte steps with progress reported as a fraction of the scene's size, an EOFException on a
 * cut stream, and refusal of a zero resource count or a negative size. It also checks that parsing
 * gives null when the hidden header is missing.
 */
package a3dPLAYER;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

public class ReaderTest {

	private final TestScene test = new TestScene();
	private final a3dReader reader = new a3dReader(test.renderer);

	/* A container: magic, resource count, names and sizes, then the bodies. */
	private static ByteArrayInputStream container(int count, int size) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x41465000);
		out.writeInt(count);
		for (int i = 0; i < count; i++) {
			out.writeBytes("scene" + i);
			// Each name ends with a zero byte and is followed by its size as a four-byte
			// big-endian int.
			out.writeByte(0);
			out.writeInt(size);
		}
		// With a size of -1, Math.max writes no bodies, so the refusal has to come from the header
		// alone.
		for (int i = 0; i < count * Math.max(size, 0); i++)
			out.writeByte('x');
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	@Test
	public void aContainerLoadsItsSceneInStepsAndTheHiddenHeaderRefusesIt() throws IOException {
		reader.loadA3D(container(2, 5000));
		// Each call reads up to 2048 more bytes of the 5000-byte first resource and returns the
		// bytes read over its size: 2048/5000, then 4096/5000; the third call returns -1.
		assertEquals(2048f / 5000, reader.loadBytes(), 0);
		assertEquals(4096f / 5000, reader.loadBytes(), 0);
		assertEquals(-1, reader.loadBytes(), 0);
		assertNull(reader.parseScene());
	}

	@Test
	public void aContainerThatEndsBeforeItsSceneFailsToLoad() throws IOException {
		ByteArrayInputStream whole = container(1, 5000);
		// Leaves off the last 1000 bytes, which cuts into the only resource's 5000-byte body, so
		// loadBytes reaches the end of the stream and throws before it can return -1.
		byte[] cut = new byte[whole.available() - 1000];
		whole.read(cut);
		reader.loadA3D(new ByteArrayInputStream(cut));
		try {
			while (reader.loadBytes() != -1)
				;
			fail();
		} catch (EOFException expected) {
		}
	}

	@Test
	public void aContainerWithoutResourcesOrWithANegativeSizeIsRefused() throws IOException {
		int[][] bad = { { 0, 10 }, { 1, -1 } };
		for (int[] counts : bad)
			try {
				reader.loadA3D(container(counts[0], counts[1]));
				fail();
			} catch (IOException expected) {
			}
	}

	@Test
	public void aTextSceneWithoutTheHiddenHeaderIsRefused() {
		assertNull(new a3xReader(test.renderer).parse("Scene { }".getBytes()));
	}
}
