package a3dPLAYER;

import a3dAPI.anfy3dAPI;

import java.awt.Cursor;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * A scene: its nodes, cameras and settings.
 */
public class aScene {
	/* Whether illumination is enabled. */
	protected static boolean illumination=false;

	/* A list of all aNodes in the scene. */
	private aNode[] nodes=new aNode[0];

	/* The renderer which created this scene. */
	private aRender renderer;

	/* The renderer's engine, on which the nodes create themselves. */
	protected anfy3dAPI api;

	/* All aNodes in the scene graph that have time-dependent fields. */
	private Vector updatingNodes=new Vector();

	/* The scene's root Container. */
	protected Transform root;

	/* The current scene time. */
	public double actualTime=0.0f;

	/* Resource nodes of the scene. */
	private Vector resources=new Vector();

	/* A list of all CameraNodes in the scene graph.
	 */
	private Vector cameras=new Vector();
	/* The active camera.
	 */
	private CameraNode activeCamera;
	/* The scene copyright string.
	 */
	protected String copyright=decode("");

	protected boolean wireframe=false;
	protected boolean visible=true;

	protected float backgroundRed;
	protected float backgroundGreen;
	protected float backgroundBlue;

	public Vector getResourceList(){
		return resources;
	}

	/*
	 * Executes a whitespace-separated list of commands.
	 */
	public void execute(String commands){
		StringTokenizer toker=new StringTokenizer(commands);
		while(toker.hasMoreTokens()){
			String command=toker.nextToken();
			if(command.equalsIgnoreCase(decode(""))){
				if(toker.nextToken().equalsIgnoreCase(decode(""))){
					renderer.api.setFilter(1);
				}
				else{
					renderer.api.setFilter(0);
				}
			}
			if(command.equalsIgnoreCase(decode(""))){
				if(toker.nextToken().equalsIgnoreCase(decode(""))){
					renderer.api.setBilinear(true);
				}
				else{
					renderer.api.setBilinear(false);
				}
			}
			else if(command.equalsIgnoreCase(decode(""))){
				wireframe=toker.nextToken().equalsIgnoreCase(decode(""));
			}
			else if(command.equalsIgnoreCase(decode(""))){
				visible=toker.nextToken().equalsIgnoreCase(decode(""));
			}
			else if(command.equalsIgnoreCase(decode(""))){
				backgroundRed=new Float(toker.nextToken()).floatValue();
				backgroundGreen=new Float(toker.nextToken()).floatValue();
				backgroundBlue=new Float(toker.nextToken()).floatValue();
				renderer.api.setBackgroundColor(backgroundRed, backgroundGreen,
						backgroundBlue);
				System.out
				.println(decode(""));
			}
			else if(command.equalsIgnoreCase(decode(""))){
				// Script called by URL link
				String script=toker.nextToken();
				if(script.equals(decode(""))){
					System.out
					.println(decode(""));
				}
				else{
					Script calledScript=new Script();
					calledScript.command.strings[0]=script;
					addResource(calledScript);
				}
			}
			else if(command.equalsIgnoreCase(decode(""))){
				String fogMode=toker.nextToken();
				if(fogMode.equalsIgnoreCase(decode(""))){
					renderer.api.setFogActive(false);
				}
				else{
					float fogMinDistance=Float.valueOf(fogMode).floatValue();
					float fogMaxDistance=Float.valueOf(toker.nextToken())
					.floatValue();

					float fogR=Float.valueOf(toker.nextToken()).floatValue();
					float fogG=Float.valueOf(toker.nextToken()).floatValue();
					float fogB=Float.valueOf(toker.nextToken()).floatValue();

					renderer.api.setFogLinear(fogMinDistance, fogMaxDistance,
							fogR, fogG, fogB);
				}
			}
			else if(command.equalsIgnoreCase(decode(""))){
				// URL Link
				if(renderer.applet!=null){
					String url=toker.nextToken();
					String target;
					if(toker.hasMoreTokens()){
						target=toker.nextToken();
					}
					else{
						target=decode("");
					}
					try{
						renderer.applet.getAppletContext().showDocument(
								new URL(url),target);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				else{
					System.out.println(commands);
				}
			}

		}
		renderer.refresh();
	}

	/*
	 * Called from a aRender object only.
	 */
	protected aScene(aRender renderer){
		this.renderer=renderer;
		this.api=renderer.api;
	}

	/**
	 * Creates an aNode of the specified <i>class</i> and assigns
	 * the specified <i>id</i> to it.
	 * 
	 * @param className	the class name of the aNode to create
	 * @param id		the name for the new aNode
	 * @return the newly-created aNode, or <code>null</code> if the class
	 *   name is unknown
	 */
	public aNode createNode(String className,String id){
		aNode newNode=null;

		try{
			if(className.equals(decode(""))){
				newNode=new CameraNode();
			}
			else if(className.equals(decode(""))){
				newNode=new PropertiesNode();
			}
			else if(className.equals(decode(""))){
				newNode=new Material();
			}
			else if(className.equals(decode("")))
				newNode=new Mesh();
			else if(className.equals(decode("")))
				newNode=new Script();
			else if(className.equals(decode("")))
				newNode=new Texture();
			else if(className.equals(decode(""))){
				newNode=new Timer();
			}
			else if(className.equals(decode(""))){
				newNode=new Renderable();
			}
			else if(className.equals(decode("")))
				newNode=new Transform();
			else if(className.equals(decode("")))
				newNode=new Light(0);
			else if(className.equals(decode("")))
				newNode=new Light(1);
			else if(className.equals(decode("")))
				newNode=new InterpolatorNode(InterpolatorNode.ROTATION);
			else if(className.equals(decode("")))
				newNode=new InterpolatorNode(InterpolatorNode.ROTATION);
			else if(className.equals(decode("")))
				newNode=new InterpolatorNode(InterpolatorNode.TRANSLATION);
			else if(className.equals(decode("")))
				newNode=new InterpolatorNode(InterpolatorNode.SCALAR);
			else if(className.equals(decode("")))
				newNode=new InterpolatorNode(InterpolatorNode.SCALE);
			else if(className.equals(decode("")))
				newNode=new InterpolatorNode(InterpolatorNode.WEIGHTS);
			else{
				System.out.println(decode(""));
			}

			// Initialize.
			newNode.renderer=renderer;
			newNode.scene=this;
			newNode.name=id;

			// Allocate node list.
			int oldLength=nodes.length;
			aNode[] newNodes= new aNode[oldLength+1];
			System.arraycopy(nodes,0,newNodes,0,oldLength);
			newNodes[oldLength]=newNode;
			nodes=newNodes;
		}
		catch(Exception e){
		}

		return newNode;
	}

	/**
	 * Returns the specified aNode in this scene.
	 * 
	 * @param name		the name of the aNode
	 * @return the first aNode named <i>name</i>,
	 *   or <code>null</code> if none exists
	 */
	public aNode getNode(String name){
		aNode[] nodes=getNodeList();
		int count=nodes.length;
		for(int index=0;index<count;index++){
			if(nodes[index].name.equals(name))
				return nodes[index];
		}
		return null;
	}

	/* Initializes all nodes, builds the scene graph and activates a camera. */
	public void initializeScene(){
		aNode[] nodes=getNodeList();
		int count=nodes.length;
		int index;

		// Initialize all nodes.
		for(index=0; index<count; index++)
			nodes[index].ensureInitialized();

		for(index=0; index<count; index++){
			// Build up the scene graph.
			if(nodes[index] instanceof Transform){
				Transform container=((Transform)nodes[index]);
				aNode[] children=container.children.nodes;
				int containerID=nodes[index].ID;
				for(int i=0;i<children.length;i++){
					renderer.api.addChild(containerID,children[i].ID);
				}
			}
		}

		// Make sure we have at least one camera
		if(cameras.isEmpty()){
			createNode(decode(""),decode("")).ensureInitialized();
		}

		// Activate the first camera.
		setActiveCamera((CameraNode)cameras.elementAt(0));

		for(index=0; index<count; index++){
			nodes[index].onFieldChanged(null);
		}

		updateDirtyNodes();
	}

	/* Performs any per frame updates required on all nodes in the scene.
	 */
	protected void updateScene(){

		// Traverse all the scene nodes in scene graph order.
		renderer.pickedNodes.removeAllElements();
		updateNodes(root.children.nodes);

		renderer.api.getComponent().setCursor(new Cursor(!renderer.pickedNodes.isEmpty()?Cursor.HAND_CURSOR:Cursor.DEFAULT_CURSOR));
		// Picked nodes get the current time and run their script.
		if(!renderer.pickedNodes.isEmpty() && renderer.dragging){
			for(int i=renderer.pickedNodes.size();--i>=0;){
				aNode node=(aNode)renderer.pickedNodes.elementAt(i);
				node.getField(decode("")).setDOUBLE(actualTime);
				String script=node.getField(decode("")).getSTRING();
				if(!script.equals(""))
					execute(decode("")+script);
			}
		}
		renderer.dragging=false;
	}

	/**
	 * Sets the <code>camera</code> to be the active camera for the scene.
	 * 
	 * @param camera	a CameraNode in the cameras list
	 */
	public void setActiveCamera(CameraNode camera){

		activeCamera=camera;

		// Make this camera the scene's camera in the API.
		renderer.api.setSceneCamera(camera.ID);

		// Ensure that an update occurs.
		renderer.dirty=true;
	}

	/**
	 * Gets the current active camera for the scene.
	 */
	public aNode getActiveCamera(){
		return activeCamera;
	}

	/**
	 * Moves to the previous camera in the cameras list.
	 */
	public void prevCamera(){
		int count=cameras.size();
		int index=cameras.indexOf(activeCamera);

		if (index!= -1 && count>1){
			if(index>0){
				setActiveCamera((CameraNode)cameras.elementAt(index-1));
			}
			else{
				setActiveCamera((CameraNode)cameras.elementAt(count-1));
			}
		}
	}

	public void setRoot(aNode root){
		this.root=(Transform)root;
	}

	public static void setIllumination(boolean on){
		illumination=on;
	}

	public aNode getRoot(){
		return root;
	}

	public String getSceneCopyright() {
		return copyright;
	}

	/* Walks the scene graph and registers the renderable nodes. */
	protected void updateNodes(aNode[] nodes){
		int index=nodes.length;
		while(--index>=0){
			aNode node=nodes[index];
			if (node instanceof Transform){
				updateNodes(((Transform)node).children.nodes);
			}
			else if (node instanceof Renderable){
				((Renderable)node).register(nodes);
			}
		}
	}

	/**
	 * Gets the complete list of nodes for the scene.
	 */
	public aNode[] getNodeList(){
		return nodes;
	}

	protected void addCamera(CameraNode camera){
		cameras.addElement(camera);
	}

	/**
	 * Returns a list of all the CameraNodes in the scene graph.
	 */
	public aNode[] getCameraList(){
		CameraNode[] cameraNodes=new CameraNode[cameras.size()];
		cameras.copyInto(cameraNodes);
		return cameraNodes;
	}

	/* Removes a node from the time-dependent nodes. */
	protected void removeNode(aNode node){
		updatingNodes.removeElement(node);
	}

	/**
	 * Resizes the specified <i>field</i> of this <i>node</i> to include
	 * another element for the specified <i>extraNode</i>.
	 * 
	 * @param field		the destination field for the new node
	 * @param extraNode	the aNode to add to the field
	 * 
	 * @see #link(String,String)
	 */
	public void addNode(aField field,aNode extraNode){
		aNode oldNodes[]=field.getANODE();
		int oldLength=oldNodes!=null?oldNodes.length:0;

		// Assign the new aNode to the end of the list.
		aNode[] newNodes= new aNode[oldLength+1];
		if(oldLength>0){
			System.arraycopy(oldNodes,0,newNodes,0,oldLength);
		}
		newNodes[oldLength]=extraNode;

		// Assign the new node list to the field.
		field.setANODE(newNodes);
	}

	/* Adds a node to the time-dependent nodes. */
	protected void trackNode(aNode node){
		updatingNodes.addElement(node);
	}

	void addResource(aNode resource){
		resources.addElement(resource);
	}

	/**
	 * Free all nodes in this scene.
	 */
	public void freeScene(){
		aNode[] nodes=getNodeList();
		int count=nodes.length;
		int index;

		// Detach children from their containers.
		for (index=0;index<count;index++){
			// Manage the scene graph.
			if (nodes[index] instanceof Transform){
				Transform container=((Transform)nodes[index]);
				aNode[] children=container.children.nodes;
				int containerID=nodes[index].ID;
				for(int i=0;i<children.length;i++){
					renderer.api.remChild(containerID,children[i].ID);
				}
			}
		}

		for (index=0;index<count;index++){
			renderer.api.delete(nodes[index].ID);
		}
	}

	/*
	 * Calls onUpdate() on all nodes that need an update.
	 */
	protected void updateDirtyNodes(){
		int count=nodes.length;
		while(--count>=0){
			if(nodes[count].needsUpdate){
				nodes[count].onUpdate();
			}
		}
	}

	/**
	 * Links a generator to a field of a built-in node.
	 * 
	 * @param generator	the node and field name of the generator
	 * @param receiver	the node and field name of the receiver
	 * 
	 * @see #addNode(aField,aNode)
	 */
	public void link(String generator, String receiver){
		String generatorID=generator.substring(0,generator.indexOf(
		""));
		String generatorField=generator.substring(generator.indexOf(
		"")+1);
		String receiverID=receiver.substring(0,receiver.indexOf(""));
		String receiverField=receiver.substring(receiver.indexOf("")+1);

		aNode from=getNode(generatorID);
		aNode to=getNode(receiverID);
		if(from==null){
			System.out.println(
					decode("")+
					generatorID+decode(""));
			return;
		}
		else if(to==null){
			System.out.println(
					decode("")+
					receiverID+decode(""));
			return;
		}

		from.getField(generatorField).addLink(to.getField(receiverField));
	}

	/**
	 * Moves to the next camera in the cameras list.
	 */
	public void nextCamera(){
		int count=cameras.size();
		int index=cameras.indexOf(activeCamera);

		if(index!=-1 && count>1){
			if(index<count-1){
				setActiveCamera((CameraNode)cameras.elementAt(index+1));
			}
			else{
				setActiveCamera((CameraNode)cameras.elementAt(0));
			}
		}
	}

	/* Advances the scene time by <i>delta</i> seconds and updates all
	   time-dependent nodes. */
	protected void advanceTime(double delta){
		// Advance scene time.
		actualTime += delta;
		Enumeration objectNodes= updatingNodes.elements();
		while(objectNodes.hasMoreElements()){
			((aNode)(objectNodes.nextElement())).onUpdate();
		}
	}

	private static String decode(String s){
		char[] chars=s.toCharArray();
		int i=0,j= chars.length;
		for(;i<j;i++){
			chars[i]^=(char)(i%5==0?64:i%5==1?75:i%5==2?38:i%5==3?47:2);
		}
		return new String(chars);
	}
}
