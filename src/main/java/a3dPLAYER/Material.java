/*
 * Material node whose transparency, emissive and diffuse fields feed an engine material.
 * onInitialize creates the material and keeps its handle in ID. Any later field change re-sends
 * those three values together and flags the renderer for redraw.
 */
package a3dPLAYER;

import a3dAPI.anfy3dAPI;

class Material extends aNode
{
    protected aField mode, transparency, emissive, diffuse;
    private int[] modeData = { 1 };
    private float[] transparencyData = new float[ 1 ];
    private float[] emissiveData = new float[ 3 ];
    private float[] diffuseData = new float[ 3 ];


    protected void onInitialize()
    {
        ID = scene.api.createMaterial( );
    }


    Material( )
    {
        super( decrypt( "" ) );

        mode = new aField( this, decrypt( "" ), aField.INT, modeData );
        transparency = new aField( this, decrypt( "" ), aField.FLOAT, transparencyData );
        emissive = new aField( this, decrypt( "" ), aField.FLOAT3, emissiveData );
        diffuse = new aField( this, decrypt( "" ), aField.FLOAT3, diffuseData );
    }


    /**
     * Ignores which field changed and re-sends diffuse, emissive and transparency each time, so ID
     * must already hold the handle from onInitialize. The mode field is not forwarded here.
     */
    protected void onFieldChanged( aField f )
    {
        anfy3dAPI api = scene.api;

        api.setMaterialDiffuse( ID, diffuse.floats[ 0 ], diffuse.floats[ 1 ], diffuse.floats[ 2 ] );
        api.setMaterialEmissive( ID, emissive.floats[ 0 ], emissive.floats[ 1 ], emissive.floats[ 2 ] );
        api.setMaterialTransparency( ID, transparency.floats[ 0 ] );

        renderer.dirty = true;
    }
	
	
	/**
	 * Same per-index XOR scheme, using this class's five constants cycled by index modulo 5.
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
					data[ i ] ^= ( char )0x24;
					break;
				case 1:
					data[ i ] ^= ( char )0x3;
					break;
				case 2:
					data[ i ] ^= ( char )0x11;
					break;
				case 3:
					data[ i ] ^= ( char )0x68;
					break;
				default:
					data[ i ] ^= ( char )0x54;
			}
		}
		
		return new String( data );
	}
}
