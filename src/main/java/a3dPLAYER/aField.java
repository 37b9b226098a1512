/*
 * Holds one typed value owned by an aNode. The value is kept in whichever array matches the type
 * code, and scalar types use element 0. Each setter checks the type, stores the value and calls
 * notifyLinks. notifyLinks tells the owner, then pushes the value into every linked field through
 * copyValues, which notifies onward, so a change spreads along chains of links. The static routing
 * flag switches all of this off at once.
 */
package a3dPLAYER;

public class aField
   {
	/**
	 * Shared by all fields. While it is false, setters store values without calling owners or
	 * links.
	 */
	public static boolean routing = true;
	protected String name;
	protected int type;
	protected int access;
	protected aNode owner;

	/**
	 * init assigns only the array for the field's type; the others stay null.
	 */
	boolean[] bools;
	int[] ints;
	float[] floats;
	double[] doubles;
	String[] strings;
	aNode[] nodes;

	/**
	 * Only the first linkCount entries are used. The array grows one slot at a time.
	 */
	protected aField[] links = new aField[0];
	protected int linkCount = 0;

	/**
	 * Type codes. FLOAT, AFLOAT, FLOAT3 and FLOAT4 all share the floats array.
	 */
	public static final int BOOL = 0;
	public static final int INT = 2;
	public static final int AINT = 3;
	public static final int FLOAT = 4;
	public static final int AFLOAT = 5;
	public static final int DOUBLE = 6;
	public static final int STRING = 8;
	public static final int NODE = 10;
	public static final int ANODE = 11;
	public static final int FLOAT3 = 12;
	public static final int FLOAT4 = 13;

	public static final int EXPOSED = 0;

	/**
	 * A field with OUT access does not call its owner's onFieldChanged, although it still feeds
	 * its links.
	 */
	public static final int IN = 1;
	public static final int OUT = 2;

	public int[] getAINT()
	   {
		if ( this.type != AINT )
			throw new aException(deman("") + name);
		return this.ints;
	}

	public void setFLOAT3(float values[])
	   {
		if ( this.type != FLOAT3 )
			throw new aException(deman("") + name);
		this.floats = values;
		notifyLinks(this.floats);
	}

	/**
	 * Copies as many elements as the destination array already holds. A source shorter than that
	 * throws, and a longer one is cut off: a FLOAT3 fed from a 5-element AFLOAT takes the first 3.
	 * A null argument skips the copy but still notifies.
	 */
	protected void copyValues(Object array)
	   {
		Object dest = null;
		int len = 0;
		switch (this.type)
			{
			case BOOL :
				dest = this.bools;
				len = this.bools.length;
				break;
			case INT :
			case AINT :
				dest = this.ints;
				len = this.ints.length;
				break;
			case FLOAT :
			case AFLOAT :
			case FLOAT3 :
			case FLOAT4 :
				dest = this.floats;
				len = this.floats.length;
				break;
			case DOUBLE :
				dest = this.doubles;
				len = this.doubles.length;
				break;
			case STRING :
				dest = this.strings;
				len = this.strings.length;
				break;
			case NODE :
			case ANODE :
				dest = this.nodes;
				len = this.nodes.length;
				break;
		}
		if ( array != null )
			System.arraycopy(array, 0, dest, 0, len);
		notifyLinks(dest);
	}

	public void setINT(int value)
	   {
		if ( this.type != INT )
			throw new aException(deman("") + this.name);
		// Writes into the array given at construction, so whoever supplied it sees the change.
		this.ints[0] = value;
		notifyLinks(this.ints);
	}

	public int getINT()
	   {
		if ( this.type != INT )
			throw new aException(deman("") + this.name);
		return this.ints[0];
	}

	public float[] getFLOAT3()
	   {
		if ( this.type != FLOAT3 )
			throw new aException(deman("") + this.name);
		return this.floats;
	}

	public void setSTRING(String value)
	   {
		if ( type != STRING )
			throw new aException(deman("") + name);
		this.strings[0] = value;
		notifyLinks(this.strings);
	}

	public String getSTRING()
	   {
		if ( type != STRING )
			throw new aException(deman("") + name);
		return this.strings[0];
	}

	public void setDOUBLE(double value)
	   {
		if ( type != DOUBLE )
			throw new aException(deman("") + name);
		this.doubles[0] = value;
		notifyLinks(this.doubles);
	}

	public double getDOUBLE()
	   {
		if ( type != DOUBLE )
			throw new aException(deman("") + name);
		return this.doubles[0];
	}

	/**
	 * init adds the field to the owner's table under its name, so the owner and its table must
	 * already exist. A second field with the same name replaces the first.
	 */
	aField(aNode owner, String name, int type, Object initValue)
	   {
		init(owner, name, type, EXPOSED, initValue);
	}

	aField(aNode owner, String name, int type, int access, Object initValue)
	   {
		init(owner, name, type, access, initValue);
	}

	/**
	 * A destination that is already linked, compared by identity, is ignored.
	 */
	public void addLink(aField dest)
	   {
		int i = linkCount;
		while (--i >= 0)
			if ( links[i] == dest )
				return;
		if ( linkCount == links.length )
			{
				aField[] tmp = new aField[linkCount + 1];
				System.arraycopy(links, 0, tmp, 0, linkCount);
				links = tmp;
			}
		links[linkCount++] = dest;
	}

	public void setNODE(aNode node)
	   {
		if ( type != NODE )
			throw new aException(deman("") + name);
		this.nodes[0] = node;
		notifyLinks(this.nodes);
	}

	public void setFLOAT4(float values[])
	   {
		if ( this.type != FLOAT4 )
			throw new aException(deman("") + this.name);
		this.floats = values;
		notifyLinks(this.floats);
	}

	public float[] getFLOAT4()
	   {
		if ( this.type != FLOAT4 )
			throw new aException(deman("") + this.name);
		return this.floats;
	}

	public void setAFLOAT(float values[])
	   {
		if ( this.type != AFLOAT )
			throw new aException(deman("") + name);
		this.floats = values;
		notifyLinks(this.floats);
	}

	private void init(aNode owner, String name, int type, int access, Object initval)
	   {
		this.owner = owner;
		this.owner.fields.put(name, this);
		this.name = name;
		this.type = type;
		this.access = access;
		switch (type)
			{
			case BOOL :
				bools = (boolean[]) initval;
				break;
			case AINT :
			case INT :
				ints = (int[]) initval;
				break;
			case AFLOAT :
			case FLOAT3 :
			case FLOAT4 :
			case FLOAT :
				floats = (float[]) initval;
				break;
			case DOUBLE :
				doubles = (double[]) initval;
				break;
			case STRING :
				strings = (String[]) initval;
				break;
			case ANODE :
			case NODE :
				nodes = (aNode[]) initval;
				break;
		}
	}

	/**
	 * Accepts all three float-array types, which lets readField fill FLOAT3 and FLOAT4 in place.
	 */
	public float[] getAFLOAT()
	   {
		if ( this.type != FLOAT3 && this.type != FLOAT4 && this.type != AFLOAT )
			throw new aException(deman("") + name);
		return this.floats;
	}

	public aNode getNODE()
	   {
		if ( type != NODE )
			throw new aException(deman("") + name);
		return this.nodes[0];
	}

	/**
	 * The owner hears of the change before the linked fields are updated.
	 */
	private void notifyLinks(Object array)
	   {
		if ( !routing )
			return;
		if ( access != OUT )
			owner.onFieldChanged(this);
		if ( linkCount == 0 )
			return;
		for ( int i = 0; i < linkCount; i++ )
			links[i].copyValues(array);
	}

	public void setBOOL(boolean value)
	   {
		if ( type != BOOL )
			throw new aException(deman("") + name);
		this.bools[0] = value;
		notifyLinks(this.bools);
	}

	public boolean getBOOL()
	   {
		if ( type != BOOL )
			throw new aException(deman("") + name);
		return this.bools[0];
	}

	public void setFLOAT(float value)
	   {
		if ( type != FLOAT )
			throw new aException(deman("") + name);
		this.floats[0] = value;
		notifyLinks(this.floats);
	}

	public float getFLOAT()
	   {
		if ( type != FLOAT )
			throw new aException(deman("") + name);
		return this.floats[0];
	}

	public int getType()
	   {
		return this.type;
	}

	/**
	 * Stores the caller's array itself.
	 */
	public void setANODE(aNode nodes[])
	   {
		if ( this.type != ANODE )
			throw new aException(deman("") + this.name);
		this.nodes = nodes;
		notifyLinks(this.nodes);
	}

	public aNode[] getANODE()
	   {
		if ( this.type != ANODE )
			throw new aException(deman("") + this.name);
		return this.nodes;
	}

	public void removeLink(aField dest)
	   {
		int count = this.linkCount;
		int i = this.linkCount;
		while (--i >= 0)
			if ( this.links[i] == dest )
			   {
				count--;
				if ( i != this.linkCount - 1 )
					System.arraycopy(this.links, i + 1, this.links, i, this.linkCount - i - 1);
		}
		this.linkCount = count;
	}

	public void setAINT(int data[])
	   {
		if ( this.type != AINT )
			throw new aException(deman("") + this.name);
		this.ints = data;
		notifyLinks(this.ints);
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
						k = 102;
						break;
					case 1 :
						k = 76;
						break;
					case 2 :
						k = 66;
						break;
					case 3 :
						k = 68;
						break;
					default :
						k = 102;
						break;
				}
				int j = i;
				ca[j] = (char) (ca[j] ^ k);
		}
		return new String(ca);
	}
}
