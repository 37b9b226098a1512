/*
 * Wraps a scene light of one of two kinds as a node with named fields. The constructor picks the
 * kind and creates only the fields that kind uses, alongside the shared enabled, color and
 * intensity fields. onInitialize then asks the scene API for the matching engine light and pushes
 * every field value into it. Each field is constructed with a private array holding its starting
 * value, such as white color, unit intensity and a direction along negative z.
 */
package a3dPLAYER;

class Light extends aNode
{
	protected static final int TYPE_DIRECTIONAL = 0;
	protected static final int TYPE_OMNI = 1;
	protected aField enabled, color, intensity, position, attenuation, radius, direction;
	/**
	 * Set once in the constructor. It decides which kind-specific fields exist, so onInitialize
	 * must branch on the same value: the other kind's fields stay null.
	 */
	private int lightType;
	private boolean[] enabledData = { true };
	private int[] flags = new int[1];
	private float[] colorData = { 1, 1, 1 };
	private float[] intensityData = { 1 };
	private float[] positionData = new float[3];
	private float[] attenuationData = { 1, 0, 0 };
	private float[] directionData = { 0, 0, -1 };
	private float[] radiusData = { 100 };


    /**
     * Creates the engine light for lightType and stores its handle in ID before anything else,
     * because every later setter addresses the light by that handle. Kind-specific settings go
     * first, then the shared color, intensity and active state.
     */
    protected void onInitialize()
    {
        switch( lightType )
        {
	        case TYPE_DIRECTIONAL:
	            ID = scene.api.createLightDirectional();
	            scene.api.setLightDirection( ID, direction.floats[ 0 ], direction.floats[ 1 ], direction.floats[ 2 ] );
                break;
			
			case TYPE_OMNI:
	            ID = scene.api.createLightOmni();
	            scene.api.setLightPosition( ID, position.floats[ 0 ], position.floats[ 1 ], position.floats[ 2 ] );
	            scene.api.setLightAttenuation( ID, attenuation.floats[ 0 ], attenuation.floats[ 1 ], attenuation.floats[ 2 ] );
                scene.api.setLightRadius( ID, radius.floats[ 0 ] );
	            break;
	    }

        scene.api.setLightColor( ID, color.floats[ 0 ], color.floats[ 1 ], color.floats[ 2 ] );
        scene.api.setLightIntensity( ID, intensity.floats[ 0 ] );
        scene.api.setLightActive( ID, enabled.bools[ 0 ] );
    }


    /**
     * Any _type other than TYPE_DIRECTIONAL falls to the default branch and gets position,
     * attenuation and radius, leaving direction null.
     */
    Light( int _type )
    {
        super( decrypt( "" ) );

        enabled = new aField( this, decrypt( "" ), aField.BOOL, enabledData );
        color = new aField( this, decrypt( "" ), aField.FLOAT3, colorData );
        intensity = new aField( this, decrypt( "" ), aField.FLOAT, intensityData );

		lightType = _type;
		
		switch( lightType )
		{
			case TYPE_DIRECTIONAL:
				type = decrypt( "" );
				direction = new aField( this, decrypt( "" ), aField.FLOAT3, directionData );
				break;
				
			default:
				type = decrypt( "" );
				position = new aField( this, decrypt( "" ), aField.FLOAT3, positionData );
				attenuation = new aField( this, decrypt( "" ), aField.FLOAT3, attenuationData );
				radius = new aField( this, decrypt( "" ), aField.FLOAT, radiusData );
				break;
		}
    }
	
	
	/**
	 * XORs each character with one of five constants chosen by its index modulo 5; index 7 gives 7
	 * % 5 = 2, the third constant. XOR undoes itself, so applying it twice returns the input.
	 */
	private static String decrypt( String s )
	{
		char[] data = s.toCharArray( );
		int i = 0;

		for( i = 0; i < data.length; i++ )
		{
			switch( i % 5 )
			{
				case 0:
					data[ i ] ^= ( char )0x77;
					break;
				case 1:
					data[ i ] ^= ( char )0x5A;
					break;
				case 2:
					data[ i ] ^= ( char )0xE;
					break;
				case 3:
					data[ i ] ^= ( char )0x22;
					break;
				default:
					data[ i ] ^= ( char )0x38;
			}
		}
		
		return new String( data );
	}
}
