/*
 * Loads a packed scene file in four stages that must be called in order. loadA3D reads a header
 * listing named resources and their sizes. Repeated loadBytes calls pull the first resource into
 * memory in chunks and report progress. parseScene decodes those bytes as a node stream,
 * gunzipping them first if needed, and builds an aScene. run then reads each remaining resource
 * from the same stream as an image and hands it to the texture or background nodes whose string
 * field names it. All stages share the stream, the node name table and the scene.
 */
package a3dPLAYER;

import a3dAPI.a3dUTIL;

import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

//------------------------------------------------------------------------------
// a3dReader
//
//
// Loads a3d scenes from either an InputStream or a byte array.
//
//
//------------------------------------------------------------------------------


public class a3dReader implements Runnable
{
	//------------------------------------------------------------------------------
	// Constructor
	//
	//
	//------------------------------------------------------------------------------

	public a3dReader( aRender r )
	{
		renderer = r;
	}


	//------------------------------------------------------------------------------
	// Instance
	//
	//
	//------------------------------------------------------------------------------

	private	aRender 			renderer;
	/**
	 * bodyStream keeps the container stream from loadA3D, because parse later replaces input with
	 * a stream over the in-memory scene bytes.
	 */
	private DataInputStream		input, bodyStream; 	// top-level stream of the file
	private Hashtable 			nodesByName; 		// dictionary for node lookup
	private aScene 				scene;


	public aScene parse( byte[] data )
		throws IOException
	{
		scene = renderer.createScene();
		// The two bytes 31 and -117 are the standard gzip signature, so compressed scene data is
		// detected by content rather than by a flag.
		if( data[ 0 ] == 31 && data[ 1 ] == -117 ) // this is MAGIC number of GZip data
			input = new DataInputStream( new GZIPInputStream( new ByteArrayInputStream( data ) ) );
		else
			input = new DataInputStream( new ByteArrayInputStream( data ) );

		nodesByName = new Hashtable();

		try{

			// header check
			byte[] d = new byte[ 4 ];
			// readFully throws EOFException if fewer than four bytes exist, which the catch below
			// turns into a null result.
			input.readFully( d );

			String s = new String( d );
			if ( !s.equals( decodeString( "" ) ) )
			{
				System.out.println( decodeString( "" ) );
				return null;
			}

			// The root node is created before any data is read, and the top-level node list is
			// appended to one of its node-array fields. The cast fails with an exception, and
			// parse returns null, unless createNode yields a Transform.
			aNode n = (Transform) scene.createNode( decodeString( "" ), decodeString( "" ) );

			readNodeArray( n.getField( decodeString( "" ) ) );
			// Whatever follows the top-level node list is read only as link records, until the
			// stream ends.
			readNodes();

			scene.setRoot( n );
			// Initialization runs only after links are attached and the root is set, so nodes see
			// their final field values.
			scene.initializeScene();
			return scene;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			return null;
		}
	}



	//------------------------------------------------------------------------------
	// Data
	//
	//
	//------------------------------------------------------------------------------

	protected int[][] arrayLayouts = new int[][] {
		new int[] { 0, 0 },
		new int[] { 1, 1 },
		new int[] { 1, 2 },
		new int[] { 2, 1 },
		new int[] { 2, 2 },
		new int[] { 3, 1 },
		new int[] { 3, 2 },
	};

	/**
	 * Indexed by the signed type byte that precedes each node reference; see readNodeTypeName.
	 */
	protected static String[] nodeTypeNames = {
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
		decodeString( "" ),
	};

	/**
	 * Indexed by the field byte in readNode; the byte -1 instead means the field name follows as a
	 * string.
	 */
	protected static String[] fieldNames = new String[] {
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
		decodeString( "" ), decodeString( "" ), decodeString( "" ), decodeString( "" ),
	};


	//------------------------------------------------------------------------------
	// readField
	//
	//
	//------------------------------------------------------------------------------

	private void readField( aField a )
		throws IOException
	{
		// The field's own type decides how many bytes are consumed. Types 1, 7 and 9 consume
		// nothing, so data of those types cannot be skipped over.
		int type = a.getType();
		switch( type )
		{
		case aField.BOOL:
			a.setBOOL( input.readByte() != 0 );
			break;

		case 1: // BOOL_ARRAY
			break;

		case aField.INT:
			a.setINT( input.readInt() );
			break;

		case aField.AINT:
			a.setAINT( readIntArray() );
			break;

		case aField.FLOAT:
			a.setFLOAT( input.readFloat() );
			break;

		case aField.AFLOAT:
			a.setAFLOAT( readFloatArray() );
			break;

		case aField.DOUBLE:
			a.setDOUBLE( input.readDouble() );
			break;

		case 7: // DOUBLE_ARRAY
			break;

		case aField.STRING:
			a.setSTRING( readString() );
			break;

		case 9: // STRING ARRAY
			break;

		case aField.NODE:
			a.setNODE( readNodeRef() );
			break;

		case aField.ANODE:
			readNodeArray( a );
			break;

		case aField.FLOAT3:
			{
				// Reuses the array the field already returns from getAFLOAT, so that array must
				// hold at least three elements or this throws.
				float[] r = a.getAFLOAT();
				for( int i=0; i<3; ++i )
					r[ i ] = input.readFloat();
				a.setFLOAT3( r );
			}
			break;

		case aField.FLOAT4:
			{
				float[] r = a.getAFLOAT();
				for( int i=0; i<4; ++i )
					r[ i ] = input.readFloat();
				a.setFLOAT4( r );
			}
		}
	}


	//------------------------------------------------------------------------------
	// readNodeArray
	//
	// Reads a count followed by that many node references, appending each
	// non-null one to the field.
	//
	//------------------------------------------------------------------------------

	private void readNodeArray( aField a )
		throws IOException
	{
		// The count is a signed int; zero or a negative value reads no references.
		int n = input.readInt();
		for( int i=0; i<n; ++i )
		{
			aNode m = readNodeRef();
			// Link records inside the list yield null and are dropped, so the field grows only by
			// real nodes.
			if( m != null )
				addNode( a, m );
		}
	}


	//------------------------------------------------------------------------------
	// readIntArray
	//
	// The element count is stored in the least significant 24 bits of the first
	// INT.  The high bits of this word select the encoding: 0 = ints, 1 = unsigned
	// bytes, 2 = unsigned shorts (the all-ones value maps to -1).
	//
	//------------------------------------------------------------------------------

	private int[] readIntArray()
		throws IOException
	{
		int n = input.readInt();
		// Example: header 0x01000003 gives length 3 and encoding 1, so three unsigned bytes
		// follow, and a byte of 0xff is stored as -1.
		int[] ab = new int[ (n & 0xffffff) ];
		// For an encoding other than 0, 1 or 2, no elements are read and the array stays all
		// zeros.
		switch( n >>> 24 )
		{
		case 1:
			for( int i=0; i<ab.length; ++i )
			{
				int j = input.readUnsignedByte();
				ab[ i ] = ( j == 0xff ) ? -1 : j;
			}
			break;

		case 2:
			for( int i=0; i<ab.length; ++i )
			{
				int j = input.readUnsignedShort();
				ab[ i ] = ( j == 0xffff ) ? -1 : j;
			}
			break;

		case 0:
			for( int i=0; i<ab.length; ++i )
				ab[ i ] = input.readInt();
			break;
		}

		return ab;
	}


	//------------------------------------------------------------------------------
	// readFloatArray
	//
	// The element count is stored in the least significant 24 bits of the first
	// INT.  The high bits of this word indicate what type of array this is -and-
	// how to decode it.
	//
	//------------------------------------------------------------------------------

	private float[] readFloatArray()
		throws IOException
	{
		int n = input.readInt();
		// The top byte must index arrayLayouts; anything from 7 upward is rejected before
		// allocation.
		if( ( n >>> 24 ) >= arrayLayouts.length )
			throw new IOException( "unknown array layout " + ( n >>> 24 ) );
		float[] af = new float[ (n & 0xFFFFFF) ];
		if( arrayLayouts[ n >>> 24 ][ 0 ] == 0 )
		{
			for( int i=0; i<af.length; ++i )
				af[ i ] = input.readFloat();
		}
		else
		{
			int a = arrayLayouts[ n >>> 24 ][ 0 ];
			// per-component offset and scale
			float[][] r = new float[ a ][ 2 ];
			for( int i=0; i<a; ++i )
			{
				r[ i ][ 0 ] = input.readFloat();
				r[ i ][ 1 ] = input.readFloat();
			}

			// Values are interleaved component by component, and any elements beyond a whole
			// multiple of the component count are left at zero.
			int count = af.length / a;
			int i = 0;
			if( arrayLayouts[ n >>> 24 ][ 1 ] == 1 )
			{
				// Each byte maps linearly from 0..255 onto offset..offset+range. With offset 1.0
				// and range 2.0, byte 0 gives 1.0, byte 255 gives 3.0 and byte 51 gives 1.4.
				for( int j,k=0; k<count; ++k )
					for( j=0; j<a; ++j )
						af[ i++ ] = r[ j ][ 0 ] + input.readUnsignedByte() * r[ j ][ 1 ] / 255;
			}
			else
			{
				if( arrayLayouts[ n >>> 24 ][ 1 ] == 2 )
				{
					// Same mapping with 16-bit steps: with offset 0 and range 1, a value of 65535
					// gives 1.0.
					for( int j,k=0; k<count; ++k )
						for( j=0; j<a; ++j )
							af[ i++ ] = r[ j ][ 0 ] + input.readUnsignedShort() * r[ j ][ 1 ] / 65535;
				}
			}
		}

		return af;
	}


	//------------------------------------------------------------------------------
	// addNode
	//
	//
	//------------------------------------------------------------------------------

	private void addNode( aField a, aNode n )
	{
		// A null current array is treated as empty. Each append copies the whole array into one a
		// single element longer.
		aNode[]
			oldNodes = a.getANODE(),
			newNodes = new aNode[ ( oldNodes != null ) ? oldNodes.length+1 : 1 ];

		if( oldNodes != null )
			System.arraycopy( oldNodes, 0, newNodes, 0, oldNodes.length );
		newNodes[ newNodes.length-1 ] = n;

		a.setANODE( newNodes );
	}

	public void loadA3D( InputStream in )
		throws IOException
	{
		// magic number
		input = new DataInputStream( new BufferedInputStream( in ) );

		// If the first int is not MAGIC_NUMBER, empty resource tables are set, the stream is
		// closed and no scene bytes are prepared.
		if( input.readInt() != MAGIC_NUMBER )
		{
			resourceNames = new String[ 0 ];
			resourceSizes = new int[ 0 ];
			input.close();
			return;
		}

		// read names and sizes
		int count = input.readInt();
		// At least one resource is required, since resource 0 is always taken as the scene.
		if( count < 1 )
			throw new IOException( "invalid resource count " + count );
		Vector names = new Vector(), sizes = new Vector();
		for( int i=0; i<count; ++i )
		{
			String name = readString();
			int size = input.readInt();
			if( size < 0 )
				throw new IOException( "invalid resource size " + size );
			names.addElement( name );
			sizes.addElement( new Integer( size ) );
		}
		resourceNames =	new String[ names.size() ];
		names.copyInto( resourceNames );
		resourceSizes = new int[ resourceNames.length ];
		for( int i=0; i<resourceSizes.length; ++i )
			resourceSizes[ i ] = ((Integer) sizes.elementAt( i )).intValue();

		// The stream is left positioned at the first resource's bytes, which loadBytes and then
		// run consume in order.
		bodyStream = input;

		sceneBytes = new byte[ resourceSizes[ 0 ] ];
		bytesRead = 0;
	}

	private byte[] sceneBytes;
	private int	bytesRead;
	public float loadBytes()
		throws IOException
	{

		// Each call reads at most 2048 bytes, or fewer if the stream returns less. With len 5000,
		// the first full read leaves bytesRead at 2048 and returns 0.4096.
		int 	len = sceneBytes.length,
				bytesRead0 = bodyStream.read( sceneBytes, bytesRead, ( ( 2048 < ( len - bytesRead ) ) ? 2048 : ( len - bytesRead ) ) );

		if( bytesRead0 < 0 )
			throw new EOFException();
		bytesRead += bytesRead0;
		// Completion is signalled with -1 rather than 1.0. Later calls request zero bytes and keep
		// returning -1.
		if( bytesRead == len )
			return -1;
		return (float) bytesRead / len;
	}

	private static final int MAGIC_NUMBER = 0x41465000;



	String[] resourceNames;
	int[] resourceSizes;

	public aScene parseScene()
		throws IOException
	{
		// Parses whatever loadBytes has filled in. The buffer is then released, so a second call
		// passes null to parse.
		aScene s = parse( sceneBytes );
		sceneBytes = null;
		return s;
	}



	public void run()
	{
		// Raises the priority of whichever thread runs this reader.
		Thread.currentThread().setPriority( Thread.MAX_PRIORITY );

		try{
			// With no parsed scene, no images are read and the stream is only closed.
			if( scene != null )
			{
				Vector v = scene.getResourceList();
				aNode[] resourceNodes = new aNode[ v.size() ];
				v.copyInto( resourceNodes );

				// Starts at 1 because resource 0 was the scene. Resources must be read in header
				// order, since the stream is sequential.
				for( int i=1; i<resourceSizes.length; ++i )
				{
					byte[] d = new byte[ resourceSizes[ i ] ];
					bodyStream.readFully( d );

					String resourceID = resourceNames[ i ];
					int[] dim = new int[ 2 ];
					// The image is decoded from the raw bytes and waited on against the renderer's
					// component, then pixels are grabbed with its width and height written into
					// dim.
					int[] pixels = a3dUTIL.imgGrabber( a3dUTIL.imgWait( Toolkit.getDefaultToolkit().createImage( d ), renderer.api.getComponent() ), dim );

					for( int j=0; j<resourceNodes.length; ++j )
					{
						aNode n = resourceNodes[ j ];
						if( ( n != null ) && n.getType().equals( decodeString( "" ) ) && n.getField( decodeString( "" ) ).getSTRING().equals( resourceID ) )
						{
							renderer.api.setTextureImage( n.ID, pixels, dim[ 0 ], dim[ 1 ] );
							// A matched node is cleared from the local copy, so each node receives
							// at most one image even if later resources share its name.
							resourceNodes[ j ] = null;
						}
						else if( ( n != null )  && n.getType().equals( decodeString( "" ) ) && n.getField( decodeString( "" ) ).getSTRING().equals( resourceID ) )
						{
							renderer.api.setBackgroundImage( pixels, dim[ 0 ], dim[ 1 ] );
							resourceNodes[ j ] = null;
						}
					}
				}
			}
			bodyStream.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}



	//------------------------------------------------------------------------------
	// readString
	//
	//
	//------------------------------------------------------------------------------

	private String readString()
		throws IOException
	{
		StringBuffer sb = new StringBuffer();
		// Reads a zero-terminated string, widening each byte to a char; a missing terminator ends
		// in EOFException.
		for( int b = input.readUnsignedByte(); b != 0; b = input.readUnsignedByte() )
			sb.append( (char) b );
		return new String( sb );
	}


	//------------------------------------------------------------------------------
	// readNodeRef
	//
	//
	//------------------------------------------------------------------------------

	private aNode readNodeRef()
		throws IOException
	{
		// One type name marks a reference to an already read node by name, and another marks a
		// link record. Any other type is an inline node definition followed by its name.
		String typeName = readNodeTypeName();
		if( typeName.equals( decodeString( "" ) ) )
		{
			String s = readString();
			// Lookup only finds nodes defined earlier in the stream; a forward reference prints a
			// message and yields null.
			aNode node = (aNode) nodesByName.get( s );
			if( node == null )
				System.out.println( decodeString( "" ) + s + decodeString( "" ) );
			return node;
		}
		else if( typeName.equals( decodeString( "" ) ) )
		{
			readLink();
			return null;
		}

		return readNode( typeName, readString() );
	}

	private String readNodeTypeName()
		throws IOException
	{
		// The byte is signed, so values from 128 upward arrive negative and fail the range check
		// like values past the table.
		int t = input.readByte();
		if( t < 0 || t >= nodeTypeNames.length )
			throw new IOException( "unknown node type " + t );
		return nodeTypeNames[ t ];
	}


	//------------------------------------------------------------------------------
	// readNodes
	//
	//
	//------------------------------------------------------------------------------

	private void readNodes()
	{
		try{
			// Ends only through an exception: EOFException is the normal end of the file, and any
			// other IOException is printed and also ends the loop.
			while( true )
			{
				String typeName = readNodeTypeName();
				// Only the type byte is consumed for a non-link entry, so the next byte is taken
				// as another type.
				if( !typeName.equals( decodeString( "" ) ) )
				{
					System.out.println( decodeString( "" ) );
					continue;
				}
				readLink();
			}
		}
		catch( EOFException e )
		{
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}


	//------------------------------------------------------------------------------
	// readNode
	//
	//
	// Called once a node's type and name have been read; reads its fields up to
	// the closing '}'.
	//
	//------------------------------------------------------------------------------

	private aNode readNode( String typeName, String nodeName )
		throws IOException
	{
		aNode n = scene.createNode( typeName, nodeName );
		if( n == null )
		{
			// Unknown node types are skipped by discarding bytes up to the closing '}', without
			// interpreting nested data.
			System.out.println( decodeString( "" ) + typeName + "" + nodeName + "" );
			while( input.readByte() != 0x7D ) ;
			return null;
		}

		// The node is registered before its fields are read, so a node with a repeated name
		// replaces the earlier entry for later lookups and links.
		nodesByName.put( nodeName, n );

		byte b;
		while( ( b = input.readByte() ) != 0x7D )
		{
			// Field bytes other than -1 must index fieldNames; -1 means the name is written inline
			// as a string.
			if( b != -1 && ( b < 0 || b >= fieldNames.length ) )
				throw new IOException( "unknown field " + b );
			String fieldName = ( b == -1 ) ? readString() : fieldNames[ b ];
			if( fieldName.equals( decodeString( "" ) ) )
			{
				readLink();
				continue;
			}

			try{
				// A failure while reading one field is printed and the loop moves on to the next
				// byte.
				readField( n.getField( fieldName ) );
			}
			catch( Exception e )
			{
				System.out.println( decodeString( "" ) + fieldName + decodeString( "" ) + nodeName + "" );
			}
		}

		return n;
	}


	//------------------------------------------------------------------------------
	// readLink
	//
	//
	//------------------------------------------------------------------------------

	private void readLink()
		throws IOException
	{
		// Each string holds a node name and a field name joined by the separator and is split at
		// its first occurrence. The link runs from the first node's field to the second's.
		String a = readString( ), b = readString( );

		// parse linked fields
		String
			srcNode = a.substring( 0, a.indexOf( "" ) ),
			srcField = a.substring( a.indexOf( "" )+1 ),
			dstNode = b.substring( 0, b.indexOf( "" ) ),
			dstField = b.substring( b.indexOf( "" )+1 );

		// Both nodes must already be in the name table for the link to be added.
		aNode
			n = ((aNode) nodesByName.get( srcNode ) ),
			m = ((aNode) nodesByName.get( dstNode ) );

		n.getField( srcField ).addLink( m.getField( dstField ) );
	}


	//------------------------------------------------------------------------------
	// decodeString
	//
	//
	//------------------------------------------------------------------------------

	private static String decodeString( String s )
	{
		// Uses the same positional XOR scheme as CameraNode but with its own five keys: index 0
		// and 5 use 95, and index 4 uses the default 35.
		char[] c = s.toCharArray();
		int n = c.length;
		for( int i=0; i<n; ++i )
		{
			int a;
			switch( i % 5 )
			{
			default: a = 35; break;
			case 0: a = 95; break;
			case 1: a = 36; break;
			case 2: a = 20; break;
			case 3: a = 8; break;
			}

			c[ i ] = (char) ( c[ i ] ^ a );
		}
		return new String( c );
	}
}
