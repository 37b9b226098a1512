/*
 * Tests how a Mesh reaches the recording engine: polygon indices are split into triangles and
 * given normals, and material and texture bindings and material changes are passed on as engine
 * calls. It also checks that freeScene detaches and deletes nodes. The static illumination switch
 * is set back to off after every test so it does not carry into the next one.
 */
package a3dPLAYER;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class MeshTest {

	private final TestScene test = new TestScene();

	@After
	public void darkAgain() {
		aScene.setIllumination(false);
	}

	@Test
	public void aQuadAndATriangleUnderTheRootReachTheEngineAsThreeLitTriangles() {
		Mesh mesh = test.add(new Mesh());
		mesh.vertices.setAFLOAT(new float[] { 0, 0, 0,  1, 0, 0,  1, 1, 0,  0, 1, 0,  -1, 1, 0 });
		// A quad 0-1-2-3 and a triangle 0-3-4, each closed by -1; fanning the quad from corner 0
		// gives 0,1,2 and 0,2,3, and the triangle adds 0,3,4, as checked below.
		mesh.vertexIndices.setAINT(new int[] { 0, 1, 2, 3, -1,  0, 3, 4, -1 });
		test.scene.addNode(test.root.children, mesh);
		aScene.setIllumination(true);
		test.start();

		// The mesh was put under the root, so the last addChild pairs the root's ID with the
		// mesh's.
		assertArrayEquals(new Object[] { test.root.ID, mesh.ID }, test.last("addChild"));

		Object[] call = test.last("createMesh");
		assertArrayEquals(new int[] { 0, 1, 2,  0, 2, 3,  0, 3, 4 }, (int[])call[1]);
		// The seventh and eighth createMesh arguments are the normals and their indices. All five
		// points lie in z = 0 and run counterclockwise seen from +z, e.g. (1,0,0) × (1,1,0) =
		// (0,0,1), so every one of the 9 corners gets (0,0,1).
		float[] normals = (float[])call[6];
		assertEquals(9, ((int[])call[7]).length);
		for (int corner = 0; corner < 9; corner++)
			assertArrayEquals(new float[] { 0, 0, 1 },
				new float[] { normals[corner * 3], normals[corner * 3 + 1], normals[corner * 3 + 2] }, 1e-6f);
	}

	@Test
	public void aChangedMaterialOrTextureIsBoundToTheMeshAndReachesTheEngine() {
		Mesh mesh = test.add(new Mesh());
		mesh.vertices.setAFLOAT(new float[] { 0, 0, 0,  1, 0, 0,  1, 1, 0 });
		mesh.vertexIndices.setAINT(new int[] { 0, 1, 2, -1 });
		Material material = test.add(new Material());
		Texture texture = test.add(new Texture());
		texture.texturePath.setSTRING("wood.png");
		test.start();

		mesh.material.setNODE(material);
		assertArrayEquals(new Object[] { mesh.ID, material.ID }, test.last("setMeshMaterial"));
		mesh.texture.setNODE(texture);
		assertArrayEquals(new Object[] { mesh.ID, texture.ID }, test.last("setMeshTexture"));
		material.diffuse.setFLOAT3(new float[] { 1, 0, 0 });
		assertArrayEquals(new Object[] { material.ID, 1f, 0f, 0f }, test.last("setMaterialDiffuse"));
	}

	@Test
	public void aFreedSceneDetachesAndDeletesItsNodes() {
		test.add(new CameraNode());
		Material material = test.add(new Material());
		test.scene.addNode(test.root.children, material);
		test.start();
		test.scene.freeScene();
		// The material was added under the root, so it is the last child detached and the last
		// node deleted.
		assertArrayEquals(new Object[] { test.root.ID, material.ID }, test.last("remChild"));
		assertArrayEquals(new Object[] { material.ID }, test.last("delete"));
	}
}
