/*
 * Scene-graph transform node holding children, translation, scale, pivot and four-component
 * rotation and orientation, mirrored into an engine transform. A field change only sets
 * needsUpdate and marks the renderer dirty. onUpdate then rebuilds the matrix from all five
 * vectors through a3dUTIL.transformMatrix and sends it by the handle created in onInitialize.
 */
package a3dPLAYER;

import a3dAPI.a3dUTIL;

class Transform extends aNode
{
    protected aField children, translation, rotation, scale, orientation, pivot, transformOrder;
    private final float[] translationData = new float[ 3 ];
    private final float[] rotationData = { 0, 0, 1, 0 };
    private final float[] scaleData = { 1, 1, 1 };
    private final float[] orientationData = { 0, 0, 1, 0 };
    private final float[] pivotData = new float[ 3 ];
    /**
     * transformOrder is not passed to transformMatrix in onUpdate.
     */
    private final int[] orderData = { -2 };
    /**
     * matrix and matrixBuffer each hold 12 floats, are allocated once in the constructor, and are
     * reused on every update; both go to transformMatrix, and only matrix is sent to the engine.
     */
    private float[] matrix;
    private float[] matrixBuffer;


    protected void onInitialize()
    {
        ID = scene.api.createTransform( );
    }


    Transform()
    {
        super( decrypt( "" ) );

        children = new aField( this, decrypt( "" ), aField.ANODE, new aNode[ 0 ] );
        translation = new aField( this, decrypt( "" ), aField.FLOAT3, translationData );
        rotation = new aField( this, decrypt( "" ), aField.FLOAT4, rotationData );
        scale = new aField( this, decrypt( "" ), aField.FLOAT3, scaleData );
        orientation = new aField( this, decrypt( "" ), aField.FLOAT4, orientationData );
        pivot = new aField( this, decrypt( "" ), aField.FLOAT3, pivotData );
        transformOrder = new aField( this, decrypt( "" ), aField.INT, orderData );
        matrix = new float[ 12 ];
        matrixBuffer = new float[ 12 ];
    }


    /**
     * Rebuilds from the current field arrays on every call, whichever field changed. It reads
     * indices directly, so translation, scale and pivot need three components and rotation and
     * orientation need four.
     */
    protected void onUpdate()
    {
        float[] pivVal = pivot.floats;
        float[] trnVal = translation.floats;
        float[] rotVal = rotation.floats;
        float[] sclVal = scale.floats;
        float[] oriVal = orientation.floats;

        a3dUTIL.transformMatrix(
                pivVal[ 0 ], pivVal[ 1 ], pivVal[ 2 ],
                trnVal[ 0 ], trnVal[ 1 ], trnVal[ 2 ],
                rotVal[ 0 ], rotVal[ 1 ], rotVal[ 2 ], rotVal[ 3 ],
                sclVal[ 0 ], sclVal[ 1 ], sclVal[ 2 ],
                oriVal[ 0 ], oriVal[ 1 ], oriVal[ 2 ], oriVal[ 3 ],
                matrix, matrixBuffer
            );

        scene.api.setTransformMatrix( ID, matrix );
        needsUpdate = false;
    }


    protected void onFieldChanged( aField f )
    {
        // Every field, children included, sets needsUpdate; the matrix is rebuilt later in
        // onUpdate rather than here.
        needsUpdate = true;
        renderer.dirty = true;
    }
	
	
	/**
	 * Per-index XOR with five constants cycled by index modulo 5; a second pass restores the
	 * input.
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
					data[ i ] ^= ( char )0x3B;
					break;
				case 1:
					data[ i ] ^= ( char )0x3A;
					break;
				case 2:
					data[ i ] ^= ( char )0x6;
					break;
				case 3:
					data[ i ] ^= ( char )0x47;
					break;
				default:
					data[ i ] ^= ( char )0x2;
			}
		}
		
		return new String( data );
	}
}
