/*
 * Abstract base for scene nodes. It holds a table of named fields, which each aField constructor
 * fills in, and empty lifecycle hooks for subclasses to override. getField looks fields up by name
 * and throws aException for unknown names. ensureInitialized runs onInitialize at most once.
 */
package a3dPLAYER;

import java.util.Hashtable;

public abstract class aNode
   {
	protected String name;
	protected String type;
	/**
	 * Keyed by field name and filled by aField.init, not by aNode itself.
	 */
	protected Hashtable fields;
	protected boolean initialized = false;
	protected boolean needsUpdate = false;
	public int ID = -1;
	protected aRender renderer;
	protected aScene scene;

	protected void onInitialize()
	   {
	}

	aNode(String type)
	   {
		this.name = "";
		this.type = type;
		this.fields = new Hashtable();
	}

	protected void onUpdate()
	   {
	}

	protected void onDestroy()
	   {
	}

	/**
	 * An unknown name throws aException, which also prints the message. createNode catches it per
	 * field.
	 */
	public aField getField(String name)
	  throws aException
	   {
		Object tmp = fields.get(name);
		if ( tmp == null )
			throw new aException(deman("") + name + deman("") + this.name +
								 deman(""));
		return (aField) tmp;
	}

	public String getName()
	   {
		return this.name;
	}

	public String getType()
	   {
		return this.type;
	}

	/**
	 * Called by aField for each change to a non-OUT field while routing is on.
	 */
	protected void onFieldChanged(aField field)
	   {
	}

	void ensureInitialized()
	   {
		if ( this.initialized ) return;
		// The flag is set before the hook runs, so a call back into this method from onInitialize
		// returns at once.
		this.initialized = true;
		onInitialize();
	}

	// XOR-decodes an embedded string
	private static String deman(String data)
	   {
		char ca[] = data.toCharArray();
		int max = ca.length;
		for ( int i = 0; i < max; i++ )
			{
				int k;
				switch (i % 5)
					{
					case 0 :
						k = 6;
						break;
					case 1 :
						k = 123;
						break;
					case 2 :
						k = 82;
						break;
					case 3 :
						k = 119;
						break;
					default :
						k = 125;
						break;
				}
				int j = i;
				ca[j] = (char) (ca[j] ^ k);
		}
		return new String(ca);
	}
}
