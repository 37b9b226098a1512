/*
 * Builds an aScene from a bracketed text scene description, using the aRender passed to the
 * constructor to create the scene and its nodes. parse rewrites commas to dots and sets up a
 * StreamTokenizer. It then hands the token stream to readFields, readNode, createNode and
 * readField, which call one another to handle nested nodes. Every read goes through nextToken,
 * which keeps the current and the previous token in shared fields so that pushBack can step back
 * one token. Created nodes are stored by instance name so that later references and links can find
 * them; a link can therefore only name nodes that were already defined.
 */
package a3dPLAYER;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Hashtable;
import java.util.Vector;

public class a3xReader
   {
	/**
	 * Replaced on each parse call; createNode reads its line number for messages.
	 */
	private StreamTokenizer tokenizer;
	/**
	 * Maps instance name to node and is rebuilt per parse. Nodes given no quoted name all share
	 * one key, so each replaces the last.
	 */
	private Hashtable nodes;
	/**
	 * The token before the current one. pushBack and a pushed-back nextToken swap these three
	 * fields with ttype, nval and sval.
	 */
	private int prevType;
	private double prevNum;
	private String prevStr;
	/**
	 * Set by pushBack so that the next nextToken call restores the swapped token instead of
	 * reading a new one.
	 */
	private boolean pushedBack;
	/**
	 * Current token, copied from the tokenizer. The reading methods use these copies so that
	 * pushBack can replace them.
	 */
	private int ttype;
	private double nval;
	private String sval;

	private aRender render;
	private aScene scene;

	/**
	 * Modifies data in place. Returns null when the first token is not the expected header word,
	 * or when any exception escapes the reading methods. The stack trace is printed in that case.
	 */
	public aScene parse(byte data[])
	   {
		// commas are accepted as decimal separators
		for ( int i = data.length; --i >= 0; )
			if ( data[i] == ',' ) data[i] = '.';
		// Clears any pushBack left over from an earlier parse, so an old token is not replayed.
		pushedBack = false;
		scene = render.createScene();
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		BufferedReader in = new BufferedReader(new InputStreamReader(bais));
		tokenizer = new StreamTokenizer(in);
		tokenizer.slashStarComments(true);
		tokenizer.slashSlashComments(true);
		// Brackets and braces become ordinary characters, so they arrive with their own character
		// code as ttype. The wordChars calls let `_`, `!`, the range `#` to `+`, and `-` appear
		// inside words.
		tokenizer.ordinaryChar('[');
		tokenizer.ordinaryChar(']');
		tokenizer.ordinaryChar('{');
		tokenizer.ordinaryChar('}');
		tokenizer.wordChars('_', '_');
		tokenizer.wordChars('!', '!');
		tokenizer.wordChars('#', '+');
		tokenizer.wordChars('-', '-');
		// A fresh table, so names from an earlier parse do not resolve.
		nodes = new Hashtable();
		try
		   {
			nextToken();
			if ( ( tokenizer.ttype == StreamTokenizer.TT_WORD && tokenizer.sval.equals(deman("")) ) )
				{
					aNode root = scene.createNode(deman(""), deman(""));
					// Passing true makes readFields keep reading child nodes into the root's list
					// until a `]` or the end of input, even without an opening `[`.
					readFields(true, root.getField(deman("")));
					scene.setRoot(root);
					// Runs only after the whole tree and every link are in place.
					scene.initializeScene();
					return scene;
				}
			else
				System.out.println(deman(""));
			return null;
		}
		catch (Exception ex)
		   {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the new ttype, or 0 if the tokenizer throws. In that case the token fields are left
	 * unchanged.
	 */
	private int nextToken()
	   {
		if ( pushedBack )
			{
				pushedBack = false;
				int tmpi = ttype;
				ttype = prevType;
				prevType = tmpi;

				double tmpd = nval;
				nval = prevNum;
				prevNum = tmpd;

				String tmps = sval;
				sval = prevStr;
				prevStr = tmps;
	}
		else
			try
			   {
				tokenizer.nextToken();
				prevType = ttype;
				prevNum = nval;
				prevStr = sval;

				ttype = tokenizer.ttype;
				nval = tokenizer.nval;
				sval = tokenizer.sval;
			}
			catch (Exception io)
			   {
				return 0;
			}
		// a number may be followed by a word that scales it by a power of ten
		if ( ttype == StreamTokenizer.TT_NUMBER )
			{
				// The number is now in the prev slot and the following token is current.
				try
					{
						tokenizer.nextToken();
						prevType = ttype;
						prevNum = nval;
						prevStr = sval;

						ttype = tokenizer.ttype;
						nval = tokenizer.nval;
						sval = tokenizer.sval;
					}
				catch (Exception io)
					{
						return 0;
					}
				// If the following word parses as an exponent, the number is scaled and the word
				// is consumed. For example, 2 followed by an exponent of 3 becomes 2000 in the
				// multiplying branch, or 0.002 in the dividing branch.
				if ( ttype == StreamTokenizer.TT_WORD && sval != null )
					{
						String wrd = sval.toLowerCase();
						if ( wrd.startsWith("") )
							{
							wrd = wrd.substring(1);
							try
							   {
								boolean neg = true;
								if ( wrd.startsWith("") )
									wrd = wrd.substring(1);
								else if ( wrd.startsWith("") )
								   {
									neg = false;
									wrd = wrd.substring(1);
								}
								// A word that is not an integer throws here. The catch then falls
								// through to pushBack, so the word is delivered by the next call.
								int exp = Integer.valueOf(wrd).intValue();
								// Brings the number back from the prev slot so the scaled value
								// becomes the current token.
								ttype = prevType;
								nval = prevNum;
								sval = prevStr;
								if ( neg )
									nval *= Math.pow(10.0, exp);
								else
									nval /= Math.pow(10.0, exp);
								return ttype;
							}
							catch (Exception ex)
							   {
							}
					}
				}
				// Makes the number current again and leaves the word to be returned by the next
				// call.
				pushBack();
		}
		return ttype;
	}

	public a3xReader(aRender render)
	   {
		this.render = render;
	}

	/**
	 * Keeps only one token of history. Two calls in a row swap back and forth instead of stepping
	 * back twice.
	 */
	private int pushBack()
	   {
		this.pushedBack = true;
		int tmpi = this.ttype;
		this.ttype = this.prevType;
		this.prevType = tmpi;

		double tmpd = this.nval;
		this.nval = this.prevNum;
		this.prevNum = tmpd;

		String tmps = this.sval;
		this.sval = this.prevStr;
		this.prevStr = tmps;
		return this.ttype;
	}

	/**
	 * Without a leading `[`, returns the first token alone, for example `5` gives [5.0]. After
	 * `[`, collects values up to `]` or the end of input. Numbers become Double, quoted strings
	 * become String, and any other token is skipped.
	 */
	private Vector readList()
	  throws IOException
	   {
		Vector result = new Vector();
		boolean bracket = false;
		while (true)
			{
				nextToken();
				if ( ttype == ']' || ttype == StreamTokenizer.TT_EOF )
					return result;
				else if ( ttype == '[' )
					bracket = true;
				else if ( ttype == StreamTokenizer.TT_NUMBER )
					result.addElement(new Double(nval));
				else if ( ttype == '"' )
					result.addElement(sval);
				if ( !bracket ) return result;
		}
	}

	/**
	 * The token read decides the field's value. INT truncates by casting, so 2.9 gives 2. BOOL
	 * compares the word ignoring case, and a non-word token leaves sval null.
	 */
	private void readField(aField field)
	  throws IOException
	   {
		float parms[];
		switch (field.getType())
			{
			case aField.BOOL : {
				nextToken();
				field.setBOOL(sval.equalsIgnoreCase(deman("")));
				break;
			}
			case aField.INT : {
				nextToken();
				field.setINT((int) nval);
				break;
			}
			case aField.FLOAT : {
				nextToken();
				field.setFLOAT((float) nval);
				break;
			}
			case aField.DOUBLE : {
				nextToken();
				field.setDOUBLE(nval);
				break;
			}
			case aField.STRING : {
				nextToken();
				field.setSTRING(sval);
				break;
			}
			case aField.AFLOAT : {
				field.setAFLOAT(readFloatArray());
				break;
			}
			case aField.AINT : {
				field.setAINT(readIntArray());
				break;
			}
			case aField.FLOAT3 :
				 {
				// Writes into the field's existing float array, which must already hold at least 3
				// elements. Exactly three tokens are read here.
				parms = field.getAFLOAT();
				for ( int p = 0; ; p++ )
					{
					nextToken();
					parms[p] = (float) nval;
					if ( p >= 2 ) break;
				}
				field.setFLOAT3(parms);
				break;
			}
			case aField.FLOAT4 :
				 {
				// As above, but with four tokens and an array of at least 4 elements.
				parms = field.getAFLOAT();
				for ( int p = 0; ; p++ )
					{
					nextToken();
					parms[p] = (float) nval;
					if ( p >= 3 ) break;
				}
				field.setFLOAT4(parms);
				break;
			}
			case aField.NODE : {
				// Moves onto the node's type word, which readNode expects to be current.
				nextToken();
				field.setNODE(readNode());
				break;
			}
			case aField.ANODE : {
				// Passing false reads a single node, unless the next token opens a `[` list.
				readFields(false, field);
				break;
			}
		}
	}

	/**
	 * Each word token starts a node, which is appended to the field. Null results, from an unknown
	 * type, a missing reference or a link statement, are dropped. A `]` or the end of input stops
	 * the loop.
	 */
	private void readFields(boolean bracket, aField field)
	  throws IOException
	   {
		do
			{
				nextToken();
				if ( ttype == '[' ) bracket = true;
				if ( ttype == ']' ) bracket = false;
				if ( ttype == StreamTokenizer.TT_EOF ) bracket = false;
				if ( ttype == StreamTokenizer.TT_WORD )
					{
						aNode tmp = readNode();
						if ( tmp != null )
							addNode(field, tmp);
					}
			}
		while ( bracket );
	}

	/**
	 * A quoted string in the list makes the Double cast throw ClassCastException.
	 */
	private int[] readIntArray()
	  throws IOException
	   {
		Vector tmp = readList();
		int[] data = new int[tmp.size()];
		for ( int i = 0; i < data.length; i++ )
			data[i] = ((Double) tmp.elementAt(i)).intValue();
		return data;
	}

	/**
	 * Builds a new array one element longer, so setANODE receives a new array and notifies the
	 * field's links.
	 */
	private void addNode(aField field, aNode value)
	   {
		int len = 0;
		aNode oldNodes[] = field.getANODE();
		if ( oldNodes != null )
			len = oldNodes.length;
		aNode newNodes[] = new aNode[len + 1];
		if ( len > 0 )
			System.arraycopy(oldNodes, 0, newNodes, 0, len);
		newNodes[len] = value;
		field.setANODE(newNodes);
	}

	private float[] readFloatArray()
	  throws IOException
	   {
		Vector tmp = readList();
		float[] data = new float[tmp.size()];
		for ( int i = 0; i < data.length; i++ )
			data[i] = ((Double) tmp.elementAt(i)).floatValue();
		return data;
	}

	/**
	 * Expects the current token to be a node type word. It handles three cases: a reference to an
	 * already named node, a link statement, or a new node with an optional quoted instance name.
	 */
	private aNode readNode()
	  throws IOException
	   {
		String nodename = this.sval;
		String instname = "";
		if ( nodename.equals(deman("")) )
			{
				nextToken();
				nodename = this.sval;
				instname = nodename;
				aNode result = (aNode) nodes.get(instname);
				// An unknown name is reported and yields null, which readFields skips.
				if ( result == null )
					System.out.println(deman("") + instname + deman(""));
				return result;
			}
		else if ( nodename.equals(deman("")) )
			{
				readLink();
				return null;
			}
		else
			{
				nextToken();
				if ( ttype == '"' )
					instname = this.sval;
				else
					pushBack();
				return createNode(nodename, instname);
		}
	}

	/**
	 * A type the scene does not know is reported, and its brace-balanced body is skipped. If the
	 * next token is not `{`, only that one token is consumed.
	 */
	private aNode createNode(String type, String name)
	  throws IOException
	   {
		aNode node = scene.createNode(type, name);
		if ( node == null )
			{
				System.out.println(deman("") + type +
								   deman("") + tokenizer.lineno());
				// skip the body of the unknown node
				int level = 0;
				do
					{
					nextToken();
					if ( ttype == '{' )
						level++;
					else if ( ttype == '}' )
						level--;
				}
				while ( level != 0 && ttype != StreamTokenizer.TT_EOF );
				return null;
			}
		// The node is registered before its body is read, so a reference inside its own body finds
		// it.
		nodes.put(name, node);
		int level = 0;
		// Each word at any brace level is read as a field name. Nested node values consume their
		// own braces inside readField, so the level tracks only this node's braces.
		do
			{
				nextToken();
				if ( ttype == '{' )
					level++;
				else if ( ttype == '}' )
					level--;
				else if ( ttype == StreamTokenizer.TT_WORD )
					{
						String fieldname = this.sval;
						if ( fieldname.equals(deman("")) )
							{
								readLink();
							}
						else
							{
								try
								   {
									readField(node.getField(fieldname));
								}
								catch (Exception e)
								   {
									// A bad field is reported with its line number, and parsing of
									// the remaining fields continues.
									e.printStackTrace();
									System.out.println(deman("") + fieldname + deman("") +
													   tokenizer.lineno());
								}
						}
					}
			}
		while ( level > 0 && ttype != StreamTokenizer.TT_EOF );
		return node;
	}

	/**
	 * Reads two words of the form node, separator, field, and links the source field to the
	 * destination field. An undefined node name raises a NullPointerException that ends the whole
	 * parse.
	 */
	private void readLink()
	   {
		nextToken();
		String fromfield = this.sval;
		nextToken();
		String tofield = this.sval;
		String fromname = fromfield.substring(0, fromfield.indexOf(""));
		fromfield = fromfield.substring(fromfield.indexOf("") + 1);
		String toname = tofield.substring(0, tofield.indexOf(""));
		tofield = tofield.substring(tofield.indexOf("") + 1);
		aNode node = (aNode) nodes.get(fromname);
		aField field = node.getField(fromfield);
		node = (aNode) nodes.get(toname);
		field.addLink(node.getField(tofield));
	}

	// XOR-decodes an embedded string
	private static String deman(String data)
	   {
		// Key values repeat every five characters. Because XOR is its own inverse, applying the
		// method twice returns the input.
		char ca[] = data.toCharArray();
		int max = ca.length;
		for ( int i = 0; i < max; i++ )
			{
				int k;
				switch (i % 5)
					{
					case 0 :
						k = 88;
						break;
					case 1 :
						k = 16;
						break;
					case 2 :
						k = 22;
						break;
					case 3 :
						k = 8;
						break;
					default :
						k = 97;
						break;
				}
				int j = i;
				ca[j] = (char) (ca[j] ^ k);
		}
		return new String(ca);
	}
}
