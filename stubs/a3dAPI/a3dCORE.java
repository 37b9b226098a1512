/*
 * Stand-in for the engine's renderer (outside code, not in this repository).
 * It lets the player run without the engine: its component is one blank AWT
 * Canvas, the create members hand out ids, pick hits nothing, and it draws
 * no scene.
 */
package a3dAPI;

import java.awt.Canvas;
import java.awt.Component;

/**
 * Every create call takes the next number from one counter that starts at 0, whatever kind of
 * object it makes, and delete never hands a number back. The mode argument is ignored, pick leaves
 * its four output arrays unchanged, and every other method does nothing.
 */
public class a3dCORE implements anfy3dAPI
{
    private final Canvas canvas = new Canvas();
    private int nextId;

    public a3dCORE( String mode )
    {
    }

    private int newId()
    {
        return nextId++;
    }

    public Component getComponent() { return canvas; }
    public void setKeyCode( String code ) {}
    public void clearScene() {}

    public void setSceneRoot( int id ) {}
    public void setSceneCamera( int id ) {}
    public void addChild( int parent, int child ) {}
    public void remChild( int parent, int child ) {}
    public void delete( int id ) {}
    public void beginScene() {}
    public void render() {}
    public void endScene() {}

    public int pick( float x, float y, float z, float dx, float dy, float dz,
                     float[] hit, int[] hitMesh, float[] hitUV, float[] hitNormal )
    {
        return -1;
    }

    public void setFilter( int filter ) {}
    public void setBilinear( boolean on ) {}
    public void setBackgroundColor( float r, float g, float b ) {}
    public void setBackgroundImage( int[] pixels, int width, int height ) {}
    public void setFogActive( boolean on ) {}
    public void setFogLinear( float start, float end, float r, float g, float b ) {}

    public int createCamera() { return newId(); }
    public void setCameraPosition( int id, float x, float y, float z ) {}
    public void setCameraOrientation( int id, float x, float y, float z, float angle ) {}
    public void setCameraFov( int id, float fov ) {}
    public void setCameraPlanes( int id, float near, float far ) {}

    public int createLightDirectional() { return newId(); }
    public int createLightOmni() { return newId(); }
    public void setLightDirection( int id, float x, float y, float z ) {}
    public void setLightPosition( int id, float x, float y, float z ) {}
    public void setLightAttenuation( int id, float constant, float linear, float quadratic ) {}
    public void setLightRadius( int id, float radius ) {}
    public void setLightColor( int id, float r, float g, float b ) {}
    public void setLightIntensity( int id, float intensity ) {}
    public void setLightActive( int id, boolean on ) {}

    public int createMaterial() { return newId(); }
    public void setMaterialDiffuse( int id, float r, float g, float b ) {}
    public void setMaterialEmissive( int id, float r, float g, float b ) {}
    public void setMaterialTransparency( int id, float transparency ) {}
    public int createTexture() { return newId(); }
    public void setTextureBilinear( int id, boolean on ) {}
    public void setTextureImage( int id, int[] pixels, int width, int height ) {}

    public int createMesh( float[] vertices, int[] vertexIndices, float[] uvs, int[] uvIndices,
                           float[] colors, int[] colorIndices, float[] normals, int[] normalIndices,
                           float[] weights, int[] weightIndices )
    {
        return newId();
    }
    public void setMeshActive( int id, boolean on ) {}
    public void setMeshMaterial( int id, int material ) {}
    public void setMeshTexture( int id, int texture ) {}
    public void setMeshVertex( int id, float[] vertices ) {}
    public int createTransform() { return newId(); }
    public void setTransformMatrix( int id, float[] matrix ) {}
}
