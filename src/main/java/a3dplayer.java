/*
 * Shows a splash image with a progress bar, downloads a scene file (unpacking it first if it is
 * gzip data), and parses it with one of two readers. It then runs a render loop that moves the
 * active camera, or a named node, from keyboard and mouse input. init builds the off-screen
 * buffer, the engine and the colours. start launches a worker thread whose run method does the
 * loading and then renders roughly every 10 ms. The event handlers only set the forward, strafe,
 * turn and vertical input fields. updateCamera reads those fields on each frame and scales them by
 * timeScale, and the loading flag decides whether paint draws the splash.
 */
import a3dAPI.a3dCORE;
import a3dAPI.a3dUTIL;
import a3dAPI.anfy3dAPI;

import a3dPLAYER.a3dReader;
import a3dPLAYER.a3xReader;
import a3dPLAYER.aField;
import a3dPLAYER.aNode;
import a3dPLAYER.aRender;
import a3dPLAYER.aScene;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class a3dplayer extends java.applet.Applet implements Runnable,
	MouseListener, MouseMotionListener, KeyListener {

	/**
	 * The engine's component is the applet's only child. It stays hidden during loading and gets
	 * the input listeners once loading ends.
	 */
	private anfy3dAPI engine;
	private aRender renderer;
	private a3dUTIL util = new a3dUTIL();
	private Thread worker;
	/**
	 * paint draws the splash only while this is true, and run clears it once loading has finished.
	 */
	private boolean loading = true;
	/**
	 * Pixel arrays keyed by texture file name. textureSizes holds, under the same key, the two
	 * ints the loader filled in, which are later passed on as t[0] and t[1].
	 */
	private Hashtable textureData = new Hashtable();
	private Hashtable textureSizes = new Hashtable();
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * When true, timeScale is fixed at 1 per frame instead of following the elapsed time.
	 */
	private boolean smoothMotion = false;
	/**
	 * Chooses streamed loading with progress steps for the second scene format, instead of
	 * downloading the whole file first.
	 */
	private boolean streamLoad = false;
	private Image splashImage;
	private float turnSpeedUnused;
	private float tiltSpeedUnused;
	Lware 	 infoWindow;
	URL		 linkUrl;
	boolean	 newWindow = false;
	Color	 backColor;
	Color	 progressColor;
	Color	 borderColor;
	String	 helpText = decrypt("");
	final String statusText = decrypt("");
	/**
	 * Set by the host checks in init. It decides whether a mouse press follows linkUrl or shows
	 * infoWindow, and whether the engine gets a key code.
	 */
	boolean  localMode = false;
	boolean  pending = false;
    int      width;
    int      height;
	URL		 sceneUrl;
	/**
	 * Fraction from 0 to 1, written by the worker thread and read by paint as the width of the
	 * bar.
	 */
	float	 progress;
	/**
	 * Multiplies every input on each frame and equals elapsed seconds times 20, so a 0.05 s frame
	 * gives 1.
	 */
	private float timeScale;
	/**
	 * 12-float matrices. cameraBaseMatrix holds the active camera's starting orientation and is
	 * rebuilt only when lastCamera changes.
	 */
	private float[] cameraMatrix = new float[12];
	private float[] tempMatrix = new float[12];
	private float[] cameraBaseMatrix = new float[12];
	private aNode   lastCamera;
	protected int   dragStartX;
    protected int   dragStartY;
	private float rotateSpeed = 1;
	private float tiltSpeed = 1;
	private float moveSpeed = 1;
	private float collisionRadius = 10;
	private String nodeName = decrypt("");
	private float verticalInput;
	private float turnInput;
	private float forwardInput;
	private float strafeInput;
	/**
	 * Filled by engine.pick. Element 0 is compared with distances, and element 2 is added to
	 * floorLevel.
	 */
	private float[] pickResult = new float[4];
	private float[] pickNormal = new float[3];
	/**
	 * 0 means no movement, 1 and 2 walk the camera (2 steers by pointer position), and 3 rotates
	 * the node named by nodeName.
	 */
	private int interactionType = 2;
	private float floorLevel = 25;
	/**
	 * Angles in radians added on top of cameraBaseMatrix; pitch is clamped to ±1.57.
	 */
	private float yaw;
	private float pitch;
	aScene scene;
	public static int startupFlag;

	/**
	 * While loading, drawing goes to the off-screen buffer, which is then copied whole to the
	 * screen. Afterwards this does nothing, because the engine component covers the applet.
	 */
	public void paint(Graphics g) {

		if (loading) {
			int w, h, x, y;

			bufferGraphics.setColor(backColor);
			bufferGraphics.fillRect(0,0,width,height);

			if (splashImage != null) {
				w = splashImage.getWidth(null);
				h = splashImage.getHeight(null);
				x = (width - splashImage.getWidth(null)) >> 1;
				// Centres the image plus the 5-pixel bar vertically, and the bar starts 2 pixels
				// below the image.
				y = (height - h - 5) >> 1;
				bufferGraphics.drawImage(splashImage,x,y, null);
				bufferGraphics.setColor(borderColor);
				bufferGraphics.fillRect(x,y+h+2,w, 5);
				bufferGraphics.setColor(progressColor);
				// The filled part scales with progress; for example, an image 200 wide at progress
				// 0.25 fills 50 pixels.
				bufferGraphics.fillRect(x,y+h+2,(int)(w*progress),5);
			}

			g.drawImage(buffer,0,0,null);
		}
	}

	/**
	 * Calls paint directly, skipping the default background clear, so the splash does not flicker.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Parses a hex RGB string; for example, "FF0000" gives red. A null or unparsable value falls
	 * back to defaultColor.
	 */
	private Color parseColor(String s, Color defaultColor) {
		Color c;

		if (s == null)
			c = defaultColor;
		else try {
			c = new Color(Integer.parseInt(s,16));
		} catch (NumberFormatException e) {
			c = defaultColor;
		}

		return c;
	}
	
	/**
	 * Never returns. It posts a status message every 500 ms, so the caller in init goes no
	 * further.
	 */
	private final void halt() {
		while (true) {
			showStatus(decrypt(""));
			try { java.lang.Thread.sleep(500); } catch (java.lang.InterruptedException ie) {}	
		}
	}

	public void init() {
		String 		 accessKey;
		String 		 siteName;
		String		 url = null;
		String 		 modeString;
		int		 	 i;
		int		 	 loadResult;
		
		// startupFlag is copied once. A value of zero turns on the access-key and host-based
		// checks below.
		int fs = startupFlag;
		width = getSize().width;
		height = getSize().height;
		setBackground(Color.darkGray);
		buffer = createImage(width,height);
		bufferGraphics = buffer.getGraphics();
		i = 0;

		accessKey = getParameter(decrypt(""));
		// With startupFlag zero, a missing access-key parameter halts the applet. Otherwise a key
		// that does not begin with the fixed prefix halts it.
		if (fs == 0 && accessKey == null)
			halt();
		else if (!accessKey.startsWith(decrypt("")))
			halt();
		infoWindow = new Lware(this, decrypt(""));
		infoWindow.setVisible(false);

		try {
			// A SecurityException while reading the page's protocol or host falls back to fixed
			// values, so both strings are non-null below.
			siteName = getDocumentBase().getProtocol();
		} catch (SecurityException e) {
			siteName = decrypt("");
		}
		
		try {
			url = getDocumentBase().getHost();
		} catch (SecurityException e) {
			url = "";
		}
		url.toLowerCase();
		siteName.toLowerCase();
		
		// With startupFlag zero, a page whose protocol or host matches one of the fixed values, or
		// whose host is empty, runs in localMode and takes its link from a parameter.
		if (fs == 0
			&&
			(siteName.equals(decrypt(""))
			 || (url.length() < 1)
			 || url.startsWith(decrypt(""))
			 || url.equals(decrypt(""))))
		{
			localMode = true;
			url = getParameter(decrypt(""));
		}
		else
		{
			// Drops a four-character prefix from the host before it is compared.
			if (url.startsWith(decrypt("")))
				url = url.substring(4);

			int  urlLength = url.length();

			if (urlLength > 0) {
				char urlCode[];

				urlCode = new char[urlLength];
				url.getChars(0,urlLength,urlCode,0);

				// every fifth '0' of the host name becomes '1'
				for (i = 0; i < urlLength; i += 5)	
				{
					// Only indexes 0, 5, 10 and so on are examined; for example, "00000000"
					// becomes "10000100".
					if (urlCode[i] == '0') 
					{
						urlCode[i] = '1';
					}
				}
				
				url = new String(urlCode);
			}
		
			// A value longer than 5 characters is split on '+' into pieces. Any piece whose
			// infoWindow.dr result equals the processed host turns localMode on.
			modeString = getParameter(decrypt(""));
			if (modeString != null) {
				if (modeString.length() > 5) {
					modeString.toLowerCase();
					// the parameter holds '+'-separated host names
					for (i = 1, loadResult = 0; loadResult < modeString.length(); loadResult++)
					{
						if (modeString.charAt(loadResult) == '+')
							i++;
					}
					int a[] = new int[i];
					if (i == 1)
						a[0] = modeString.length();
					else {
						// a holds the end index of each piece: first the '+' positions, then the
						// total length. Each substring starts one past the previous end, so
						// "ab+cd" gives a={2,5} and the pieces "ab" and "cd".
						for (i = 0, loadResult = 0; loadResult < modeString.length(); loadResult++)
						{
							if (modeString.charAt(loadResult) == '+')
								a[i++] = loadResult;
						}
						a[i] = modeString.length();
					}
					
					String[] t = new String[a.length];
					
					for (i = 0, loadResult = 0; i < t.length; i++)
					{
						try {
						t[i] = modeString.substring(loadResult, a[i]);
						} catch (StringIndexOutOfBoundsException _e) {}
						loadResult = a[i] + 1;
					}
					
					for (i = 0; i < t.length; i++) {

						boolean tt = url.equals(infoWindow.dr(t[i],0,localMode));				
						if (tt) { 
							localMode = true;
						}
					}
				}
				url = getParameter(decrypt(""));
			} else
				url = getParameter(decrypt(""));
		}

		// The link is resolved against the page address. A fixed sentinel value or a malformed URL
		// leaves linkUrl null, and mouse presses then open nothing.
		if (url != null) {
			if (!url.equalsIgnoreCase(decrypt("")))
				try { linkUrl = new URL(getDocumentBase(), url); }
				catch (MalformedURLException e) { linkUrl = null; }
			url = getParameter(decrypt(""));
		} else
			url = getParameter(decrypt(""));
		// A matching value makes mouse presses open the link with a target name taken from a
		// further parameter.
		if (url != null && url.equalsIgnoreCase(decrypt("")))
			newWindow = true;
		helpText = getParameter(decrypt(""));
		url = readParameter(decrypt(""));			
		
		// The engine is built with one of two fixed strings, chosen by a parameter.
		if (url != null && url.equals(decrypt("")))
			engine = new a3dCORE(decrypt(""));
		else
			engine = new a3dCORE(decrypt(""));

		if (localMode)
			engine.setKeyCode(decrypt(""));
		renderer = new aRender(engine);
		// A null layout means the engine component must be sized by hand to fill the applet. It is
		// hidden so the splash drawn by paint stays visible.
		setLayout(null);
		add(engine.getComponent());
		engine.getComponent().setSize(getSize());	
		engine.getComponent().setVisible(false);
		backColor = parseColor(getParameter(decrypt("")), Color.darkGray);
		progressColor = parseColor(getParameter(decrypt("")), Color.white);
		borderColor = parseColor(getParameter(decrypt("")), Color.gray);

		String urlString = getParameter(decrypt(""));
		// Without this parameter init ends here, and paint only fills the background colour.
		if (urlString == null)
			return;
		if (!urlString.equalsIgnoreCase(decrypt("")))
		{
			splashImage = loadImage(urlString);
			repaint();
		}
	}

	/**
	 * Reads the whole resource into memory 512 bytes at a time and builds the image from those
	 * bytes. prepareImage starts decoding, with the applet as observer. A malformed URL, a
	 * security error or an I/O error returns null.
	 */
	synchronized Image loadImage(String file) {
		URL url = null;
		Image image = null;

		try { url = new URL(getDocumentBase(), file); }
		catch (MalformedURLException e) { return image; }

		try {
		try {
			InputStream is = url.openStream();
			if (is != null)
			{
				ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
				byte data[] = new byte[512];
				int count;
				boolean done = false;

				try {
					while (!done) {
						count = is.read(data,0,512);
						if (count != -1) {
							buffer.write(data,0,count);
							buffer.flush();
						} else
							done = true;
					}

					data = buffer.toByteArray();
					buffer.close();
					is.close();
				} catch (IOException e) { data = null; }

				System.gc();

				if (data != null) {
					image = getToolkit().createImage(data);
					prepareImage(image,this);
				}
			}
		} catch (NoSuchMethodError mpe) { } catch (IOException ioe) { }
		} catch (SecurityException se) {}

		return image;
	}

	/**
	 * Each start makes a fresh worker. run keeps looping only while the worker field is non-null.
	 */
	public void start() {
		worker = new Thread(this);
		worker.start();
	}

	public void stop() {
		if (worker != null) {
			worker.stop();
			worker = null;
		}
	}
	
	public void run() {

		String sceneFile;
		String modeString;
		aNode node;
		byte[] data;
        a3dReader reader;
		float   nearClip;
		float   farClip;
		float   turnSpeed;
		float   tiltSpeed;
		float   moveSpeed;
		float   radius;
		float   level;
		String  node_name;
		float   count;
		int     frames = 0;
		Vector  resources;
		Enumeration e;
		double  last_time;
		double  this_time;

		// Clears the engine scene and both texture caches, so a restart reloads everything from
		// scratch.
		engine.clearScene();
	
		textureData.clear();
		textureSizes.clear();
		engine.getComponent().setVisible(false);

        nearClip  = readFloatParameter(decrypt(""), 0.1f);
		// The far clip defaults to -1. Both clip values are written onto the active camera on
		// every frame.
		farClip   = readFloatParameter(decrypt(""), -1);
		turnSpeed = readFloatParameter(decrypt(""), 1.0f);
		tiltSpeed = readFloatParameter(decrypt(""), 1.0f);
		moveSpeed = readFloatParameter(decrypt(""), 1.0f);
		radius    = readFloatParameter(decrypt(""), 10);
		level     = readFloatParameter(decrypt(""), 4);
		node_name = getParameter(decrypt(""));
		if (node_name == null)
            node_name = decrypt("");
		setInteractionParameters(turnSpeed,tiltSpeed,moveSpeed,radius,
								 level,node_name);

		// A missing or unrecognised mode value gives interaction type 0, which leaves the camera
		// still.
		modeString = readParameter(decrypt(""));
		if (modeString == null)
			setInteraction(0);
		else if (modeString.equalsIgnoreCase(decrypt("")))
			setInteraction(1);
		else if (modeString.equalsIgnoreCase(decrypt("")))
			setInteraction(2);
		else if (modeString.equalsIgnoreCase(decrypt("")))
			setInteraction(3);
		else
			setInteraction(0);

		modeString = readParameter(decrypt(""));
		smoothMotion = modeString != null && modeString.equals(decrypt(""));
		
		modeString = readParameter(decrypt(""));
		streamLoad = modeString != null && modeString.equals(decrypt(""));

		renderer.setApplet(this);

		sceneFile = readParameter(decrypt(""));
		aScene.setIllumination(readBooleanParameter(decrypt(""),true));
		scene = null;
		
		// The file suffix picks the parser. One suffix is read whole by a3xReader, and another
		// goes through a3dReader.
		if (sceneFile != null && sceneFile.endsWith(decrypt(""))) { 
			data = downloadBytes(sceneFile);
			a3xReader a3x = new a3xReader(renderer);
			scene = a3x.parse(data);
			if (scene != null) {
				renderer.setScene(scene);
				resources = scene.getResourceList();
				// count is a float, so the progress below is a fraction; for example, resource 3
				// of 12 gives 0.25.
				count = resources.size();
				e = resources.elements();
				int objectCount = 0;
				while (e.hasMoreElements()) {
					node = (aNode)e.nextElement();
					// Resources of one type are loaded as textures and those of another type as
					// the background. Each resource advances the bar.
					if (node.getType().equals(decrypt(""))) {
						updateTexture(node);
					}
					if (node.getType().equals(decrypt(""))) {
						updateBackground(node);
					}
					objectCount++;
					progress = objectCount / count;
					repaint();
				}
			}
		} else if (sceneFile != null && sceneFile.endsWith(decrypt(""))) {
			try {
				reader = new a3dReader(renderer);
				// In streamed mode, loadBytes returns a progress value until it returns -1. The
				// reader then runs on its own thread while rendering starts. The other branch runs
				// it on this thread before rendering begins.
				if (streamLoad) {
					reader.loadA3D(new URL(getCodeBase(),
						       sceneFile).openStream());
					while ((progress = reader.loadBytes()) != -1)
						repaint();
					progress = 1;
					repaint();
					scene = reader.parseScene();
					if (scene != null) {
						renderer.setScene(scene);
						Thread t = new Thread(reader);
						t.start();
					}
				} else {
					data = downloadBytes(sceneFile);
					reader.loadA3D(new ByteArrayInputStream(data));
					while (reader.loadBytes() != -1)
						;
					scene = reader.parseScene();
					if (scene != null) {
						renderer.setScene(scene);
						reader.run();
					}
				}
			} catch (Exception te) { System.out.println(decrypt("")); }
		}

		System.gc();

		// The engine becomes visible and gets listeners only after loading, so input cannot move
		// anything before a scene exists.
		loading = false;
		engine.getComponent().setVisible(true);

		engine.getComponent().addMouseListener(this);
		engine.getComponent().addMouseMotionListener(this);
		engine.getComponent().addKeyListener(this);
		
		renderer.render(0);

		last_time =	System.currentTimeMillis() / 1000.0;
		infoWindow.dr(decrypt(""),1,localMode);
		// Time is kept in seconds. A frame is rendered only when the millisecond clock has
		// advanced, and the loop sleeps 10 ms between checks.
		while (worker != null) {
			this_time = System.currentTimeMillis() / 1000.0;
			
			if (this_time != last_time) {
				if (scene != null) {
					node = renderer.getScene().getActiveCamera();
					// The clip values go onto whichever camera is active, so switching cameras
					// keeps them.
					node.getField(decrypt("")).setFLOAT(
						nearClip);
					node.getField(decrypt("")).setFLOAT(
						farClip);
					// For example, a 40 ms frame gives 0.04 × 20 = 0.8.
					timeScale = (float)(this_time - last_time) * 20;
					if (smoothMotion)
						timeScale = 1;
					updateCamera();
					renderer.render(this_time - last_time);
					last_time = this_time;
				}
				// The post-increment makes this true exactly once, on the pass where frames was
				// 1000.
				if (frames++ == 1000) {
					System.gc();
				}
			}

			try { Thread.sleep(10); }
			catch (InterruptedException ie) {}
		}
	}

	private String readParameter(String key) {
		return getParameter(key);
	}

	/**
	 * True only when the value equals one fixed string; any other present value gives false.
	 */
	private boolean readBooleanParameter(String key, boolean defaultValue) {
		String value = getParameter(key);

		if (value == null)
			return defaultValue;
		else
			return value.equals(decrypt(""));
	}

	/**
	 * A value that Float cannot parse throws NumberFormatException out of the caller.
	 */
	private float readFloatParameter(String key, float defaultValue) {
		String value = getParameter(key);
		
		if (value == null)
			return defaultValue;
		else
			return new Float(value).floatValue();
	}

	/**
	 * The first use of a file name loads its pixels and caches them, and later uses reuse the
	 * cache. A failed load caches nothing and sets no texture, so a later call tries the load
	 * again.
	 */
	public void updateTexture(aNode texture) {
		int[] t;
		int[] pixels;
		String filename;

		filename = texture.getField(decrypt("")).getSTRING();
		if (this.textureData.get(filename) == null) {
			t = new int[2];
			pixels = loadImageData(texture.getField(decrypt("")).getSTRING(), t);
			if (pixels == null)
				return;
			this.textureData.put(filename, pixels);
			this.textureSizes.put(filename, t);
		}
		t = (int[])this.textureSizes.get(filename);
		pixels = (int[])this.textureData.get(filename);
		engine.setTextureImage(texture.ID, pixels, t[0], t[1]);
	}
	
	/**
	 * An empty file name clears the background, while a failed load leaves the current background
	 * in place.
	 */
	public void updateBackground(aNode background) {
		String filename;
		int[] t = new int[2];
		int[] data;
		
		filename = background.getField(decrypt("")).getSTRING();
		if (!filename.equals("")) {
			data = loadImageData(filename, t);
			if (data != null)
				engine.setBackgroundImage(data, t[0], t[1]);
		} else
			engine.setBackgroundImage(null, 0, 0);
	}

	private int[] loadImageData(String file, int[] t) {
		int[] data;

		try {
			// The path is resolved against sceneUrl, which downloadBytes sets, so this only works
			// after the scene download. Any exception is printed and gives null.
			data = a3dUTIL.imgLoad(new URL(sceneUrl, file),t,this);
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		
		return data;
	}
	
	/**
	 * Downloads a file relative to the code base into memory, reporting progress against the
	 * content length, and records its URL as sceneUrl. Any exception, including data shorter than
	 * two bytes, returns null.
	 */
	private byte[] downloadBytes(String file) {
		int len;
		int read_count;
		int count;
		URL baseUrl;
		InputStream is;
		ByteArrayOutputStream buffer;
		byte[] data;
		byte[] input_data;

		try {
			progress = 0;
			baseUrl = new URL(getCodeBase(),file);
			sceneUrl = baseUrl;
			len = baseUrl.openConnection().getContentLength();
			is = baseUrl.openStream();
	
			buffer = new ByteArrayOutputStream(1024);
			input_data = new byte[512];

			count = 0;
			while (true) {
				while ((read_count = is.read(input_data)) != -1) {
					buffer.write(input_data, 0, read_count);
					buffer.flush();
	
					count += read_count;
					progress = (float)count / len;
					repaint();
				}
	
				data = buffer.toByteArray();
	            is.close();
				progress = 1;
				repaint();
				// 31 and -117 are the gzip magic bytes. When they are present, the same buffer is
				// refilled through GZIPInputStream and the result is checked again; otherwise the
				// loop ends.
				if (data[0] != 31 || data[1] != -117)
					break;
				// gzip data: read it again through the decompressor
				is = new GZIPInputStream(new ByteArrayInputStream(data));
				buffer.reset();
			}
		} catch (Exception e) { data = null; }

		return data;
	}

	/**
	 * Returns the text after the last '/', or failing that after the last '\'; for example,
	 * "a/b/c.jpg" gives "c.jpg".
	 */
	private String fileName(String url) {
		int i;
		String fileName;

		i = url.lastIndexOf('/');
		if (i == -1)
			i = url.lastIndexOf('\\');
		if (i != -1)
			fileName = url.substring(i + 1);
		else
			fileName = url;

		return fileName;
	}

	/**
	 * Up gives negative forward input. In modes 1 and 3 the left and right arrows turn, and in
	 * other modes they strafe. A and Z set vertical input, and S and D strafe.
	 */
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP   : forwardInput = -moveSpeed; break;
			case KeyEvent.VK_DOWN : forwardInput = moveSpeed; break;
			case KeyEvent.VK_RIGHT:
				if ((interactionType == 1) ||
					(interactionType == 3)) {
					turnInput = -rotateSpeed;
				} else
					strafeInput = -moveSpeed;
				break;
			case KeyEvent.VK_LEFT :
				if ((interactionType == 1) ||
					(interactionType == 3)) {
					turnInput = rotateSpeed;
				} else
					strafeInput = moveSpeed;
				break;
			case KeyEvent.VK_A    : verticalInput = tiltSpeed; break;
			case KeyEvent.VK_Z    : verticalInput = -tiltSpeed; break;
			case KeyEvent.VK_S    : strafeInput = moveSpeed; break;
			case KeyEvent.VK_D    : strafeInput = -moveSpeed; break;
			default: break;
		}
	}

	/**
	 * Each release zeroes the same field its key set, following the same mode rule for the arrows.
	 */
	public void keyReleased(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP   :
			case KeyEvent.VK_DOWN : forwardInput = 0; break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_LEFT :
				if ((interactionType == 1) ||
					(interactionType == 3))
					turnInput = 0;
				else
					strafeInput = 0;
				break;
			case KeyEvent.VK_A:
			case KeyEvent.VK_Z: verticalInput = 0; break;
			case KeyEvent.VK_S: 
			case KeyEvent.VK_D: strafeInput = 0; break;
			default: break;
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
		 
	public void mouseEntered(MouseEvent e) {
	}
		 
	/**
	 * Mode 2 only. A dead zone of one fifth of each half-size sits around the centre, and outside
	 * it the input grows with the distance past the zone's edge. For example, width 400 gives
	 * centre 200 and a zone of 40; x=300 gives turn -2 × rotateSpeed × 60 / 400 = -0.3 ×
	 * rotateSpeed.
	 */
	public void mouseMoved(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		int mx = 0;
        int my = 0;       
        
        if (interactionType == 2) {
            mx = engine.getComponent().getSize().width / 2;
            my = engine.getComponent().getSize().height / 2;
			mx = x - mx;
			my = y - my;
			int mxd = engine.getComponent().getSize().width / 2 / 5;
			int myd = engine.getComponent().getSize().height / 2 / 5;
			int sx, sy;
			sx = mx > 0 ? 1 : -1;
			sy = my > 0 ? 1 : -1;
            // Both inputs are zeroed only when the pointer is inside the zone on both axes.
            if ((Math.abs(mx) < mxd) && (Math.abs(my) < myd)) {
                turnInput = verticalInput = 0;
            } else {
				turnInput = -2 * rotateSpeed *
					(mx - (sx * mxd)) / engine.getComponent().getSize().width;
				verticalInput = -2 * tiltSpeed *
					(my - (sy * myd)) / engine.getComponent().getSize().height;
            }
        }
	}
		 
	/**
	 * Measured from the press point; for example, dragging 100 pixels left on a 400-wide view
	 * gives turn 0.25 × rotateSpeed.
	 */
	public void mouseDragged(MouseEvent e) {
		int mxNew = e.getX();
		int myNew = e.getY();
		
		if ((interactionType == 1) ||
			(interactionType == 3)) {
			turnInput = rotateSpeed * (dragStartX - mxNew) /
				engine.getComponent().getSize().width;
			forwardInput = moveSpeed * (myNew - dragStartY) /
				engine.getComponent().getSize().height;
        }
	}
		 
	public void mousePressed(MouseEvent e) {
		if ((interactionType == 1) ||
			(interactionType == 3)) {
			dragStartX = e.getX();
			dragStartY = e.getY();
        }
		
		// Outside localMode, every press shows infoWindow at 100,100. In localMode it opens
		// linkUrl, in a named target when newWindow is set.
		if (!localMode) {
			infoWindow.show();
			try {
			 infoWindow.setLocation(100,100);
			} catch (Exception ef) {}
			infoWindow.toFront();
			infoWindow.requestFocus();
		} else {
			try {
			if (linkUrl != null) {
				try {
					infoWindow.dck();
					if (newWindow)
						getAppletContext().showDocument(linkUrl, getParameter(decrypt("")));
					else
						getAppletContext().showDocument(linkUrl);
				} catch (Exception ee) { }
			}
			} catch (Exception ex) {}
		}
	}
		 
	/**
	 * Stops only the turn and forward inputs that dragging set, in modes 1 and 3.
	 */
	public void mouseReleased(MouseEvent e) { 
        if ((interactionType == 1) ||
			(interactionType == 3)) {
			turnInput = forwardInput = 0;
        }
    }
		 
	public void mouseClicked(MouseEvent e) {
	}

	public void setInteraction(int type) {
		interactionType = type;
	}

	public void setInteractionParameters(
		float rotateSpeed, float tiltSpeed, float moveSpeed,
		float radius, float level, String node_name
	) {
		this.rotateSpeed = rotateSpeed;
		this.tiltSpeed = tiltSpeed;
		this.moveSpeed = moveSpeed;
		this.collisionRadius = radius;
		this.floorLevel = level;
		this.nodeName = node_name;
	}
	
	/**
	 * Called once per frame. It does nothing in mode 0 or when all four inputs are zero.
	 */
	private void updateCamera() {
		aNode       instance;
		aField      field;
		aNode       camera;
		float[]     angles;
		float       scaleFactor = 0.03f;
		aField      translation;
		float[]     translation_value;
		
		if (interactionType == 0)
			return;
		
		if ((verticalInput != 0) ||
			(turnInput != 0) ||
			(forwardInput != 0) ||
		    (strafeInput != 0)) {
			if ((interactionType == 1) ||
				(interactionType == 2)) {
				camera = renderer.getScene().getActiveCamera();
				float forwardX = 0; float forwardZ = 0;
				translation = camera.getField(decrypt(""));
				translation_value = translation.getFLOAT3();
				field = camera.getField(decrypt(""));
				angles = field.getFLOAT4();
				// Picks straight down from the camera. On a hit, the height becomes floorLevel
				// plus pickResult[2]; for example, 4 + 10 gives 14.
				if (floorLevel > 0) {
					if ((engine.pick(translation_value[0], translation_value[1],
									 translation_value[2], 0, -1, 0, pickResult,
									 null,null,null) != -1)) {
						if (pickResult[0] != floorLevel)
							translation_value[1] = floorLevel + pickResult[2];
					}
				}
				if (lastCamera != camera) {
					a3dUTIL.rotationMatrix(angles[0],angles[1],angles[2],angles[3],cameraBaseMatrix);
					lastCamera = camera;
				}
				// Yaw is applied about Y before pitch about X, both on a copy of the base
				// orientation, so the stored camera matrix is never changed.
				System.arraycopy(cameraBaseMatrix,0,cameraMatrix,0,12);
				yaw += turnInput * scaleFactor * timeScale;
				pitch += verticalInput * scaleFactor * timeScale;
				a3dUTIL.rotyMatrix(yaw,tempMatrix);
				a3dUTIL.concatenateMatrix(tempMatrix,cameraMatrix,cameraMatrix);
				if (pitch < -1.57f)
					pitch = -1.57f;
				else
					if (pitch > 1.57f)
						pitch = 1.57f;
				a3dUTIL.rotxMatrix(pitch,tempMatrix);
				a3dUTIL.concatenateMatrix(tempMatrix,cameraMatrix,cameraMatrix);

				// Elements 6 and 8 give the view direction flattened onto XZ and normalised, so
				// walking stays horizontal whatever the pitch.
				forwardX = cameraMatrix[6];
				forwardZ = cameraMatrix[8];

				float length = (float)Math.sqrt(forwardX * forwardX + forwardZ* forwardZ);
				if (length > 0) {
					length = 1 / length;
					forwardX *= length;
					forwardZ *= length;
				}

				// For example, with a forward direction of (0,1), forwardInput -1, no strafe and
				// timeScale 1, dx is 0 and dz is -1.
				float dx = forwardInput * timeScale * forwardX -
							strafeInput * timeScale * forwardZ;
				float dz = forwardInput * timeScale * forwardZ +
							strafeInput * timeScale * forwardX;
				float dLength = (float)Math.sqrt(dx * dx + dz * dz);

				if ((translation_value[0] != dx) ||
					(translation_value[2] != dz)) {
					// Picks along the move. A hit farther than collisionRadius allows a move that
					// stops collisionRadius short of it, and a nearer hit allows no move. For
					// example, hit 15, radius 10 and step 8 gives a move of 5.
					if ((engine.pick(translation_value[0], translation_value[1],
									 translation_value[2], dx, 0, dz,pickResult,
									 null,null,pickNormal) != -1)) {
						if (pickResult[0] > collisionRadius) {
							if (dLength >= pickResult[0] - collisionRadius) {
								float x = pickResult[0] - collisionRadius;
								translation_value[0] += (x * dx) / dLength;
								translation_value[2] += (x * dz) / dLength;
							} else {
								translation_value[0] += dx;
								translation_value[2] += dz;
							}
						}
					} else {
						translation_value[0] += dx;
						translation_value[2] += dz;
					}
				}
	
				float[] r_axis = angles;
				
				// Converts the rotation matrix back to axis and angle: the axis comes from the
				// antisymmetric part and the angle from atan2(s/2, (trace−1)/2), negated. The
				// array from getFLOAT4 is reused, and the axis stays unnormalised when s is 0.
				r_axis[0] = cameraMatrix[7] - cameraMatrix[5];
				r_axis[1] = cameraMatrix[2] - cameraMatrix[6];
				r_axis[2] = cameraMatrix[3] - cameraMatrix[1];
				double s = Math.sqrt(r_axis[0] * r_axis[0] + r_axis[1] * r_axis[1] + r_axis[2] * r_axis[2]);
				r_axis[3] = -(float)Math.atan2(0.5 * s,0.5 * (cameraMatrix[0] + cameraMatrix[4] + cameraMatrix[8] - 1.0));
				if (s != 0) {
					s = 1 / s;
					r_axis[0] *= s;
					r_axis[1] *= s;
					r_axis[2] *= s;
				}
				
				camera.getField(decrypt("")).setFLOAT3(
					translation_value);
				camera.getField(decrypt("")).setFLOAT4(
					r_axis);
			} else if (interactionType == 3) {
				try {
					instance = renderer.getScene().getNode(nodeName);
					field = instance.getField(decrypt(""));
					float[] r_axis = field.getFLOAT4();
					camera = renderer.getScene().getActiveCamera();
					float[] angle = camera.getField(decrypt("")).getFLOAT4();
					a3dUTIL.unitMatrix(cameraMatrix);
					a3dUTIL.rotationMatrix(r_axis[0],r_axis[1],r_axis[2],r_axis[3],tempMatrix);
					a3dUTIL.concatenateMatrix(cameraMatrix,tempMatrix,cameraMatrix);
					a3dUTIL.rotationMatrix(angle[0],angle[1],angle[2],-angle[3],tempMatrix);
					a3dUTIL.concatenateMatrix(cameraMatrix,tempMatrix,cameraMatrix);
					a3dUTIL.rotxMatrix(forwardInput * timeScale * scaleFactor,tempMatrix);
					a3dUTIL.concatenateMatrix(cameraMatrix,tempMatrix,cameraMatrix);
					a3dUTIL.rotyMatrix(-turnInput * timeScale * scaleFactor,tempMatrix);
					a3dUTIL.concatenateMatrix(cameraMatrix,tempMatrix,cameraMatrix);
					a3dUTIL.rotationMatrix(angle[0],angle[1],angle[2],angle[3],tempMatrix);
					a3dUTIL.concatenateMatrix(cameraMatrix,tempMatrix,cameraMatrix);
					
					r_axis[0] = cameraMatrix[7] - cameraMatrix[5];
					r_axis[1] = cameraMatrix[2] - cameraMatrix[6];
					r_axis[2] = cameraMatrix[3] - cameraMatrix[1];
					double s = Math.sqrt(r_axis[0] * r_axis[0] + r_axis[1] * r_axis[1] + r_axis[2] * r_axis[2]);
					r_axis[3] = -(float)Math.atan2(
						0.5 * s,0.5 *
						(cameraMatrix[0] + cameraMatrix[4] + cameraMatrix[8] - 1.0));
					if (s != 0) {
						s = 1 / s;
						r_axis[0] *= s;
						r_axis[1] *= s;
						r_axis[2] *= s;
					}
					field.setFLOAT4(r_axis);
	
					translation = renderer.getScene().getNode(nodeName).
													   getField(decrypt(""));
					translation_value = translation.getFLOAT3();
					translation_value[0] += verticalInput * timeScale * scaleFactor;
					translation_value[1] += verticalInput * timeScale * scaleFactor;
					translation_value[2] += verticalInput * timeScale * scaleFactor;
					translation.setFLOAT3(translation_value);
				} catch (Exception e) { }
			}
		}
	}
	
	/**
	 * Codes follow the keys: 0 forward, 1 back, 2 and 3 like the left and right arrows, 4 and 5
	 * vertical, 6 and 7 strafe. -1 zeroes all four inputs.
	 */
	public void move(int direction) {
        switch (direction) {
            case -1:
                turnInput = forwardInput = verticalInput = strafeInput = 0;
                break;
            case 2:
                if ((interactionType == 1) ||
					(interactionType == 3)) {
					turnInput = rotateSpeed;
                } else
                    strafeInput = moveSpeed;
                break;
            case 3:
                if ((interactionType == 1) ||
					(interactionType == 3)) {
					turnInput = -rotateSpeed;
                } else
                    strafeInput = -moveSpeed;
                break;
            case 0:
                forwardInput = -moveSpeed;
                break;
            case 1:
                forwardInput = moveSpeed;
                break;
            case 7:
                strafeInput = -moveSpeed;
                break;
            case 6:
                strafeInput = moveSpeed;
                break;
            case 4:
                verticalInput = tiltSpeed;
                break;
            case 5:
                verticalInput = -tiltSpeed;
                break;
            default: break;
        }
	}
	
	/**
	 * -1 selects the next camera and -2 the previous one, and other values are ignored.
	 */
	public void camera(int direction) {
		if (scene != null) {
			if (direction == -1)
				scene.nextCamera();
			else if (direction == -2)
				scene.prevCamera();
		}
	}
	
	/**
	 * Hides infoWindow, frees the scene and empties the texture caches.
	 */
	public void destroy() {
		if (infoWindow != null) { infoWindow.setVisible(false); }
		infoWindow = null;

		if (scene != null)
			scene.freeScene();
		engine.clearScene();

		textureData.clear();
		textureSizes.clear();

		System.gc();
	}
	
	  /**
	   * XOR is its own inverse, so applying this twice returns the input, and an empty string
	   * comes back empty.
	   */
	  private static String decrypt( String inj )
		{ 
			char[] e = inj.toCharArray(); 
			for ( int i = 0, k = e.length; i < k; i++) 
			{
				// XOR with a repeating five-value sequence
				int key;
				switch (i % 5) {
					case 0: key = 112; break;
					case 1: key = 79; break;
					case 2: key = 118; break;
					case 3: key = 27; break;
					default: key = 95; break;
				}
				e[i] = (char)(e[i] ^ key); 
			}
			return new String(e);
		}
}
