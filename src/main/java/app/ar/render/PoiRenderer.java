/*
 * Draws AR labels for points of interest with OpenGL ES. uploadPois and uploadSelectedPoi turn
 * label meshes into GL vertex, index and texture objects keyed by POI, and createPrograms builds
 * one shader program per render pass plus a shared pole quad. draw then renders each POI in front
 * of the camera as a pole followed by its label. Positions come from LV95 east/elevation/north,
 * are bent onto an earth-sized sphere by curvePosition, and are turned into camera-facing
 * billboards by computeBillboard. Each drawn POI and its billboard are kept so getRenderedPois can
 * project the label corners with modelMatrix; bufferLock guards the GL objects and maps shared by
 * uploads and drawing, and every GL call needs the GL context current on the calling thread.
 */
package app.ar.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Pair;

import ch.admin.swisstopo.augmentedreality.util.models.ArPoi;
import ch.admin.swisstopo.augmentedreality.util.models.PoiType;
import ch.admin.swisstopo.net.model.location.Lv95Coordinate;

import app.ar.math.ArVectorMath;
import app.ar.math.PoiLabelMesh;
import ar.calvevio.CornerItem;
import common.DistancedPoi;
import util.GlHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PoiRenderer {
    public static final String TAG = "b";

    /**
     * Texture name per POI, created in uploadPois; draw binds it to unit 0 before drawing that
     * POI's label mesh.
     */
    public HashMap<ArPoi, Integer> textureIds;

    /**
     * CPU copy of each POI's vertex floats, read by getRenderedPois to place the four label
     * corners.
     */
    public HashMap<ArPoi, float[]> vertexData;
    /**
     * Each POI as (east, elevation or 0, -north), so y points up and north runs along negative z;
     * draw skips POIs that have no entry here.
     */
    public HashMap<ArPoi, float[]> poiCoordinates;

    /**
     * One face-culling mode per render pass, indexed by the pass number from
     * RenderLayer.getOrder(); the constructor's single GL_BACK entry is replaced in
     * createPrograms.
     */
    public int[] cullModes;
    /**
     * GL program per render pass; the location arrays below share its index, so entry i of each
     * belongs to programs[i].
     */
    public int[] programs;
    public int[] modelViewLocs;
    public int[] modelViewProjLocs;
    public int[] poiOriginLocs;
    public int[] adjPoiOriginLocs;
    public int[] bbRightLocs;
    public int[] bbUpLocs;

    public int[] isLineLocs;
    public int[] textureLocs;
    public int[] positionAttribLocs;
    public int[] texCoordAttribLocs;
    /**
     * Per-pass map from extra uniform names to their locations, filled from the UniformParam
     * collections in createPrograms; draw throws for any parameter whose name is not in the map
     * for its pass.
     */
    public ArrayList<HashMap<String, Integer>> uniformLocationMaps;

    /**
     * GL buffer names per POI: one vertex buffer holding all positions followed by all texture
     * coordinates, and one buffer of 16-bit indices.
     */
    public HashMap<ArPoi, Integer> vertexBufferIds;
    public HashMap<ArPoi, Integer> indexBufferIds;

    /**
     * Byte offsets of the position and texture-coordinate blocks inside each POI's vertex buffer;
     * positions always start at 0.
     */
    public HashMap<ArPoi, Integer> positionOffsets;
    public HashMap<ArPoi, Integer> texCoordOffsets;

    /**
     * Number of short indices per POI, passed to glDrawElements.
     */
    public HashMap<ArPoi, Integer> indexCounts;

    /**
     * Buffers of the pole quad drawn under every label, built once in createPrograms and shared by
     * all POIs.
     */
    public int lineVertexBufferId;
    public int lineIndexBufferId;

    public int linePositionOffset;
    public int lineTexCoordOffset;

    public int lineIndexCount;

    /**
     * Buffers and texture of the selected POI's mesh; draw uses them instead of the regular ones
     * for a POI whose label equals the selected label. Null while nothing is selected.
     */
    public Integer selectedVertexBufferId;
    public Integer selectedIndexBufferId;
    public Integer selectedIndexCount;
    public Integer selectedPositionOffset;
    public Integer selectedTexCoordOffset;
    public Integer selectedTextureId;
    public float[] selectedVertexData;
    public float[] selectedCoord;

    /**
     * Lift factors for computeBillboard: a label is raised by its horizontal camera distance times
     * this value, e.g. 2000 m × 0.04 = 80 m for a peak and 2000 m × 0.05 = 100 m for other types.
     */
    public float peakScale = 0.04f;
    public float defaultScale = 0.05f;

    /**
     * POIs considered by draw; only those that also have uploaded data in poiCoordinates are
     * drawn.
     */
    public ArrayList<ArPoi> pois;
    public ArPoi selectedPoi;

    /**
     * Matrix used by getRenderedPois to project label corners; set to identity by createPrograms
     * and replaced by setModelMatrix.
     */
    public float[] modelMatrix;

    /**
     * Guards the POI maps, the GL buffer names and drawnPois between uploads, selection changes
     * and the buffer loop in draw.
     */
    public final Object bufferLock = new Object();

    /**
     * POIs and billboards from the last draw, in far-to-near order, read by getRenderedPois.
     */
    public ArrayList<Pair<ArPoi, PoiBillboard>> drawnPois;

    /**
     * Starts with no POIs, no selection and a single back-face culling mode; GL objects exist only
     * after createPrograms and the upload methods.
     */
    public PoiRenderer() {
        pois = new ArrayList<>();
        selectedPoi = null;

        cullModes = new int[] {GLES20.GL_BACK};
        modelMatrix = new float[16];

        drawnPois = new ArrayList<>();
    }

    /**
     * Camera-facing label frame: origin is the label's anchor in world space and right/up are its
     * axes, already scaled by the camera distance, so a mesh vertex (x, y) lies at origin +
     * x·right + y·up.
     */
    public static class PoiBillboard {
        public final float[] origin;
        public final float[] right;
        public final float[] up;

        public PoiBillboard(float[] origin, float[] right, float[] up) {
            this.origin =  origin;
            this.right = right;
            this.up = up;
        }

        /**
         * Takes the first four mesh vertices (x at j*3, y at j*3+1, z ignored), places each at
         * origin + x·right + y·up, multiplies by the given matrix and divides by w, then wraps the
         * four points with the POI. vertexData must hold at least 12 floats. Example: a projected
         * (4, 2, 1, 2) becomes (2, 1, 0.5).
         */
        public final CornerItem<ArPoi> projectCorners(ArPoi poi, float[] vertexData, float[] modelMatrix) {
            float[][] vertices = new float[4][3];
            for (int j = 0; j < 4; j++) {
                float[] point = ArVectorMath.Companion.addArrays(
                    ArVectorMath.Companion.addArrays(
                        origin,
                        ArVectorMath.Companion.scaleFloatArray(vertexData[j * 3], right)
                    ),
                    ArVectorMath.Companion.scaleFloatArray(vertexData[1 + j * 3], up)
                );
                // w = 1 marks a point, so the matrix's translation applies.
                float[] augVec = new float[] {point[0], point[1], point[2], 1f};
                float[] projVec = new float[4];
                Matrix.multiplyMV(projVec, 0, modelMatrix, 0, augVec, 0);
                // Perspective divide; w itself becomes 1 and is dropped.
                float[] normAug = ArVectorMath.Companion.divideArray(projVec, projVec[3]);
                vertices[j][0] = normAug[0];
                vertices[j][1] = normAug[1];
                vertices[j][2] = normAug[2];
            }
            return new CornerItem<>(poi, vertices);
        }

        public static float[] getRight(PoiBillboard billboard) {
            return billboard.right;
        }

        public static float[] getUp(PoiBillboard billboard) {
            return billboard.up;
        }

        public static float[] getOrigin(PoiBillboard billboard) {
            return billboard.origin;
        }

        /**
         * Static form of projectCorners, used by getRenderedPois.
         */
        public static CornerItem<ArPoi> buildQuad(PoiBillboard billboard, ArPoi poi, float[] vertexData, float[] modelMatrix) {
            return billboard.projectCorners(poi, vertexData, modelMatrix);
        }
    }

    /**
     * Replaces all POI GL data with one vertex buffer, index buffer and texture per mesh. Old
     * buffers and textures are deleted and drawnPois cleared first, all under bufferLock, so
     * draw's buffer loop waits until the new maps are in place. New ids go into local maps
     * assigned to the fields after the loop. A POI appearing twice ends with the ids of its last
     * mesh in every map; an empty collection leaves all maps empty.
     */
    public void uploadPois(Collection<PoiLabelMesh> poiMeshes) {
        final int numMeshes = poiMeshes.size();
        Iterator<PoiLabelMesh> meshIt = poiMeshes.iterator();

        ArrayList<ArPoi> poiLabels = new ArrayList<>(numMeshes);
        HashMap<ArPoi, float[]> vertexMap = new HashMap<>(numMeshes);
        HashMap<ArPoi, float[]> poiCoords = new HashMap<>(numMeshes);
        // These locals carry the same names as the fields, so inside the loop they hide the fields
        // until the assignments at the end.
        HashMap<ArPoi, Integer> vertexBufferIds = new HashMap<>(numMeshes);
        HashMap<ArPoi, Integer> indexBufferIds = new HashMap<>(numMeshes);
        HashMap<ArPoi, Integer> posOffsets = new HashMap<>(numMeshes);
        HashMap<ArPoi, Integer> texOffsets = new HashMap<>(numMeshes);
        HashMap<ArPoi, Integer> indexCounts = new HashMap<>(numMeshes);
        HashMap<ArPoi, Integer> textureIds = new HashMap<>(numMeshes);

        synchronized (bufferLock) {
            deletePoiBuffers();
            deletePoiTextures();
            this.drawnPois.clear();

            // The iterator is advanced once per counted mesh, so the collection must not change
            // during the call.
            for (int i = 0; i < numMeshes; i++) {
                PoiLabelMesh mesh = meshIt.next();
                ArPoi poi = mesh.getPoi();

                poiLabels.add(poi);
                // Data
                Buffer indexBuffer = mesh.getIndexBuffer();
                FloatBuffer vertexBuffer = mesh.getVertexBuffer();
                Buffer texBuffer = mesh.getTextureCoordBuffer();

                Lv95Coordinate coord = poi.getCoordinate();
                // Elevation defaults to 0 when absent; north is negated so it lies along -z in the
                // y-up GL frame.
                poiCoords.put(poi, new float[] {
                    (float)coord.getEast(),
                    (float)(coord.getElevation()==null?0:coord.getElevation()),
                    (float)-coord.getNorth()
                });

                // Buffers
                int[] buffers = new int[2];
                GLES20.glGenBuffers(2, buffers, 0);
                vertexBufferIds.put(poi, buffers[0]);
                indexBufferIds.put(poi, buffers[1]);

                // Offsets
                int posOffset = 0;
                // Positions then texture coordinates in one buffer, 4 bytes per float. E.g. 4
                // vertices × 3 floats = 12 floats put the texture block at byte 48, and 8 texture
                // floats make 80 bytes in all.
                int textOffset = posOffset + vertexBuffer.limit() * 4;
                int memorySize = textOffset + texBuffer.limit() * 4;
                posOffsets.put(poi, posOffset);
                texOffsets.put(poi, textOffset);

                // Vertex Upload
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds.get(poi));
                // Allocates the full size with no data, then fills the two blocks separately with
                // glBufferSubData.
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, memorySize, null, GLES20.GL_STATIC_DRAW);
                GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, posOffset, vertexBuffer.limit() * 4, vertexBuffer);
                GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, textOffset, texBuffer.limit() * 4, texBuffer);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                // Rewinds so the copy below reads from the first float; that copy feeds
                // getRenderedPois.
                vertexBuffer.rewind();

                float[] vertexTransferData = new float[vertexBuffer.limit()];
                vertexBuffer.get(vertexTransferData);
                vertexMap.put(poi, vertexTransferData);

                // Index Upload
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferIds.get(poi));
                // Indices are 16-bit, hence 2 bytes each here and GL_UNSIGNED_SHORT in draw.
                indexCounts.put(poi, indexBuffer.limit());
                GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.limit() * 2, indexBuffer, GLES20.GL_STATIC_DRAW);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                GlHelper.log(TAG, "OBJ buffer load: " + (i+1) + "/" + numMeshes);


                // Texture
                Bitmap bitmap = mesh.getTexture();
                int[] tempId = new int[1];

                // Unit 0 matches the u_Texture sampler value set in createPrograms.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glGenTextures(1, tempId, 0);

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tempId[0]);

                textureIds.put(poi, tempId[0]);

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Sized at 4 bytes per pixel to match the RGBA / UNSIGNED_BYTE upload below;
                // rewound because copyPixelsToBuffer advances the buffer position.
                ByteBuffer pixelBuffer = ByteBuffer.allocate(width * height * 4);
                bitmap.copyPixelsToBuffer(pixelBuffer);
                pixelBuffer.rewind();

                // Linear filtering without mipmaps, so level 0 alone makes the texture complete.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_RGBA8, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GlHelper.log(TAG, "Texture loading: " + (i+1) + "/" + numMeshes);
            }

            this.vertexData = vertexMap;
            this.poiCoordinates = poiCoords;
            this.vertexBufferIds = vertexBufferIds;
            this.positionOffsets = posOffsets;
            this.texCoordOffsets = texOffsets;
            this.indexBufferIds = indexBufferIds;
            this.indexCounts = indexCounts;
            this.textureIds = textureIds;
        }
    }

    /**
     * Same layout as one iteration of uploadPois, but into the selected* fields so draw can render
     * the selected label with its own mesh and texture. The previous selection's buffers and
     * texture are deleted first. The texture is uploaded straight from the bitmap with
     * GLUtils.texImage2D instead of a pixel copy. setSelectedPoi calls this while already holding
     * bufferLock, which works because Java monitors are reentrant.
     */
    public final void uploadSelectedPoi(PoiLabelMesh poiMesh) {
        synchronized (bufferLock) {
            deleteSelectedBuffers();
            deleteSelectedTexture();

            selectedPoi = poiMesh.getPoi();

            // Data
            Buffer indexBuffer = poiMesh.getIndexBuffer();
            FloatBuffer vertexBuffer = poiMesh.getVertexBuffer();
            Buffer texBuffer = poiMesh.getTextureCoordBuffer();

            Lv95Coordinate coord = selectedPoi.getCoordinate();
            selectedCoord = new float[] {
                (float)coord.getEast(),
                (float)(coord.getElevation()==null?0:coord.getElevation()),
                (float)-coord.getNorth()
            };

            // Buffers
            int[] buffers = new int[2];
            GLES20.glGenBuffers(2, buffers, 0);
            selectedVertexBufferId = buffers[0];
            selectedIndexBufferId = buffers[1];

            // Offsets
            int posOffset = 0;
            int textOffset = posOffset + vertexBuffer.limit() * 4;
            int memorySize = textOffset + texBuffer.limit() * 4;
            selectedPositionOffset = posOffset;
            selectedTexCoordOffset = textOffset;

            // Vertex Upload
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, selectedVertexBufferId);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, memorySize, null, GLES20.GL_STATIC_DRAW);
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, posOffset, vertexBuffer.limit() * 4, vertexBuffer);
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, textOffset, texBuffer.limit() * 4, texBuffer);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            vertexBuffer.rewind();

            float[] vertexTransferData = new float[vertexBuffer.limit()];
            vertexBuffer.get(vertexTransferData);
            selectedVertexData = vertexTransferData;

            // Index Upload
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, selectedIndexBufferId);
            selectedIndexCount = indexBuffer.limit();
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.limit() * 2, indexBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            GlHelper.log(TAG, "Selected Poi OBJ buffer load");


            // Texture
            Bitmap bitmap = poiMesh.getTexture();
            int[] tempId = new int[1];

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glGenTextures(1, tempId, 0);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tempId[0]);

            selectedTextureId = tempId[0];

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GlHelper.log(TAG, "Selected Poi Texture loading");
        }
    }

    /**
     * Builds the billboard for a POI at curvedPoiPos seen from position. The anchor keeps the
     * POI's x and z and is lifted by horizontal distance × scale; with positive curvature it is
     * raised to at least distance × curvature + terrainHeight + distance × scale. Example:
     * distance 1000, scale 0.04, curvature 0.02, terrain 500 and POI height 400 give 440, below 20
     * + 500 + 40 = 560, so 560 is used.
     */
    public final PoiBillboard computeBillboard(float[] position, float[] cameraForward, float[] curvedPoiPos, float curvature, float scale, float terrainHeight) {
        float[] relativePos = ArVectorMath.Companion.subtractArrays(
            position,
            curvedPoiPos
        );
        float distFactor = (float)Math.sqrt(
            Math.pow(position[0] - curvedPoiPos[0], 2) + Math.pow(position[2] - curvedPoiPos[2], 2) // Straight distance
        );

        // Unit vector from the POI to the camera; if the camera is straight above the POI its
        // cross product with (0, 1, 0) below is zero.
        float[] billboardBasisFt = ArVectorMath.Companion.normalizeArray(relativePos);
        float curvedY = distFactor * curvature + terrainHeight + distFactor * scale;

        float billboardY = curvedPoiPos[1] + distFactor * scale;
        if(curvature > 0 && billboardY < curvedY) {
            billboardY = curvedY;
        }

        float adjBillboardY = billboardY;
        float[] adjPoiCoord = new float[] {
                curvedPoiPos[0],
                adjBillboardY,
                curvedPoiPos[2]
        };

        // right = -(forward × up) is horizontal and perpendicular to the view direction, so labels
        // stay upright.
        float[] billboardBasisRt = ArVectorMath.Companion.normalizeArray(
            ArVectorMath.Companion.negateArray(
                ArVectorMath.Companion.crossProductFloats(
                    billboardBasisFt, new float[] {0, 1, 0}
                )
            )
        );
        // Perpendicular to both the camera's z axis and right, so the label plane faces the
        // camera.
        float[] billboardBasisUp = ArVectorMath.Companion.normalizeArray(
            ArVectorMath.Companion.crossProductFloats(
                cameraForward, billboardBasisRt
            )
        );

        // Scaling both axes by the camera's distance to the anchor keeps the label's angular size,
        // and so its screen size, about constant at any distance.
        float camDist = ArVectorMath.Companion.magnitudeArray(
            ArVectorMath.Companion.subtractArrays(
                position, adjPoiCoord)
        );

        return new PoiBillboard(
                adjPoiCoord,
                ArVectorMath.Companion.scaleFloatArray(
                        camDist,
                        billboardBasisRt
                ),
                ArVectorMath.Companion.scaleFloatArray(
                        camDist,
                        billboardBasisUp
                )
        );
    }

    /**
     * Builds one program per render pass from matching shader, uniform-collection and cull-mode
     * entries, caching the fixed uniform and attribute locations per pass. It also uploads the
     * pole quad shared by every label and resets modelMatrix to identity. Must run with a current
     * GL context before draw or release.
     */
    public void createPrograms(Context context, String[] vertexShaders, String[] fragmentShaders, List<Collection<UniformParam>> uniformParamsList, int[] cullModes) {
        if (vertexShaders.length != fragmentShaders.length || uniformParamsList.size() != vertexShaders.length || cullModes.length != vertexShaders.length) {
            throw new IllegalArgumentException("You must pass in the same number of vertex and fragment shaders, uniform collections and culling modes for multipass objects!");
        }

        final int numPrograms = vertexShaders.length;

        programs = new int[numPrograms];
        // Replaced by the caller's array after the loop, which is stored by reference.
        this.cullModes = new int[numPrograms];

        modelViewLocs = new int[numPrograms];
        modelViewProjLocs = new int[numPrograms];
        poiOriginLocs = new int[numPrograms];
        adjPoiOriginLocs = new int[numPrograms];
        bbRightLocs = new int[numPrograms];
        bbUpLocs = new int[numPrograms];
        isLineLocs = new int[numPrograms];
        textureLocs = new int[numPrograms];
        texCoordAttribLocs = new int[numPrograms];
        positionAttribLocs = new int[numPrograms];
        uniformLocationMaps = new ArrayList<>(numPrograms);

        for (int i = 0; i < numPrograms; i++) {
            int vertexShader = GlHelper.loadShader(TAG, context, GLES20.GL_VERTEX_SHADER, vertexShaders[i]);
            int fragmentShader = GlHelper.loadShader(TAG, context, GLES20.GL_FRAGMENT_SHADER, fragmentShaders[i]);

            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            // The program must be in use for the glUniform1i call on u_Texture below.
            GLES20.glUseProgram(program);

            GlHelper.log(TAG, "Program creation " + i);

            // A name absent from a shader yields -1, and GL ignores uniform calls on location -1,
            // so a pass's shaders may omit any of these.
            int modelViewLoc = GLES20.glGetUniformLocation(program, "u_ModelView");
            int modelViewProjLoc = GLES20.glGetUniformLocation(program, "u_ModelViewProjection");
            int poiOriginLoc = GLES20.glGetUniformLocation(program, "u_PoiOrigin");
            int adjPoiOriginLoc = GLES20.glGetUniformLocation(program, "u_AdjPoiOrigin");
            int bbRightLoc = GLES20.glGetUniformLocation(program, "u_BbRight");
            int bbUpLoc = GLES20.glGetUniformLocation(program, "u_BbUp");
            int isLineLoc = GLES20.glGetUniformLocation(program, "u_IsLine");

            int textLoc = GLES20.glGetUniformLocation(program, "u_Texture");
            // Binds the sampler to texture unit 0, the unit draw activates before binding each
            // label texture.
            GLES20.glUniform1i(textLoc, 0);
            int posLoc = GLES20.glGetAttribLocation(program, "a_Position");
            int texLoc = GLES20.glGetAttribLocation(program, "a_TexCoord");

            Collection<UniformParam> uniformParams = uniformParamsList.get(i);
            HashMap<String, Integer> uniformLocationMap = new HashMap<>(uniformParams.size());
            // Extra uniforms are looked up by name once here so draw can apply UniformParam values
            // without querying GL every frame.
            for (UniformParam uniformParam : uniformParams) {
                int uniformLocation = GLES20.glGetUniformLocation(program, uniformParam.getName());
                uniformLocationMap.put(uniformParam.getName(), uniformLocation);
            }

            programs[i] = program;
            modelViewLocs[i] = modelViewLoc;
            modelViewProjLocs[i] = modelViewProjLoc;
            bbRightLocs[i] = bbRightLoc;
            bbUpLocs[i] = bbUpLoc;
            poiOriginLocs[i] = poiOriginLoc;
            adjPoiOriginLocs[i] = adjPoiOriginLoc;
            isLineLocs[i] = isLineLoc;
            textureLocs[i] = textLoc;
            positionAttribLocs[i] = posLoc;
            texCoordAttribLocs[i] = texLoc;
            uniformLocationMaps.add(uniformLocationMap);

            GlHelper.log(TAG, "Program parameters " + i);
        }

        this.cullModes = cullModes;


        // Line Geometry and Mesh
        final float[] POLE_VERTICES = {
            -1, 0, 0,
            -1, 1, 0,
            1, 1, 0,
            1, 0, 0
        };

        final float[] POLE_VERTEX_DATA = {
            0, 1,
            0, 0,
            1, 0,
            1, 1
        };

        final short[] POLE_VERTEX_IDX = {
            0, 2, 1,
            0, 3, 2
        };

        int[] buffers = new int[2];
        GLES20.glGenBuffers(2, buffers, 0);
        lineVertexBufferId = buffers[0];
        lineIndexBufferId = buffers[1];

        Buffer poleIdxBuffer = ShortBuffer.wrap(POLE_VERTEX_IDX);
        Buffer poleVertexBuffer = FloatBuffer.wrap(POLE_VERTICES);
        Buffer poleTexBuffer = FloatBuffer.wrap(POLE_VERTEX_DATA);
        // Same two-block layout as the POI buffers: 12 position floats put texture coordinates at
        // byte 48, 80 bytes in total.
        int memorySize = 0;
        linePositionOffset = memorySize;
        memorySize += poleVertexBuffer.limit() * 4;
        lineTexCoordOffset = memorySize;
        memorySize += poleTexBuffer.limit() * 4;

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lineVertexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, memorySize, null, GLES20.GL_STATIC_DRAW);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, linePositionOffset, poleVertexBuffer.limit() * 4, poleVertexBuffer);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, lineTexCoordOffset, poleTexBuffer.limit() * 4, poleTexBuffer);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, lineIndexBufferId);
        // Six indices for the two triangles.
        lineIndexCount = poleIdxBuffer.limit();
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, lineIndexCount * 2, poleIdxBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GlHelper.log(TAG, "Line Mesh-Buffer creation");

        Matrix.setIdentityM(modelMatrix, 0);
    }

    /**
     * Frees the GL objects this renderer owns: programs, POI buffers and textures, the selected
     * POI's data through setSelectedPoi(null), and the pole buffers. programs must already exist.
     * The POI maps still hold the deleted ids afterwards, so createPrograms and uploadPois are
     * needed before drawing again.
     */
    public void release() {
        for (int program : this.programs) {
            GLES20.glDeleteProgram(program);
        }

        deletePoiBuffers();
        deletePoiTextures();
        setSelectedPoi(null);
        GLES20.glDeleteBuffers(2, new int[] {lineVertexBufferId, lineIndexBufferId}, 0);
        lineVertexBufferId = 0;
        lineIndexBufferId = 0;
    }

    /**
     * Copies the buffer names out of both maps into arrays for glDeleteBuffers; the maps are left
     * as they are and uploadPois replaces them afterwards.
     */
    public final void deletePoiBuffers() {
        if (vertexBufferIds != null || indexBufferIds != null) {
            int[] vertexBuffers = new int[vertexBufferIds.size()];
            Iterator<Integer> vertexBufferIdsIt = vertexBufferIds.values().iterator();
            int idx = 0;
            while (vertexBufferIdsIt.hasNext()) {
                vertexBuffers[idx] = vertexBufferIdsIt.next();
                idx++;
            }
            GLES20.glDeleteBuffers(vertexBuffers.length, vertexBuffers, 0);

            int[] indexBuffers = new int[indexBufferIds.size()];
            Iterator<Integer> indexBufferIdsIt = indexBufferIds.values().iterator();
            idx = 0;
            while (indexBufferIdsIt.hasNext()) {
                indexBuffers[idx] = indexBufferIdsIt.next();
                idx++;
            }
            GLES20.glDeleteBuffers(indexBuffers.length, indexBuffers, 0);
        }
    }

    /**
     * Deletes the selected POI's two buffers and nulls their ids, so a second call does nothing.
     */
    public final void deleteSelectedBuffers() {
        if (selectedVertexBufferId != null || selectedIndexBufferId != null) {
            GLES20.glDeleteBuffers(1, new int[] {selectedVertexBufferId}, 0);
            GLES20.glDeleteBuffers(1, new int[] {selectedIndexBufferId}, 0);
            selectedVertexBufferId = null;
            selectedIndexBufferId = null;
        }
    }

    /**
     * Deletes the selected texture and nulls its id, so repeated calls do nothing.
     */
    public final void deleteSelectedTexture() {
        if (selectedTextureId != null) {
            GLES20.glDeleteTextures(1, new int[] {selectedTextureId}, 0);
            selectedTextureId = null;
        }
    }

    /**
     * Deletes every per-POI texture; the local array hides the field, so the map is reached
     * through this.
     */
    public final void deletePoiTextures() {
        if (textureIds != null) {
            int[] textureIds = new int[this.textureIds.size()];
            Iterator<Integer> textureIdsIt = this.textureIds.values().iterator();
            int idx = 0;
            while (textureIdsIt.hasNext()) {
                textureIds[idx] = textureIdsIt.next();
                idx++;
            }
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        }
    }

    /**
     * Renders one pass: layer.getOrder() picks the program, cull mode and cached locations. It
     * sets depth, color and blend state, applies shared uniforms, curves every POI onto the
     * sphere, averages a curvature from peaks, keeps POIs in front of the camera, sorts them far
     * to near and, under bufferLock, draws for each a pole quad and then its label mesh, recording
     * the billboard in drawnPois. Returns at once when there are no POIs or no uploaded
     * coordinates.
     */
    public void draw(float[] viewMatrix, float[] projMatrix, Collection<UniformParam> uniformParams, RenderLayer layer, float groundHeight) {
        if (pois == null || pois.isEmpty() || poiCoordinates == null) {
            return;
        }

        ArPoi poi;
        float[] cameraPos;
        float[] cameraGroundProjection;
        float[] curvedCoord;

        GlHelper.log(TAG, "Before draw");

        float[] camTransfGlobal = new float[16];
        // Inverting the view matrix gives the camera-to-world transform: indices 12-14 hold the
        // camera position and 8-10 its z axis in world space.
        Matrix.invertM(camTransfGlobal, 0, viewMatrix, 0);

        // START DRAWING
        final int passes = layer.getOrder();
        int[] cullModes = this.cullModes;
        // An order at or past the program count throws instead of drawing with a missing program.
        if (programs.length > passes) {
            GLES20.glUseProgram(programs[passes]);
        } else {
            throw new IllegalArgumentException("Inconsistent render pass indicator " + passes + "for " + programs.length + "available programs");
        }

        // OpenGL Setup
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // A visible layer writes depth only, with GL_LESS and color masked off; otherwise it
        // writes color without depth, with GL_LEQUAL so fragments at an already stored depth still
        // pass.
        if (layer.isVisible()) {
            GLES20.glDepthFunc(GLES20.GL_LESS);
            GLES20.glDepthMask(true);
            GLES20.glColorMask(false, false, false, false);
        } else {
            GLES20.glDepthFunc(GLES20.GL_LEQUAL);
            GLES20.glDepthMask(false);
            GLES20.glColorMask(true, true, true, true);
        }
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(cullModes[passes]);
        GLES20.glEnable(GLES20.GL_BLEND);
        // ONE / ONE_MINUS_SRC_ALPHA blends colors that carry premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glUniformMatrix4fv(modelViewLocs[passes], 1, false, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(modelViewProjLocs[passes], 1, false, projMatrix, 0);

        // Set Uniforms
        HashMap<String, Integer> uniformLocationMap = uniformLocationMaps.get(passes);
        // Each parameter must have been registered for this pass in createPrograms; a missing name
        // throws after the earlier parameters were already applied.
        for (UniformParam uniformParam : uniformParams) {
            if (uniformLocationMap.containsKey(uniformParam.getName())) {
                uniformParam.apply(uniformLocationMap.get(uniformParam.getName()));
            } else {
                throw new IllegalArgumentException("Uniform identifier not found. Make sure to define it while creating the object");
            }
        }

        // Compute camPos and the POIs in front of the camera
        cameraPos = new float[]{
            camTransfGlobal[12],
            camTransfGlobal[13],
            camTransfGlobal[14]
        };
        // The camera position dropped to y = 0, the ground point straight below it.
        cameraGroundProjection = new float[] {cameraPos[0], 0, cameraPos[2]};
        float[] camForward = new float[] {
            camTransfGlobal[8],
            camTransfGlobal[9],
            camTransfGlobal[10]
        };

        // Centre of the earth sphere below the camera (radius 6366743 m)
        float[] basePoint = ArVectorMath.Companion.subtractArrays(
            cameraGroundProjection,
            ArVectorMath.Companion.scaleFloatArray(
                6.366743E06F,
                new float[] {0, 1, 0}
            )
        );

        ArrayList<DistancedPoi> labeledPois = new ArrayList<>();
        float curvature = 0;
        int numPeaks = 0;
        float curvatureAcc = 0;
        // Peaks are counted for curvature before the facing test, so peaks behind the camera count
        // too.
        for (ArPoi labeledPoi : pois) {
            if (!poiCoordinates.containsKey(labeledPoi)) continue;
            curvedCoord = this.curvePosition(
                    poiCoordinates.get(labeledPoi),
                    cameraGroundProjection,
                    basePoint
            );
            float distFactor = (float)Math.sqrt(
                Math.pow(cameraPos[0] - curvedCoord[0], 2) + Math.pow(cameraPos[2] - curvedCoord[2], 2) // Straight distance
            );

            if (labeledPoi.getType() == PoiType.PEAK) {
                // Per-peak slope: height above groundHeight over horizontal distance, floored at 0
                // and capped at 0.1. E.g. 300 m above ground at 6000 m gives 0.05, and 2000 m at
                // 5000 m gives 0.4, capped to 0.1; their mean curvature is 0.075.
                curvatureAcc += Math.min(0.1f, Math.max(0, (curvedCoord[1] - groundHeight)) / distFactor);
                ++numPeaks;
            }

            // camForward is the camera's +z axis, which points backward under the GL convention of
            // looking down -z, so a positive dot product of (camera - POI) with it puts the POI in
            // front.
            if (ArVectorMath.Companion.dotProductFloats(
                    ArVectorMath.Companion.subtractArrays(
                            cameraPos,
                            curvedCoord
                    ),
                    camForward
            ) > 0) {
                labeledPois.add(new DistancedPoi(labeledPoi, curvedCoord, distFactor));
            }
        }
        // Mean over peaks, 0 when there are none; only peak billboards use it.
        curvature = numPeaks==0?0:(curvatureAcc / numPeaks);

        // Far to near, so nearer labels are drawn last and blend over farther ones.
        Collections.sort(labeledPois, (poi1, poi2) -> -Float.compare(poi1.getDistance(), poi2.getDistance()));

        GLES20.glEnableVertexAttribArray(positionAttribLocs[passes]);
        GLES20.glEnableVertexAttribArray(texCoordAttribLocs[passes]);

        // The lock covers the whole buffer loop, so uploads and selection changes wait until every
        // label is drawn.
        synchronized (bufferLock) {
            drawnPois.clear();
            for (DistancedPoi labeledPoi : labeledPois) {
                int textureId;
                int vertexBuffer;
                int posOffset;
                int texCoordOffset;
                int indexBuffer;
                int indexCount;

                poi = labeledPoi.getPoi();
                float[] poiPos = labeledPoi.getPosition();

                // Label equality, not object identity, selects the selected mesh;
                // uploadSelectedPoi sets the selected ids together with selectedPoi, so they are
                // present here.
                if (selectedPoi != null && poi.getLabel().equals(selectedPoi.getLabel())) {
                    textureId = selectedTextureId;
                    vertexBuffer = selectedVertexBufferId;
                    posOffset = selectedPositionOffset;
                    texCoordOffset = selectedTexCoordOffset;
                    indexBuffer = selectedIndexBufferId;
                    indexCount = selectedIndexCount;
                } else {
                    // A POI reaching this branch has coordinates, so the same upload put it into
                    // all these maps.
                    textureId = textureIds.get(poi);
                    vertexBuffer = vertexBufferIds.get(poi);
                    posOffset = positionOffsets.get(poi);
                    texCoordOffset = texCoordOffsets.get(poi);
                    indexBuffer = indexBufferIds.get(poi);
                    indexCount = indexCounts.get(poi);
                }

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

                boolean isPeak = poi.getType() == PoiType.PEAK;
                // Only peaks get the averaged curvature and peakScale; other types use 0 and
                // defaultScale.
                PoiBillboard billboard = this.computeBillboard(
                        cameraPos,
                        camForward,
                        poiPos,
                        isPeak?curvature:0,
                        isPeak?peakScale:defaultScale,
                        groundHeight
                );
                drawnPois.add(new Pair<>(poi, billboard));

                // The shader gets both the curved POI position and the lifted billboard anchor,
                // along with the scaled axes.
                GLES20.glUniform3fv(poiOriginLocs[passes], 1, poiPos, 0);
                GLES20.glUniform3fv(adjPoiOriginLocs[passes], 1, PoiBillboard.getOrigin(billboard), 0);
                GLES20.glUniform3fv(bbRightLocs[passes], 1, PoiBillboard.getRight(billboard), 0);
                GLES20.glUniform3fv(bbUpLocs[passes], 1, PoiBillboard.getUp(billboard), 0);
                // Line
                GLES20.glUniform1i(isLineLocs[passes], 1);

                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lineVertexBufferId);
                // Stride 0 means tightly packed: 3 floats per position and 2 per texture
                // coordinate, each block starting at its byte offset in the bound buffer.
                GLES20.glVertexAttribPointer(positionAttribLocs[passes], 3, GLES20.GL_FLOAT, false, 0, linePositionOffset);
                GLES20.glVertexAttribPointer(texCoordAttribLocs[passes], 2, GLES20.GL_FLOAT, false, 0, lineTexCoordOffset);

                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, lineIndexBufferId);
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, lineIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);

                GLES20.glUniform1i(isLineLocs[passes], 0);

                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
                GLES20.glVertexAttribPointer(positionAttribLocs[passes], 3, GLES20.GL_FLOAT, false, 0, posOffset);
                GLES20.glVertexAttribPointer(texCoordAttribLocs[passes], 2, GLES20.GL_FLOAT, false, 0, texCoordOffset);

                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
                if (selectedPoi != null) GlHelper.log(TAG, "selected Poi");
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);

                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            }
        }

        // Reset State
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionAttribLocs[passes]);
        GLES20.glDisableVertexAttribArray(texCoordAttribLocs[passes]);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlHelper.log(TAG, "After draw");
    }

    /**
     * Projects the label corners recorded by the last draw with modelMatrix, one CornerItem per
     * drawn POI in far-to-near order, using each POI's entry in vertexData. Results reflect the
     * last draw, not the current POI list.
     */
    public Collection<CornerItem<ArPoi>> getRenderedPois() {
        ArrayList<CornerItem<ArPoi>> poiQuads = new ArrayList<>(drawnPois.size());
        for (Pair<ArPoi, PoiBillboard> drawnPoi : drawnPois) {
            poiQuads.add(PoiBillboard.buildQuad(drawnPoi.second, drawnPoi.first, vertexData.get(drawnPoi.first), modelMatrix));
        }
        return poiQuads;
    }

    // Bends the POI position onto a sphere of 6366743 m radius around basePoint, keeping its height above ground.
    public final float[] curvePosition(float[] poiCoord, float[] groundPointProjected, float[] basePoint) {
        float[] poiGlobalCoord = new float[] {poiCoord[0], 0, poiCoord[2]};
        float[] projectedPoiDirection = ArVectorMath.Companion.subtractArrays(
            poiGlobalCoord,
            groundPointProjected
        );
        double theta = ArVectorMath.Companion.magnitudeArray(
            projectedPoiDirection
        ) / 6.366743E06F;
        float[] curvedGroundProjection = ArVectorMath.Companion.addArrays(
            basePoint,
            ArVectorMath.Companion.addArrays(
                ArVectorMath.Companion.scaleFloatArray(
                    (float)(Math.sin(theta) * 6.366743E06),
                    ArVectorMath.Companion.normalizeArray(projectedPoiDirection)
                ),
                ArVectorMath.Companion.scaleFloatArray(
                    (float)(Math.cos(theta) * 6.366743E06),
                    new float[] {0, 1, 0}
                )
            )
        );
        return ArVectorMath.Companion.addArrays(
            curvedGroundProjection,
            ArVectorMath.Companion.scaleFloatArray(
                poiCoord[1],
                ArVectorMath.Companion.normalizeArray(
                    ArVectorMath.Companion.subtractArrays(
                        curvedGroundProjection,
                        basePoint
                    )
                )
            )
        );
    }

    /**
     * Copies the collection, so later changes to the caller's collection do not reach draw.
     */
    public void setPois(Collection<ArPoi> poiCollection) {
        synchronized (bufferLock) {
            pois = new ArrayList<>(poiCollection);
        }
    }

    /**
     * A mesh selects and uploads that POI; null deletes the selected GL objects and clears every
     * selected field.
     */
    public void setSelectedPoi(PoiLabelMesh poiMesh) {
        synchronized (bufferLock) {
            if (poiMesh != null) {
                uploadSelectedPoi(poiMesh);
            } else {
                deleteSelectedBuffers();
                deleteSelectedTexture();
                selectedPoi = null;
                selectedVertexData = null;
                selectedCoord = null;
                selectedPositionOffset = null;
                selectedTexCoordOffset = null;
                selectedIndexCount = null;
            }
        }
    }

    public void setModelMatrix(float[] value) {
        // Stores a copy of the first 16 floats; a shorter array is padded with zeros by
        // Arrays.copyOf.
        modelMatrix = Arrays.copyOf(value.clone(), 16);
    }
}
