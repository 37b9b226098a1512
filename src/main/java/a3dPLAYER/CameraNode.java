/*
 * Defines a camera scene node with seven fields: position, orientation, title, description, field
 * of view, near plane and far plane. Each field is seeded from a private backing array. When the
 * node is initialized, it creates a camera in the renderer API and registers itself with the
 * scene. After that, any field change pushes the current position, orientation, field of view and
 * planes to the renderer under the stored ID.
 */
package a3dPLAYER;

class CameraNode extends aNode
{
	//------------------------------------------------------------------------------
	// Constructor
	//
	//
	//------------------------------------------------------------------------------

	CameraNode()
	{
		super( decodeString( "" ) );

		// Each array is handed to its field as the initial value: position (0, 0, 10), orientation
		// (0, 0, 1, 0), field of view 48, near plane 0.1 and far plane -1.
		positionValues =	new float[] { 0, 0, 10 };
		orientationValues =	new float[] { 0, 0, 1, 0 };
		titleValues =		new String[] { "" };
		descriptionValues =	new String[] { "" };
		fovValues =			new float[] { 48 };
		nearValues =		new float[] { 0.1f };
		farValues =			new float[] { -1 };

		position =		new aField( this, decodeString( "" ), aField.FLOAT3, positionValues );
		orientation =	new aField( this, decodeString( "" ), aField.FLOAT4, orientationValues );
		title =			new aField( this, decodeString( "" ), aField.STRING, titleValues );
		description =	new aField( this, decodeString( "" ), aField.STRING, descriptionValues );
		fov =			new aField( this, decodeString( "" ), aField.FLOAT, fovValues );
		nearPlane =		new aField( this, decodeString( "" ), aField.FLOAT, nearValues );
		farPlane =		new aField( this, decodeString( "" ), aField.FLOAT, farValues );
	}


	//------------------------------------------------------------------------------
	// Instance Create/Destroy
	//
	//
	//------------------------------------------------------------------------------

	protected void onInitialize()
	{
		// The handle returned here is stored in ID, and every setCamera call in onFieldChanged
		// addresses the camera through it.
		ID = renderer.api.createCamera();
		scene.addCamera( this );
	}

	protected void onFieldChanged( aField a )
	{
		// Whichever field changed, all four camera settings are re-sent and the argument is never
		// consulted; title and description are not passed to the renderer.
		float[] p = position.floats;
		renderer.api.setCameraPosition( ID, p[ 0 ], p[ 1 ], p[ 2 ] );

		float[] o = orientation.floats;
		renderer.api.setCameraOrientation( ID, o[ 0 ], o[ 1 ], o[ 2 ], o[ 3 ] );

		renderer.api.setCameraFov( ID, fov.floats[ 0 ] );
		renderer.api.setCameraPlanes( ID, nearPlane.floats[ 0 ], farPlane.floats[ 0 ] );

		// Flags the renderer as dirty once the new camera settings have been handed over.
		renderer.dirty = true;
	}


	//------------------------------------------------------------------------------
	// Fields
	//
	//
	//------------------------------------------------------------------------------

	private float[]
		positionValues,
		orientationValues,
		fovValues,
		nearValues,
		farValues;

	private String[]
		titleValues,
		descriptionValues;

	protected aField
		position,
		orientation,
		title,
		description,
		fov,
		nearPlane,
		farPlane;

	//------------------------------------------------------------------------------
	// decodeString
	//
	//
	//------------------------------------------------------------------------------

	private static String decodeString( String s )
	{
		// Each character is XORed with a key picked by its position modulo 5, so index 0 and index
		// 5 both use 18 and index 4 uses the default 78; XOR with the same key undoes itself.
		char[] c = s.toCharArray();
		int n = c.length;
		for( int i=0; i<n; ++i )
		{
			int a;
			switch( i % 5 )
			{
			default: a = 78; break;
			case 0: a = 18; break;
			case 1: a = 109; break;
			case 2: a = 23; break;
			case 3: a = 41; break;
			}

			c[ i ] = (char) ( c[ i ] ^ a );
		}
		return new String( c );
	}
}
