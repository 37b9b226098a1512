/*
 * Tests routing between the translation fields of three Transforms. addLink ignores a duplicate,
 * removeLink drops only the named link, and a set copies the value into linked fields and marks
 * their nodes for update. A value of another type throws aException, and with the static
 * aField.routing off a set neither marks its own node nor passes the value on.
 */
package a3dPLAYER;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FieldLinkTest {

	private final TestScene test = new TestScene();
	private final Transform from = test.add(new Transform());
	private final Transform kept = test.add(new Transform());
	private final Transform dropped = test.add(new Transform());

	@Test
	public void aLinkIsAddedOnceAndRemovedAloneAndHandsTheValueOn() {
		from.translation.addLink(dropped.translation);
		from.translation.addLink(kept.translation);
		// The second link to dropped is ignored, so the count below is 2, not 3.
		from.translation.addLink(dropped.translation);
		assertEquals(2, from.translation.linkCount);
		from.translation.removeLink(dropped.translation);

		from.translation.setFLOAT3(new float[] { 1, 2, 3 });

		assertArrayEquals(new float[] { 1, 2, 3 }, kept.translation.floats, 0);
		assertTrue(kept.needsUpdate);
		assertArrayEquals(new float[] { 0, 0, 0 }, dropped.translation.floats, 0);
		assertFalse(dropped.needsUpdate);
	}

	@Test(expected = aException.class)
	public void aValueOfAnotherTypeIsRefused() {
		from.translation.setFLOAT(1);
	}

	@Test
	public void withRoutingOffNothingIsHandedOn() {
		from.translation.addLink(kept.translation);
		// routing is static and shared by every test, so it is put back in finally to keep it from
		// leaking into later tests.
		aField.routing = false;
		try {
			from.translation.setFLOAT3(new float[] { 1, 2, 3 });
		} finally {
			aField.routing = true;
		}
		assertFalse(from.needsUpdate);
		assertArrayEquals(new float[] { 0, 0, 0 }, kept.translation.floats, 0);
	}
}
