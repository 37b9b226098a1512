/*
 * Tests camera handling in aScene on TestScene's recording engine: a default camera is made and
 * activated when there is none, the first camera is active at start, prevCamera and nextCamera
 * wrap around the list, and a changed position is passed on to setCameraPosition. assertActive
 * checks both sides of activation: the scene's active camera and the ID in the engine's last
 * setSceneCamera call.
 */
package a3dPLAYER;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CameraTest {

	private final TestScene test = new TestScene();

	private void assertActive(CameraNode camera) {
		assertSame(camera, test.scene.getActiveCamera());
		assertArrayEquals(new Object[] { camera.ID }, test.last("setSceneCamera"));
	}

	@Test
	public void aSceneWithoutCamerasGetsADefaultOneAndActivatesIt() {
		test.start();
		aNode[] cameras = test.scene.getCameraList();
		assertEquals(1, cameras.length);
		assertTrue(test.calls.contains("createCamera"));
		assertActive((CameraNode)cameras[0]);
	}

	@Test
	public void theFirstCameraIsActiveAndNextAndPrevWrapRound() {
		CameraNode first = test.add(new CameraNode());
		CameraNode second = test.add(new CameraNode());
		CameraNode third = test.add(new CameraNode());
		test.start();
		assertActive(first);

		// Starting from the first of three cameras, prev wraps round to the last (first to third
		// to second), and next then goes third to first.
		test.scene.prevCamera();
		assertActive(third);
		test.scene.prevCamera();
		assertActive(second);
		test.scene.nextCamera();
		assertActive(third);
		test.scene.nextCamera();
		assertActive(first);
	}

	@Test
	public void aCameraHandsItsChangedFieldsToTheEngine() {
		CameraNode camera = test.add(new CameraNode());
		test.start();
		camera.position.setFLOAT3(new float[] { 1, 2, 3 });
		assertArrayEquals(new Object[] { camera.ID, 1f, 2f, 3f }, test.last("setCameraPosition"));
	}
}
