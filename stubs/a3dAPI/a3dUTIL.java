/*
 * Replacement for the engine's helper class (outside code, not in this
 * repository), written from what the player calls: matrices, quaternions,
 * polygon triangulation, normal generation and image loading.
 *
 * Matrices are float[12]: the 3x3 rotation row by row in [0..8] and the
 * translation in [9..11]; a point p is moved as p * rotation + translation,
 * so concatenateMatrix(a, b, out) applies a first, then b.
 * Quaternions are float[4] as x, y, z, w; axis-angles as x, y, z, angle.
 */
package a3dAPI;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.net.URL;

public class a3dUTIL
{
    public a3dUTIL()
    {
    }

    //------------------------------------------------------------------------------
    // Matrices
    //------------------------------------------------------------------------------

    public static void unitMatrix( float[] m )
    {
        for( int i = 0; i < 12; i++ )
            m[ i ] = ( i == 0 || i == 4 || i == 8 ) ? 1 : 0;
    }

    public static void rotationMatrix( float x, float y, float z, float angle, float[] m )
    {
        float len = ( float )Math.sqrt( x * x + y * y + z * z );

        unitMatrix( m );
        if( len == 0 )
            return;
        x /= len;
        y /= len;
        z /= len;

        float c = ( float )Math.cos( angle );
        float s = ( float )Math.sin( angle );
        float t = 1 - c;

        m[ 0 ] = t * x * x + c;     m[ 1 ] = t * x * y + s * z; m[ 2 ] = t * x * z - s * y;
        m[ 3 ] = t * x * y - s * z; m[ 4 ] = t * y * y + c;     m[ 5 ] = t * y * z + s * x;
        m[ 6 ] = t * x * z + s * y; m[ 7 ] = t * y * z - s * x; m[ 8 ] = t * z * z + c;
    }

    public static void rotxMatrix( float angle, float[] m )
    {
        rotationMatrix( 1, 0, 0, angle, m );
    }

    public static void rotyMatrix( float angle, float[] m )
    {
        rotationMatrix( 0, 1, 0, angle, m );
    }

    public static void concatenateMatrix( float[] a, float[] b, float[] out )
    {
        float[] r = new float[ 12 ];

        for( int i = 0; i < 4; i++ )
            for( int j = 0; j < 3; j++ )
            {
                float sum = ( i == 3 ) ? b[ 9 + j ] : 0;
                for( int k = 0; k < 3; k++ )
                    sum += a[ i * 3 + k ] * b[ k * 3 + j ];
                r[ i * 3 + j ] = sum;
            }

        System.arraycopy( r, 0, out, 0, 12 );
    }

    // Moves by -pivot, scales along the scale orientation, rotates, then
    // moves back by pivot and on by translation.
    public static void transformMatrix(
            float px, float py, float pz,
            float tx, float ty, float tz,
            float rx, float ry, float rz, float ra,
            float sx, float sy, float sz,
            float ox, float oy, float oz, float oa,
            float[] m, float[] buffer )
    {
        unitMatrix( m );
        m[ 9 ] = -px;
        m[ 10 ] = -py;
        m[ 11 ] = -pz;

        rotationMatrix( ox, oy, oz, -oa, buffer );
        concatenateMatrix( m, buffer, m );
        unitMatrix( buffer );
        buffer[ 0 ] = sx;
        buffer[ 4 ] = sy;
        buffer[ 8 ] = sz;
        concatenateMatrix( m, buffer, m );
        rotationMatrix( ox, oy, oz, oa, buffer );
        concatenateMatrix( m, buffer, m );
        rotationMatrix( rx, ry, rz, ra, buffer );
        concatenateMatrix( m, buffer, m );

        m[ 9 ] += px + tx;
        m[ 10 ] += py + ty;
        m[ 11 ] += pz + tz;
    }

    //------------------------------------------------------------------------------
    // Quaternions
    //------------------------------------------------------------------------------

    public static void angleAxisToQuat( float[] angleAxis, float[] q )
    {
        float x = angleAxis[ 0 ], y = angleAxis[ 1 ], z = angleAxis[ 2 ];
        float half = angleAxis[ 3 ] / 2;
        float len = ( float )Math.sqrt( x * x + y * y + z * z );
        float s = ( len == 0 ) ? 0 : ( float )Math.sin( half ) / len;

        q[ 0 ] = x * s;
        q[ 1 ] = y * s;
        q[ 2 ] = z * s;
        q[ 3 ] = ( float )Math.cos( half );
    }

    public static void slerp( float[] a, float[] b, float t, float[] out )
    {
        float dot = a[ 0 ] * b[ 0 ] + a[ 1 ] * b[ 1 ] + a[ 2 ] * b[ 2 ] + a[ 3 ] * b[ 3 ];
        float sign = 1;
        float wa, wb;

        // take the shorter way round
        if( dot < 0 )
        {
            dot = -dot;
            sign = -1;
        }

        if( dot > 0.9995f )
        {
            wa = 1 - t;
            wb = t;
        }
        else
        {
            double theta = Math.acos( dot );
            double sin = Math.sin( theta );
            wa = ( float )( Math.sin( ( 1 - t ) * theta ) / sin );
            wb = ( float )( Math.sin( t * theta ) / sin );
        }

        float len = 0;
        for( int i = 0; i < 4; i++ )
        {
            out[ i ] = wa * a[ i ] + sign * wb * b[ i ];
            len += out[ i ] * out[ i ];
        }
        len = ( float )Math.sqrt( len );
        for( int i = 0; i < 4; i++ )
            out[ i ] /= len;
    }

    public static void quatToAngleAxis( float[] q, float[] angleAxis )
    {
        float w = Math.max( -1, Math.min( 1, q[ 3 ] ) );
        float s = ( float )Math.sqrt( 1 - w * w );

        if( s < 1e-6f )
        {
            angleAxis[ 0 ] = 0;
            angleAxis[ 1 ] = 0;
            angleAxis[ 2 ] = 1;
            angleAxis[ 3 ] = 0;
            return;
        }

        angleAxis[ 0 ] = q[ 0 ] / s;
        angleAxis[ 1 ] = q[ 1 ] / s;
        angleAxis[ 2 ] = q[ 2 ] / s;
        angleAxis[ 3 ] = 2 * ( float )Math.acos( w );
    }

    //------------------------------------------------------------------------------
    // Meshes
    //------------------------------------------------------------------------------

    // Turns polygons, each closed by -1, into a list of triangles. Polygons of
    // more than three corners are fanned from their first corner when fan is
    // set, and left out otherwise.
    public static int[] convertToTri( int[] polygons, boolean fan )
    {
        // a polygon of n corners gives at most n - 2 triangles
        int[] tris = new int[ polygons.length * 3 ];
        int count = 0;
        int start = 0;

        for( int i = 0; i <= polygons.length; i++ )
        {
            if( i < polygons.length && polygons[ i ] != -1 )
                continue;

            int corners = i - start;
            if( corners == 3 || ( corners > 3 && fan ) )
                for( int k = 1; k < corners - 1; k++ )
                {
                    tris[ count++ ] = polygons[ start ];
                    tris[ count++ ] = polygons[ start + k ];
                    tris[ count++ ] = polygons[ start + k + 1 ];
                }
            start = i + 1;
        }

        int[] result = new int[ count ];
        System.arraycopy( tris, 0, result, 0, count );
        return result;
    }

    // Gives a normal for each corner of each triangle: the mean of the normals
    // of the triangles that share its vertex and meet its own triangle under
    // the crease angle. The result is read with getNormal and getNormalI.
    public static Object generateNormals( float[] vertices, int[] tris, float creaseAngle )
    {
        int faces = tris.length / 3;
        float[] faceNormals = new float[ faces * 3 ];
        float limit = ( float )Math.cos( creaseAngle );

        for( int f = 0; f < faces; f++ )
        {
            int a = tris[ f * 3 ] * 3, b = tris[ f * 3 + 1 ] * 3, c = tris[ f * 3 + 2 ] * 3;
            float ux = vertices[ b ] - vertices[ a ], uy = vertices[ b + 1 ] - vertices[ a + 1 ], uz = vertices[ b + 2 ] - vertices[ a + 2 ];
            float vx = vertices[ c ] - vertices[ a ], vy = vertices[ c + 1 ] - vertices[ a + 1 ], vz = vertices[ c + 2 ] - vertices[ a + 2 ];
            faceNormals[ f * 3 ] = uy * vz - uz * vy;
            faceNormals[ f * 3 + 1 ] = uz * vx - ux * vz;
            faceNormals[ f * 3 + 2 ] = ux * vy - uy * vx;
            normalize( faceNormals, f * 3 );
        }

        // the corners of each vertex, vertex by vertex
        int[] first = new int[ vertices.length / 3 + 1 ];
        int[] corners = new int[ tris.length ];
        for( int corner = 0; corner < tris.length; corner++ )
            first[ tris[ corner ] + 1 ]++;
        for( int v = 1; v < first.length; v++ )
            first[ v ] += first[ v - 1 ];
        int[] fill = ( int[] )first.clone();
        for( int corner = 0; corner < tris.length; corner++ )
            corners[ fill[ tris[ corner ] ]++ ] = corner;

        float[] normals = new float[ tris.length * 3 ];
        int[] indices = new int[ tris.length ];

        for( int corner = 0; corner < tris.length; corner++ )
        {
            int f = corner / 3;
            int v = tris[ corner ];

            for( int i = first[ v ]; i < first[ v + 1 ]; i++ )
            {
                int g = corners[ i ] / 3;
                if( g != f && dot( faceNormals, f * 3, g * 3 ) <= limit )
                    continue;
                for( int k = 0; k < 3; k++ )
                    normals[ corner * 3 + k ] += faceNormals[ g * 3 + k ];
            }

            normalize( normals, corner * 3 );
            indices[ corner ] = corner;
        }

        return new Object[] { normals, indices };
    }

    public static float[] getNormal( Object normals )
    {
        return ( float[] )( ( Object[] )normals )[ 0 ];
    }

    public static int[] getNormalI( Object normals )
    {
        return ( int[] )( ( Object[] )normals )[ 1 ];
    }

    private static float dot( float[] v, int a, int b )
    {
        return v[ a ] * v[ b ] + v[ a + 1 ] * v[ b + 1 ] + v[ a + 2 ] * v[ b + 2 ];
    }

    private static void normalize( float[] v, int at )
    {
        float len = ( float )Math.sqrt( dot( v, at, at ) );
        if( len > 0 )
            for( int k = 0; k < 3; k++ )
                v[ at + k ] /= len;
    }

    //------------------------------------------------------------------------------
    // Images
    //------------------------------------------------------------------------------

    // Loads an image and returns its ARGB pixels; width and height go into size.
    public static int[] imgLoad( URL url, int[] size, Component component )
    {
        return imgGrabber( imgWait( Toolkit.getDefaultToolkit().createImage( url ), component ), size );
    }

    public static Image imgWait( Image image, Component component )
    {
        MediaTracker tracker = new MediaTracker( component );

        tracker.addImage( image, 0 );
        try
        {
            tracker.waitForID( 0 );
        }
        catch( InterruptedException e )
        {
        }

        return image;
    }

    // Returns the image's ARGB pixels, or null when it has none.
    public static int[] imgGrabber( Image image, int[] size )
    {
        int width = image.getWidth( null );
        int height = image.getHeight( null );

        if( width <= 0 || height <= 0 )
            return null;

        int[] pixels = new int[ width * height ];
        PixelGrabber grabber = new PixelGrabber( image, 0, 0, width, height, pixels, 0, width );
        try
        {
            if( !grabber.grabPixels() )
                return null;
        }
        catch( InterruptedException e )
        {
            return null;
        }

        size[ 0 ] = width;
        size[ 1 ] = height;
        return pixels;
    }
}
