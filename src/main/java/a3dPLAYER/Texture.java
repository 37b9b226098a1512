/*
 * Image texture node with a path and a bilinear filtering flag. onInitialize creates an engine
 * texture only when the path is non-empty, then registers the node with the scene as a resource.
 * Later path changes register it again, and bilinear changes reach the engine only once a handle
 * exists.
 */
package a3dPLAYER;

class Texture extends aNode
{
    protected aField texturePath, bilinear;
    private String[] pathData = { "" };
    private boolean[] bilinearData = new boolean[ 1 ];


    protected void onInitialize()
    {
        if( !texturePath.strings[ 0 ].equals( "" ) )
        {
            ID = scene.api.createTexture( );
            scene.api.setTextureBilinear( ID, bilinear.bools[ 0 ] );
            scene.addResource( this );
        }
    }


    Texture( )
    {
        super( decrypt( "" ) );

        texturePath = new aField( this, decrypt( "" ), aField.STRING, pathData );
        bilinear = new aField( this, decrypt( "" ), aField.BOOL, bilinearData );
    }


    protected void onFieldChanged( aField f )
    {
        if( f == texturePath )
            scene.addResource( this );
            
        // The -1 check skips the engine call when no handle has been assigned; onInitialize
        // applies the stored flag when it creates the texture.
        if( f == bilinear && ( ID != -1 ) )
            scene.api.setTextureBilinear( ID, bilinear.bools[ 0 ] );
    	
        renderer.dirty = true;
    }
	
	
	/**
	 * Per-index XOR with five constants cycled by index modulo 5.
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
					data[ i ] ^= ( char )0x27;
					break;
				case 1:
					data[ i ] ^= ( char )0x71;
					break;
				case 2:
					data[ i ] ^= ( char )0xD;
					break;
				case 3:
					data[ i ] ^= ( char )0x4D;
					break;
				default:
					data[ i ] ^= ( char )0x6F;
			}
		}
		
		return new String( data );
	}
}
