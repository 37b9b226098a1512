/*
 * Tests Timer nodes driven by renderer.render(time). It covers a looping timer whose fraction
 * drives an interpolator that turns a transform, whose matrix then reaches the engine, and the
 * fraction within the current period. It also covers a one-shot timer stopping and restarting from
 * startTime, endTime stopping a loop, and playing pausing and resuming. The timer helper writes
 * loop and period straight into the fields' arrays before start, so no routing or change handling
 * runs for them.
 */
package a3dPLAYER;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTest {

	private final TestScene test = new TestScene();

	private Timer timer(boolean loop, double period) {
		Timer timer = test.add(new Timer());
		timer.loop.bools[0] = loop;
		timer.period.doubles[0] = period;
		return timer;
	}

	@Test
	public void aTimerDrivesAnInterpolatorThatTurnsATransform() {
		Timer timer = timer(true, 1);
		InterpolatorNode spin = test.add(new InterpolatorNode(InterpolatorNode.ROTATION));
		spin.keyTimesField.setAFLOAT(new float[] { 0, 1 });
		spin.keyValuesField.setAFLOAT(new float[] { 0, 0, 1, 0,  0, 0, 1, (float)(2 * Math.PI / 3) });
		Transform box = test.add(new Transform());
		box.pivot.setFLOAT3(new float[] { 1, 0, 0 });
		box.scale.setFLOAT3(new float[] { 2, 2, 2 });
		box.translation.setFLOAT3(new float[] { 0, 0, 5 });
		timer.fraction.addLink(spin.timeField);
		spin.outputField.addLink(box.rotation);
		test.start();

		test.renderer.render(0);
		// Period 1 from time 0: render(0.75) gives fraction 0.75, and three quarters of the 2π/3
		// turn is π/2.
		test.renderer.render(0.75);

		assertArrayEquals(new float[] { 0, 0, 1, (float)Math.PI / 2 }, box.rotation.floats, 1e-5f);
		Object[] call = test.last("setTransformMatrix");
		assertEquals(box.ID, call[0]);
		// (2,0,0): 1 from the pivot, scaled to 2, turned a quarter about z,
		// then moved back by the pivot and on by the translation
		float[] m = (float[])call[1];
		// m is a float[12] with rotation rows in [0..8] and translation in [9..11]; the point
		// (2,0,0) has y and z zero, so only row 0 and the translation count.
		float x = 2;
		assertArrayEquals(new float[] { 1, 2, 5 },
			new float[] { x * m[0] + m[9], x * m[1] + m[10], x * m[2] + m[11] }, 1e-5f);
	}

	@Test
	public void aLoopingTimerGivesTheFractionOfItsCurrentPeriod() {
		Timer timer = timer(true, 2);
		test.start();
		test.renderer.render(0);
		// 2.5 seconds over a 2-second period is 1.25 periods, and its fractional part 0.25 is the
		// fraction.
		test.renderer.render(2.5);
		assertEquals(0.25f, timer.fraction.floats[0], 1e-6f);
		assertEquals(2.5, timer.loopStart.doubles[0], 0);
		assertTrue(timer.running.bools[0]);
	}

	@Test
	public void aTimerWithoutLoopStopsAfterItsPeriodAndRestartsWithItsStartTime() {
		Timer timer = timer(false, 1);
		test.start();
		test.renderer.render(0);
		assertFalse(timer.running.bools[0]);

		// Restarts from now: half a period later the fraction is 0.5, and at the full period it
		// stays at 1 and the timer stops.
		timer.startTime.setDOUBLE(test.scene.actualTime);
		test.renderer.render(0.5);
		assertEquals(0.5f, timer.fraction.floats[0], 1e-6f);
		test.renderer.render(1);
		assertEquals(1, timer.fraction.floats[0], 0);
		assertFalse(timer.running.bools[0]);

		timer.startTime.setDOUBLE(test.scene.actualTime);
		assertTrue(timer.running.bools[0]);
	}

	@Test
	public void anEndTimeStopsALoopingTimer() {
		Timer timer = timer(true, 1);
		test.start();
		test.renderer.render(0);
		timer.endTime.setDOUBLE(1);
		assertTrue(timer.running.bools[0]);
		test.renderer.render(1.5);
		assertFalse(timer.running.bools[0]);
	}

	@Test
	public void pausingStopsALoopingTimerAndPlayingRestartsIt() {
		Timer timer = timer(true, 1);
		test.start();
		test.renderer.render(0);
		timer.playing.setBOOL(false);
		assertFalse(timer.running.bools[0]);
		test.renderer.render(0.5);
		timer.playing.setBOOL(true);
		assertTrue(timer.running.bools[0]);
		// Playing again takes the last rendered time, 0.5, as the new startTime.
		assertEquals(0.5, timer.startTime.doubles[0], 0);
	}
}
