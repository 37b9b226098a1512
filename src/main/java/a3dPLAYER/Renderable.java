/*
 * Picking helper node. When the renderer reports a pressed mesh index, register searches the given
 * node list, descending into Transform children, for a Mesh with that ID, and adds this node to
 * the renderer's picked list if one matches. The visible, pickable, timestamp, label and tag
 * fields are not read here.
 */
package a3dPLAYER;

class Renderable extends aNode
{
    protected aField enabled, visible, pickable, timestamp, label, tag;
    private boolean[] enabledData = { true };
    private boolean[] visibleData = new boolean[ 1 ];
    private boolean[] pickableData = new boolean[ 1 ];
    private double[] timestampData = new double[ 1 ];
    private String[] labelData = { decrypt( "" ) };
    private String[] tagData = { "" };
    /**
     * Search result for findMesh: -1 when nothing matched, otherwise the matching mesh ID.
     * register resets it before each search.
     */
    private int foundId;


    Renderable()
    {
        super( decrypt( "" ) );

        enabled = new aField( this, decrypt( "" ), aField.BOOL, enabledData );
        visible = new aField( this, decrypt( "" ), aField.BOOL, visibleData );
        pickable = new aField( this, decrypt( "" ), aField.BOOL, pickableData );
        timestamp = new aField( this, decrypt( "" ), aField.DOUBLE, timestampData );
        label = new aField( this, decrypt( "" ), aField.STRING, labelData );
        tag = new aField( this, decrypt( "" ), aField.STRING, tagData );
    }


    /**
     * Walks the array from last to first, recursing into each Transform's children and skipping
     * other node types. A match only records the ID, so the walk continues through the rest of the
     * list.
     */
    private void findMesh( aNode[] _list )
    {
        int x = _list.length;

        while( --x >= 0 )
        {
            aNode n = _list[ x ];

            if( n instanceof Transform )
                findMesh( ( ( Transform )n ).children.nodes );
            else
            if( n instanceof Mesh )
                if( n.ID == renderer.pressedIndex )
                    foundId = n.ID;
        }
    }


    /**
     * Returns early when disabled or when pressedIndex holds -1. For example, pressedIndex 5 with
     * a Transform whose children include a Mesh with ID 5 adds this node to pickedNodes once.
     */
    protected void register( aNode[] _list )
    {
        if( !enabled.bools[ 0 ] )
            return;

        if( renderer.pressedIndex == -1 )
            return;

        foundId = -1;

        findMesh( _list );

        if( foundId != -1 )
            renderer.pickedNodes.addElement( this );
    }
	
	
	/**
	 * XOR of each character with one of five constants selected by index modulo 5.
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
					data[ i ] ^= ( char )0x3A;
					break;
				case 1:
					data[ i ] ^= ( char )0x4C;
					break;
				case 2:
					data[ i ] ^= ( char )0x40;
					break;
				case 3:
					data[ i ] ^= ( char )0x78;
					break;
				default:
					data[ i ] ^= ( char )0x7F;
			}
		}
		
		return new String( data );
	}
}
