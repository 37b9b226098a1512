package a3dPLAYER;

import a3dAPI.anfy3dAPI;

import java.applet.Applet;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A aRender object renders a scene.
 * It also keeps a cache of int arrays keyed by string.
 * 
 * @see			aScene
 */
public class aRender implements MouseListener,MouseMotionListener {
	/**
	 * The host Applet, or <code>null</code> if no Applet exists.
	 */
	protected Applet applet=null;

	/**
	 * The graphics canvas object which performs rendering.
	 */
	protected anfy3dAPI api;

	/**
	 * The scene for which this is an aRender object.
	 */
	protected aScene scene;

	/**
	 * Whether or not the scene might have changed since the last render.
	 */
	protected boolean dirty=true;

	/*
	 * Cache entries keyed by string.
	 */
	private Hashtable cache=new Hashtable();

	float[] background= new float[4];

	protected int pressedIndex=-1;
	protected boolean dragging=false;
	protected int lastX;
	protected int lastY;

	protected Vector pickedNodes=new Vector();

	/**
	 * Constructs a new aRender object from a graphics canvas.
	 * 
	 * @param api	the graphics canvas which performs rendering
	 */
	public aRender(anfy3dAPI api){
		this.api=api;
		api.getComponent().addMouseListener(this);
		api.getComponent().addMouseMotionListener(this);
	}

	/*
	 * Sets the host Applet.
	 */
	public void setApplet(Applet applet){
		this.applet=applet;
	}

	/**
	 * Returns the version string.
	 */
	public String getVersion(){
		return decode("");
	}

	/*
	 * Retrieves the specified cache entry.
	 */
	public int[][] cacheGet(String key){
		return (int[][])cache.get(key);
	}

	/*
	 * Adds a cache entry.
	 */
	public void cachePut(String url,int[] ids,int retrieved,int downloaded){
		int[][] info= new int[2][];
		int[] temp= new int[2];
		temp[0]=retrieved; temp[1]=downloaded;
		info[0]=ids; info[1]=temp;
		cache.put(url,info);
	}

	/**
	 * Loads and renders the specified scene.
	 * 
	 * @param scene		an aScene of the loaded file
	 */
	public synchronized void setScene(aScene scene){
		if(scene!=null){
			this.scene=scene;

			// Setup scene.
			api.setSceneRoot(this.scene.root.ID);

			notify();
		}
	}

	/**
	 * Returns the current scene.
	 */
	public aScene getScene(){
		return scene;
	}

	/**
	 * Clears the cache.
	 */
	public void cacheClear(){
		cache.clear();
	}

	/**
	 * Renders the currently loaded scene.
	 */
	public synchronized void render(double delta){
		// Render scene.
		if(scene!=null){

			// Advance scene time.
			scene.advanceTime(delta);
			
			// Draw scene if it has changed.
			if(dirty){
				api.beginScene();
				scene.updateDirtyNodes();
				api.render();
				api.endScene();
				dirty=false;
			}

			// Per-frame scene updates.
			scene.updateScene();
		}
	}

	/*
	 * Marks the scene as changed and renders it.
	 */
	public void refresh(){
		dirty=true;
		render(0);
	}


	/*
	 * Creates a new scene for this renderer.
	 */
	public aScene createScene() {
		return new aScene(this);
	}

	private static String decode(String s){
		char[] chars=s.toCharArray();
		int i=0,j= chars.length;
		for(;i<j;i++){
			chars[i]^=(char)(i%5==0?18:i%5==1?113:i%5==2?46:i%5==3?29:44);
		}
		return new String(chars);
	}

	public void mouseClicked(MouseEvent me){}
	public void mouseEntered(MouseEvent me){}
	public void mouseExited(MouseEvent me){}

	public void mousePressed(MouseEvent me){}
	public void mouseDragged(MouseEvent me){}
	public void mouseReleased(MouseEvent me){}

	public void mouseMoved(MouseEvent me){}

}
