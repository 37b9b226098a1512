/*
 * Tests InterpolatorNode output for set key times and values. It covers a rotation about z between
 * two keys, times before the first key and after the last, and a translation found between the
 * second and third of four keys.
 */
package a3dPLAYER;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class InterpolatorNodeTest {

	private static final float QUARTER = (float)(Math.PI / 2);

	private InterpolatorNode rotation() {
		InterpolatorNode node = new InterpolatorNode(InterpolatorNode.ROTATION);
		node.keyTimesField.setAFLOAT(new float[] { 0, 1 });
		// Four floats per key, as axis then angle: both keys turn about z, by 0 and by a quarter
		// turn.
		node.keyValuesField.setAFLOAT(new float[] { 0, 0, 1, 0,  0, 0, 1, QUARTER });
		return node;
	}

	@Test
	public void rotationHalfWayThroughItsKeysIsTheHalfAngle() {
		InterpolatorNode node = rotation();
		node.timeField.setFLOAT(0.5f);
		// Time 0.5 is halfway between keys 0 and 1, and both keys share the z axis, so only the
		// angle is halved.
		assertArrayEquals(new float[] { 0, 0, 1, QUARTER / 2 }, node.outputField.floats, 1e-5f);
	}

	@Test
	public void timeOutsideTheKeysGivesTheNearestKeyValue() {
		InterpolatorNode node = rotation();
		node.timeField.setFLOAT(-1);
		assertArrayEquals(new float[] { 0, 0, 1, 0 }, node.outputField.floats, 0);
		node.timeField.setFLOAT(2);
		assertArrayEquals(new float[] { 0, 0, 1, QUARTER }, node.outputField.floats, 0);
	}

	@Test
	public void aPositionBetweenItsLaterKeysIsFoundAndInterpolated() {
		InterpolatorNode node = new InterpolatorNode(InterpolatorNode.TRANSLATION);
		node.keyTimesField.setAFLOAT(new float[] { 0, 1, 2, 4 });
		node.keyValuesField.setAFLOAT(new float[] { 0, 0, 0,  1, 1, 1,  2, 4, 6,  0, 0, 0 });
		node.timeField.setFLOAT(1.25f);
		// 1.25 is a quarter of the way from key 1 to key 2: (1,1,1) + 0.25 × ((2,4,6) − (1,1,1)) =
		// (1.25, 1.75, 2.25).
		assertArrayEquals(new float[] { 1.25f, 1.75f, 2.25f }, node.outputField.floats, 1e-6f);
	}
}
