/*
 * Polygon mesh node holding geometry arrays, their index lists, flags, and links to a material
 * node and a texture node. onInitialize converts each index list to triangles through a3dUTIL and
 * builds the engine mesh. It passes normals only when scene illumination is on, and generates them
 * when none were supplied. onFieldChanged later pushes material and texture links, vertex updates
 * and the active flag to the engine by the mesh handle, then marks the renderer dirty.
 */
package a3dPLAYER;

import a3dAPI.a3dUTIL;
import a3dAPI.anfy3dAPI;

class Mesh extends aNode
{
    protected aField path, active, triangulate, normalAngle, material, texture, vertices, normals, colors, uvs, vertexIndices, normalIndices, colorIndices, uvIndices, children;
    private String[] pathData = { "" };
    private boolean[] activeData = { true };
    private boolean[] triangulateData = { true };
    private float[] normalAngleData = new float[ 1 ];


    protected void onInitialize()
    {
        anfy3dAPI api = scene.api;

        // When illumination is off, the normal slots receive null even if normals were supplied.
        if( aScene.illumination )
        {
            // With no supplied normals, they are generated from the vertices and triangulated
            // vertex indices, smoothed according to normalAngle. The returned object is split into
            // normal values and normal indices by getNormal and getNormalI.
            if( normals.floats == null )
            {
                Object normalData = a3dUTIL.generateNormals( vertices.floats, a3dUTIL.convertToTri( vertexIndices.ints, triangulate.bools[ 0 ] ), normalAngle.floats[ 0 ] );

                // Optional uv and color index lists are converted only when present; absent lists
                // pass through as null. The final two arguments are null in every branch.
                ID = api.createMesh(
                        vertices.floats, a3dUTIL.convertToTri( vertexIndices.ints, triangulate.bools[ 0 ] ),
                        uvs.floats, uvIndices.ints != null ? a3dUTIL.convertToTri( uvIndices.ints, triangulate.bools[ 0 ] ) : null,
                        colors.floats, colorIndices.ints != null ? a3dUTIL.convertToTri( colorIndices.ints, triangulate.bools[ 0 ] ) : null,
                        a3dUTIL.getNormal( normalData ), a3dUTIL.getNormalI( normalData ),
                        null, null
                    );
            }
            else
            {
                // Supplied normals are passed as given, with their index list triangulated the
                // same way as the vertex indices.
                ID = api.createMesh(
                        vertices.floats, a3dUTIL.convertToTri( vertexIndices.ints, triangulate.bools[ 0 ] ),
                        uvs.floats, uvIndices.ints != null ? a3dUTIL.convertToTri( uvIndices.ints, triangulate.bools[ 0 ] ) : null,
                        colors.floats, colorIndices.ints != null ? a3dUTIL.convertToTri( colorIndices.ints, triangulate.bools[ 0 ] ) : null,
                        normals.floats, normalIndices.ints != null ? a3dUTIL.convertToTri( normalIndices.ints, triangulate.bools[ 0 ] ) : null,
                        null, null
                    );
            }
        }
        else
        {
            ID = api.createMesh(
                    vertices.floats, a3dUTIL.convertToTri( vertexIndices.ints, triangulate.bools[ 0 ] ),
                    uvs.floats, uvIndices.ints != null ? a3dUTIL.convertToTri( uvIndices.ints, triangulate.bools[ 0 ] ) : null,
                    colors.floats, colorIndices.ints != null ? a3dUTIL.convertToTri( colorIndices.ints, triangulate.bools[ 0 ] ) : null,
                    null, null,
                    null, null
                );
        }

        // Applied after creation, once ID holds the new mesh handle.
        api.setMeshActive( ID, active.bools[ 0 ] );
    }


    /**
     * The array fields start with null data, so vertices and vertexIndices must be filled before
     * onInitialize, which passes them on unchecked. Material and texture each start as a single
     * empty node slot.
     */
    Mesh( )
    {
        super( decrypt( "" ) );

        path = new aField( this, decrypt( "" ), aField.STRING, pathData );
        active = new aField( this, decrypt( "" ), aField.BOOL, activeData );
        triangulate = new aField( this, decrypt( "" ), aField.BOOL, triangulateData );
        normalAngle = new aField( this, decrypt( "" ), aField.FLOAT, normalAngleData );
        material = new aField( this, decrypt( "" ), aField.NODE, new aNode[ 1 ] );
        texture = new aField( this, decrypt( "" ), aField.NODE, new aNode[ 1 ] );
        vertices = new aField( this, decrypt( "" ), aField.AFLOAT, null );
        normals = new aField( this, decrypt( "" ), aField.AFLOAT, null );
        colors = new aField( this, decrypt( "" ), aField.AFLOAT, null );
        uvs = new aField( this, decrypt( "" ), aField.AFLOAT, null );
        vertexIndices = new aField( this, decrypt( "" ), aField.AINT, null );
        normalIndices = new aField( this, decrypt( "" ), aField.AINT, null );
        colorIndices = new aField( this, decrypt( "" ), aField.AINT, null );
        uvIndices = new aField( this, decrypt( "" ), aField.AINT, null );
        children = new aField( this, decrypt( "" ), aField.ANODE, null );
    }


    /**
     * A null argument refreshes both links; material and texture are each re-sent only when their
     * slot holds a node, using that node's current ID. Vertex and active changes are handled only
     * for their own field, so a null argument does not resend them.
     */
    protected void onFieldChanged( aField f )
    {
        anfy3dAPI api = scene.api;

        if( f == null || f == material )
            if( material.nodes[ 0 ] != null )
                api.setMeshMaterial( ID, material.nodes[ 0 ].ID );

        if( f == null || f == texture )
            if( texture.nodes[ 0 ] != null )
                api.setMeshTexture( ID, texture.nodes[ 0 ].ID );

        // Only vertex positions are replaced here. A change to indices, normals, colors or uvs is
        // not forwarded and only marks the renderer dirty.
        if( f == vertices )
            api.setMeshVertex( ID, vertices.floats );
        else
        if( f == active )
            api.setMeshActive( ID, active.bools[ 0 ] );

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
					data[ i ] ^= ( char )0x35;
					break;
				case 1:
					data[ i ] ^= ( char )0xD;
					break;
				case 2:
					data[ i ] ^= ( char )0x1D;
					break;
				case 3:
					data[ i ] ^= ( char )0x2F;
					break;
				default:
					data[ i ] ^= ( char )0x5C;
			}
		}
		
		return new String( data );
	}
}
