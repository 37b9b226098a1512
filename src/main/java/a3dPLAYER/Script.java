package a3dPLAYER;

class Script extends aNode
{
    protected aField backgroundColor, command, copyright, verbose, debug, wireframe, fogColor, fogStart, fogEnd, fogEnabled;
    private String[] copyrightData = { decrypt( "" ) };
    private boolean[] verboseData = new boolean[ 1 ];
    private boolean[] debugData = new boolean[ 1 ];
    private boolean[] wireframeData = new boolean[ 1 ];
    private boolean[] fogEnabledData = new boolean[ 1 ];
    private float[] backgroundColorData = new float[ 3 ];
    private String[] commandData = { "" };
    private float[] fogColorData = { 0.3f, 0.3f, 0.3f };
    private float[] fogStartData = { 1.0f };
    private float[] fogEndData = { 100.0f };


    Script()
    {
        super( decrypt( "" ) );

        copyright = new aField( this, decrypt( "" ), aField.STRING, copyrightData );
        verbose = new aField( this, decrypt( "" ), aField.BOOL, verboseData );
        debug = new aField( this, decrypt( "" ), aField.BOOL, debugData );
        backgroundColor = new aField( this, decrypt( "" ), aField.FLOAT3, backgroundColorData );
        command = new aField( this, decrypt( "" ), aField.STRING, commandData );
        wireframe = new aField( this, decrypt( "" ), aField.BOOL, wireframeData );
        fogColor = new aField( this, decrypt( "" ), aField.FLOAT3, fogColorData );
        fogStart = new aField( this, decrypt( "" ), aField.FLOAT, fogStartData );
        fogEnd = new aField( this, decrypt( "" ), aField.FLOAT, fogEndData );
        fogEnabled = new aField( this, decrypt( "" ), aField.BOOL, fogEnabledData );

        type = decrypt( "" );
    }


    /**
     * The tests are separate ifs, but _f equals at most one field, so at most one branch acts per
     * call.
     */
    protected void onFieldChanged( aField _f )
    {
        if( _f == copyright ) scene.copyright = copyright.strings[ 0 ];
        if( _f == verbose ) scene.execute( decrypt( "" ) + verbose.bools[ 0 ] );
        if( _f == debug ) scene.execute( decrypt( "" ) + debug.bools[ 0 ] );
        if( _f == wireframe ) scene.execute( decrypt( "" ) + wireframe.bools[ 0 ] );
        // Values are joined with single spaces. A background of 0.5, 0.25, 0 yields the prefix
        // followed by 0.5 0.25 0.0, since Java prints a float zero as 0.0.
        if( _f == backgroundColor ) scene.execute( decrypt( "" ) + backgroundColor.floats[ 0 ] + " " + backgroundColor.floats[ 1 ] + " " + backgroundColor.floats[ 2 ] );
        if( _f == command )
        {
            // An empty command sends a separate fixed command instead of the prefix with empty
            // text.
            if( !command.strings[ 0 ].equals( "" ) )
                scene.execute( decrypt( "" ) + command.strings[ 0 ] ); else scene.execute( decrypt( "" ) );
        }

        // Any of the four fog fields triggers a full resend. When fog is enabled, start, end and
        // the three color channels go out in one string; with the defaults this reads 1.0 100.0
        // 0.3 0.3 0.3. When fog is disabled, only a fixed command is sent.
        if( _f == fogEnabled || _f == fogEnd || _f == fogStart || _f == fogColor )
        {
            if( fogEnabled.bools[ 0 ] )
                scene.execute( decrypt( "" ) + fogStart.floats[ 0 ] + " " + fogEnd.floats[ 0 ] + " " + fogColor.floats[ 0 ] + " " + fogColor.floats[ 1 ] + " " + fogColor.floats[ 2 ] );
            else scene.execute( decrypt( "" ) );
        }

        renderer.dirty = true;
    }
	
	
	/**
	 * Each character is XORed with one of five constants picked by index modulo 5.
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
					data[ i ] ^= ( char )0x6B;
					break;
				case 1:
					data[ i ] ^= ( char )0x2E;
					break;
				case 2:
					data[ i ] ^= ( char )0x60;
					break;
				case 3:
					data[ i ] ^= ( char )0x2B;
					break;
				default:
					data[ i ] ^= ( char )0x32;
			}
		}
		
		return new String( data );
	}
}
