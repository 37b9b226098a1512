/*
 * Builds an aRender on a dynamic proxy of anfy3dAPI whose handler logs each call's name and a copy
 * of its arguments, then forwards the call to an a3dCORE, so returned ids and the component are
 * that core's. Tests put nodes in with add, join them by hand, call start, and read the calls back
 * with last. Field initializers run in order, so the lists and core exist before the renderer and
 * scene are built and root is added.
 */
package a3dPLAYER;

import a3dAPI.a3dCORE;
import a3dAPI.anfy3dAPI;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/*
 * A scene joined as the readers join one, on an engine that records every
 * call (its canvas and ids are an a3dCORE's).
 */
class TestScene implements InvocationHandler {

	final List<String> calls = new ArrayList<String>();
	final List<Object[]> arguments = new ArrayList<Object[]>();
	private final a3dCORE core = new a3dCORE("");
	final aRender renderer = new aRender((anfy3dAPI)Proxy.newProxyInstance(
			anfy3dAPI.class.getClassLoader(), new Class[] { anfy3dAPI.class }, this));
	final aScene scene = renderer.createScene();
	final Transform root = add(new Transform());

	TestScene() {
		scene.setRoot(root);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Float arrays are cloned as well, so later writes to the same array by the caller leave
		// the recorded values as they were at the call.
		Object[] copy = args == null ? new Object[0] : args.clone();
		for (int i = 0; i < copy.length; i++)
			if (copy[i] instanceof float[])
				copy[i] = ((float[])copy[i]).clone();
		calls.add(method.getName());
		arguments.add(copy);
		// Forwards the caller's own args, not the copy; for a call without arguments, args is
		// null, which Method.invoke accepts.
		return method.invoke(core, args);
	}

	/* Puts a node in the scene's node list, as aScene.createNode does. */
	<T extends aNode> T add(T node) {
		try {
			// Reaches the private nodes array by reflection and swaps in a copy one slot longer
			// that ends with the new node.
			Field list = aScene.class.getDeclaredField("nodes");
			list.setAccessible(true);
			aNode[] nodes = (aNode[])list.get(scene);
			aNode[] grown = new aNode[nodes.length + 1];
			System.arraycopy(nodes, 0, grown, 0, nodes.length);
			grown[nodes.length] = node;
			list.set(scene, grown);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		node.renderer = renderer;
		node.scene = scene;
		return node;
	}

	/* Initializes the scene and hands it to the renderer, as the player does. */
	void start() {
		scene.initializeScene();
		renderer.setScene(scene);
	}

	/* The arguments of the last call of that name, or null. */
	Object[] last(String name) {
		// Searches from the newest call back, so a repeated call gives its latest arguments.
		for (int i = calls.size(); --i >= 0;)
			if (calls.get(i).equals(name))
				return arguments.get(i);
		return null;
	}
}
