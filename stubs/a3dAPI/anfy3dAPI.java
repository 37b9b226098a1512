/*
 * Stand-in for the engine's API (the a3dAPI package is outside code and not
 * in this repository): the members that the player calls on its engine,
 * and no others.
 */
package a3dAPI;

import java.awt.Component;

/**
 * Declares every call the player makes on its renderer; a3dCORE in this package implements each
 * one without drawing anything.
 */
public interface anfy3dAPI
{
    Component getComponent();
    void setKeyCode( String code );
    void clearScene();

    // scene
    void setSceneRoot( int id );
    void setSceneCamera( int id );
    void addChild( int parent, int child );
    void remChild( int parent, int child );
    void delete( int id );
    void beginScene();
    void render();
    void endScene();
    int pick( float x, float y, float z, float dx, float dy, float dz,
              float[] hit, int[] hitMesh, float[] hitUV, float[] hitNormal );

    // settings
    void setFilter( int filter );
    void setBilinear( boolean on );
    void setBackgroundColor( float r, float g, float b );
    void setBackgroundImage( int[] pixels, int width, int height );
    void setFogActive( boolean on );
    void setFogLinear( float start, float end, float r, float g, float b );

    // cameras
    int createCamera();
    void setCameraPosition( int id, float x, float y, float z );
    void setCameraOrientation( int id, float x, float y, float z, float angle );
    void setCameraFov( int id, float fov );
    void setCameraPlanes( int id, float near, float far );

    // lights
    int createLightDirectional();
    int createLightOmni();
    void setLightDirection( int id, float x, float y, float z );
    void setLightPosition( int id, float x, float y, float z );
    void setLightAttenuation( int id, float constant, float linear, float quadratic );
    void setLightRadius( int id, float radius );
    void setLightColor( int id, float r, float g, float b );
    void setLightIntensity( int id, float intensity );
    void setLightActive( int id, boolean on );

    // materials and textures
    int createMaterial();
    void setMaterialDiffuse( int id, float r, float g, float b );
    void setMaterialEmissive( int id, float r, float g, float b );
    void setMaterialTransparency( int id, float transparency );
    int createTexture();
    void setTextureBilinear( int id, boolean on );
    void setTextureImage( int id, int[] pixels, int width, int height );

    // meshes and transforms
    int createMesh( float[] vertices, int[] vertexIndices, float[] uvs, int[] uvIndices,
                    float[] colors, int[] colorIndices, float[] normals, int[] normalIndices,
                    float[] weights, int[] weightIndices );
    void setMeshActive( int id, boolean on );
    void setMeshMaterial( int id, int material );
    void setMeshTexture( int id, int texture );
    void setMeshVertex( int id, float[] vertices );
    int createTransform();
    void setTransformMatrix( int id, float[] matrix );
}
