/*
 * Batches 2D quads and textured polygons into one vertex array and one index array, then draws
 * them with few GL calls, because one draw can sample several textures: each vertex carries the
 * texture unit index its texture was given. Each draw method calls activateTexture for that index,
 * writes seven floats per vertex and offsets its indices by the vertices already queued. flush
 * uploads both arrays, binds changed units, applies blending and renders. Calls run begin, draws,
 * then end, and matrix, shader and blend changes flush queued geometry first. Optional modes save
 * per-texture UV coverage as PNGs or mark dense triangles.
 */
package com.dralevia.engine.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ScreenUtils;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.debug.ArbitraryDelayedRenderer;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance owns one mesh, one vertex float array and one index array, all sized in the
 * constructor and never resized, so every draw checks capacity and flushes when the next shape
 * would not fit.
 */
public class PolygonSpriteBatchMultiTextureMULTIBIND implements PolyBatchWithEncodingOverride {

    private static final Logger logger = LoggerFactory.getLogger(PolygonSpriteBatchMultiTextureMULTIBIND.class);
    public static boolean ALLOWED_TO_HACK = false;
    /**
     * Incremented by every flush of every instance; nothing in this class resets it, unlike the
     * per-instance renderCalls.
     */
    public static int totalRenderCalls = 0;
    /**
     * Has effect only while EngineGlobal.isDebugMode() is also true; flush then overlays dense
     * triangles before rendering.
     */
    public static boolean DEBUG_DENSITY = false;

    /**
     * Shared by all instances: each constructor overwrites it with the unit count its shader
     * compiled with, and activateTexture and setupMatrices read it.
     */
    static public int maxTextureUnits;

    /**
     * Layout per vertex: x, y at 0 and 1, packed colour at 2, u, v at 3 and 4, texture unit index
     * at 5, custom info at 6. The mesh attribute list, the hard-coded offsets idx + 5 and idx + 6
     * and the literal 7 in the density overlay all assume this order and size.
     */
    static final int VERTEX_SIZE = 2 + 1 + 2 + 1 + 1; // <--- very important to update according to attributes!
    static final int SPRITE_SIZE = 4 * VERTEX_SIZE;

    /**
     * Summed to reach a field inside a vertex, e.g. POSITION + COLOR + UV = 5 is the texture index
     * slot read by the hotspot and density code.
     */
    static final int POSITION_COMPONENTS = 2; // 2
    /**
     * One float, because the RGBA bytes are packed into a single float by NumberUtils.
     */
    static final int COLOR_COMPONENTS = 1; // 1
    static final int UV_COMPONENTS = 2; // 2
    static final int TEXTURE_INDEX_COMPONENTS = 1; // 1
    static final int CUSTOM_INFO_COMPONENTS = 1;

    /**
     * Slots fill from 0 upward, so usedTextures[0 .. currentTextureLFUSize - 1] are always the
     * occupied ones; begin and clearOutTextureCache reset it to 0.
     */
    private int currentTextureLFUSize = 0; // how many textures were used since flush?
    private int currentTextureLFUSwaps = 0;

    /**
     * Set whenever a slot gets a new texture; flush then binds every occupied slot to its unit and
     * clears it, so unchanged batches skip the binds.
     */
    private boolean dirtyTextureArray = true;

    /**
     * Holds the value written into every vertex's custom_info attribute; setCustomInfo replaces it
     * and only later draws see the new value.
     */
    private float[] customInfoArray = new float[CUSTOM_INFO_COMPONENTS];

    /**
     * Reciprocals of the size of the texture last passed to activateTexture; the srcX/srcY draw
     * methods use them to turn pixel coordinates into UVs, so they must be read after
     * activateTexture.
     */
    private float invTexWidth = 0, invTexHeight = 0;

    /**
     * True between begin and end; draw methods throw when it is false.
     */
    private boolean drawing;

    private final Matrix4 transformMatrix = new Matrix4();
    private final Matrix4 projectionMatrix = new Matrix4();
    /**
     * Always projection × transform, rebuilt by setupMatrices and uploaded as u_projTrans; the
     * density overlay also reads its scale terms.
     */
    private final Matrix4 combinedMatrix = new Matrix4();

    /**
     * Defaults are ONE / ONE_MINUS_SRC_ALPHA, premultiplied-alpha blending, which matches the
     * premultiplying setColor does by default.
     */
    private boolean blendingDisabled;
    private int blendSrcFunc = GL20.GL_ONE;
    private int blendDstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
    private int blendSrcFuncAlpha = GL20.GL_ONE;
    private int blendDstFuncAlpha = GL20.GL_ONE_MINUS_SRC_ALPHA;

    private Texture lastTexture;
    /**
     * Packed tint written into each vertex unless custom colour encoding is on; defaults to white.
     */
    float color = Color.WHITE.toFloatBits();
    /**
     * Scratch object reused by getColor and setCustomEncodingColour, so a Color returned by
     * getColor changes under the caller on the next such call.
     */
    private Color tempColor = new Color(1, 1, 1, 1);

    /**
     * While true, every draw writes customColourBitsToBeEncoded instead of the tint or, in the
     * raw-vertex draws, instead of the caller's colour.
     */
    private boolean customColourEncoding;
    private float customColourBitsToBeEncoded;

    /**
     * While true, each flush first paints the queued triangles' UV coverage into one framebuffer
     * per texture in hotspotFBOs.
     */
    private boolean hotspotTracking = false;
    private ObjectMap<Texture, FrameBuffer> hotspotFBOs = new ObjectMap<>();
    private final Matrix4 hotspotProjection = new Matrix4();
    /**
     * Both helpers are created lazily by startHotspotAtlasGen and kept for later sessions.
     */
    private ImmediateModeRenderer20 hotspotRenderer;
    private SpriteBatch hotspotTextureBatch;

    /**
     * Flushes since the last begin.
     */
    public int renderCalls = 0;
    /**
     * Largest triangleIndex seen in one flush, so it counts indices (three per triangle); nothing
     * here resets it.
     */
    public int maxTrianglesInBatch = 0;

    /**
     * Returns the static count from the most recently constructed batch.
     */
    public static int getMaxTextureUnits() {
        return maxTextureUnits;
    }

    /**
     * When true, setColor multiplies r, g and b by alpha before packing.
     */
    private boolean pmaColours = true;

    /**
     * Clears framebuffers left from an earlier session so each session starts from fresh copies of
     * the textures.
     */
    public void startHotspotAtlasGen() {
        hotspotTracking = true;
        hotspotFBOs.clear();
        if (hotspotRenderer == null) {
            // 15000 vertices maximum, no normals, per-vertex colours and no texture coordinates,
            // since hotspot triangles are flat-coloured.
            hotspotRenderer = new ImmediateModeRenderer20(1500 * 10, false, true, 0);
        }
        if (hotspotTextureBatch == null) {
            hotspotTextureBatch = new SpriteBatch();
        }
        logger.info("Hotspot atlas generation started");
    }

    /**
     * Writes one PNG per texture touched since startHotspotAtlasGen, then frees the framebuffers;
     * call it outside begin/end because it binds framebuffers.
     */
    public void endHotspotAtlasGen() {
        hotspotTracking = false;
        for (ObjectMap.Entry<Texture, FrameBuffer> entry : hotspotFBOs) {
            Texture tex = entry.key;
            FrameBuffer fbo = entry.value;
            // The framebuffer must be bound while its pixels are read, hence begin and end around
            // getFrameBufferPixmap.
            fbo.begin();
            Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, fbo.getWidth(), fbo.getHeight());
            fbo.end();
            String filename;
            // File-backed textures are named after their source file; others by GL handle and
            // size, e.g. handle 12 at 512x256 gives texture_12_512x256.
            if (tex.getTextureData() instanceof FileTextureData) {
                filename = ((FileTextureData) tex.getTextureData()).getFileHandle().nameWithoutExtension();
            } else {
                filename = "texture_" + tex.getTextureObjectHandle() + "_" + tex.getWidth() + "x" + tex.getHeight();
            }
            String fileName = "hotspot-atlas/" + filename + ".png";
            // Relative to local storage, so files land in a hotspot-atlas folder there.
            PixmapIO.writePNG(Gdx.files.local(fileName), pixmap);
            pixmap.dispose();
            logger.info("Saved hotspot atlas page: " + fileName);
        }
        // Disposal runs in a separate pass after every page has been saved.
        for (ObjectMap.Entry<Texture, FrameBuffer> entry : hotspotFBOs) {
            entry.value.dispose();
        }
        hotspotFBOs.clear();
        logger.info("Hotspot atlas generation finished");
    }

    /**
     * Maps a texture to the one sampled in its place while sampleEmissive is true.
     */
    public interface EmissiveTextureProvider {
        Texture getEmissiveTexture(Texture texture);
    }
    private EmissiveTextureProvider emissiveTextureProvider;

    private Texture lastEmissiveTexture;
    /**
     * When true, activateTexture asks emissiveTextureProvider for a substitute, so a provider must
     * be set first or the call fails with a NullPointerException.
     */
    private boolean sampleEmissive;

    public void setEmissiveTextureProvider(EmissiveTextureProvider provider) {
        this.emissiveTextureProvider = provider;
    }

    /** Constructs a batch with room for 2000 vertices and the default shader. */
    public PolygonSpriteBatchMultiTextureMULTIBIND () {
        // 2000 vertices and, through the next constructor, 4000 triangles, i.e. 12000 indices.
        this(2000, null);
    }

    /** Constructs a batch with the default shader. */
    public PolygonSpriteBatchMultiTextureMULTIBIND (int size) {
        // Triangle capacity defaults to twice the vertex count, e.g. 1000 vertices give 2000
        // triangles and 6000 indices.
        this(size, size * 2, null);
    }

    public PolygonSpriteBatchMultiTextureMULTIBIND (int size, ShaderProgram defaultShader) {
        this(size, size * 2, defaultShader);
    }

    /**
     * While true, setBlendFunction and setBlendFunctionSeparate return at once; enableBlending and
     * disableBlending still work.
     */
    private boolean shouldIgnoreBlendChanges;

    /**
     * @param size max number of vertices in a single batch, at most 32767
     * @param maxSprites triangle capacity, the index buffer holds maxSprites * 3 indices
     * @param defaultShader shader to use, or null to compile the default one (owned by this batch)
     */
    public PolygonSpriteBatchMultiTextureMULTIBIND (int size, int maxSprites, ShaderProgram defaultShader) {
        // Starting custom_info value, written into every vertex until setCustomInfo replaces it.
        customInfoArray[0] = 69;

        // 32767 is max vertex index, so 32767 / 4 vertices per sprite = 8191 sprites max.
        if (size > 32767) throw new IllegalArgumentException("Can't have more than 32767 vertices per batch: " + size);

        // Oversized buffer; glGetIntegerv writes one value and only the first int is read.
        IntBuffer buffer = BufferUtils.newIntBuffer(32);
        Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_IMAGE_UNITS, buffer);

        maxTextureUnits = buffer.get();

        // Falls back to 8 units when the driver reports nothing usable.
        if (maxTextureUnits <= 0) {
            maxTextureUnits = 8;
        }

        // Kept because tryToCompile halves the static count on each failure; the unrolled retry
        // restarts from the full driver count, not the reduced one.
        int safeTextureUnits = maxTextureUnits;

        if (defaultShader == null) {
            shader = tryToCompile(false);
            if (shader == null) {
                // retry with the texture array unrolled, starting again from the full unit count
                SpriteShaderCompiler.UNROLL_TEXTURE_ARRAY = true;
                maxTextureUnits = safeTextureUnits;
                shader = tryToCompile(true);
                if (shader == null) throw new GdxRuntimeException("Couldn't compile core shader");
            }
            // Only a shader built here is disposed by dispose; a passed-in one stays the caller's.
            ownsShader = true;
        } else
            shader = defaultShader;

        // Sized after compilation, so the arrays match the unit count the shader finally compiled
        // with.
        usedTextures = new Texture[maxTextureUnits];
        usedTexturesLFU = new int[maxTextureUnits];

        // Holds 0, 1, …, n−1 so sampler i in u_textures reads unit i, matching the unit indices
        // activateTexture returns; flip readies it for glUniform1iv.
        textureUnitIndicesBuffer = BufferUtils.newIntBuffer(maxTextureUnits);
        for (int i = 0; i < maxTextureUnits; i++) {
            textureUnitIndicesBuffer.put(i); // sampler i reads texture unit i
        }
        ((Buffer) textureUnitIndicesBuffer).flip();

        // Uses a vertex buffer with VAO when GL 3 is available, else client-side vertex arrays.
        Mesh.VertexDataType vertexDataType = (Gdx.gl30 != null) ? Mesh.VertexDataType.VertexBufferObjectWithVAO : Mesh.VertexDataType.VertexArray;
        // Attribute order must match the seven-float layout in VERTEX_SIZE; the packed colour
        // declares 4 components but occupies one float. The index count maxSprites * 3 matches the
        // triangles array.
        mesh = new Mesh(vertexDataType, false, size, maxSprites * 3, new VertexAttribute(VertexAttributes.Usage.Position, POSITION_COMPONENTS, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, "a_color"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, UV_COMPONENTS, "a_texCoord0"),
                new VertexAttribute(VertexAttributes.Usage.Generic, TEXTURE_INDEX_COMPONENTS, "texture_index"),
                new VertexAttribute(VertexAttributes.Usage.Generic, CUSTOM_INFO_COMPONENTS, "custom_info") // per-vertex value set through setCustomInfo
        );

        // size counts vertices, so the float array is size × 7, e.g. 2000 × 7 = 14000 floats.
        vertices = new float[size * VERTEX_SIZE];
        triangles = new short[maxSprites * 3];

        // Default projection maps screen pixels, origin bottom-left; setProjectionMatrix replaces
        // it.
        projectionMatrix.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

    }

    /** Compiles the default shader, halving the texture unit count after each failure. */
    private ShaderProgram tryToCompile(boolean assumeSafe) {
        // On each failure the static unit count halves before retrying, e.g. 16, 8, 4, 2, 1; a
        // failure at 1 gives null so the constructor can retry or throw. Compile errors are
        // printed, exceptions logged as stack traces.
        while (maxTextureUnits > 0) {
            try {
                ShaderProgram newShader = createDefaultShader();
                if (newShader.isCompiled()) {
                    return newShader;
                } else System.out.println(newShader.getLog());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (maxTextureUnits == 1)
                return null;
            maxTextureUnits = maxTextureUnits / 2;
        }
        return null;
    }

    /** Builds the default sprite shader. */
    private ShaderProgram createDefaultShader() {
        // Both sources are resolved by the same key, so the vertex and fragment stages always come
        // from one pair.
        FileHandle rasterSpriteVertex = ShaderSourceProvider.resolveVertex("core/defaultSprite");
        FileHandle rasterSpriteFrag = ShaderSourceProvider.resolveFragment("core/defaultSprite");

        ShaderFlags flags = new ShaderFlags();

        return SpriteShaderCompiler.getOrCreateShader("core/defaultSprite", rasterSpriteVertex.readString(), rasterSpriteFrag.readString(), flags);
    }

    @Override
    public void begin () {
        // Each begin restarts texture-slot assignment, so units are allocated again from slot 0.
        if (drawing) throw new IllegalStateException("PolygonSpriteBatch.end must be called before begin.");
        renderCalls = 0;
        currentTextureLFUSize = 0;
        currentTextureLFUSwaps = 0;

        Arrays.fill(usedTextures, null);
        Arrays.fill(usedTexturesLFU, 0);

        // Depth writes stay off while the batch draws; end turns them back on.
        Gdx.gl.glDepthMask(false);
        if (customShader != null)
            customShader.begin();
        else
            shader.begin();
        // Must follow shader.begin, because the matrix and sampler uniforms go to the bound
        // program.
        setupMatrices();

        drawing = true;
    }

    /**
     * Assigns the texture to a texture unit, replacing the least frequently used one when all units are taken.
     * @return index of texture unit to which this texture is assigned
     */
    private int activateTexture(Texture texture) {
        // this method is very performance-critical!

        if (sampleEmissive) {
            // The substitute's size and handle are used from here on, so invTexWidth and the slot
            // refer to the emissive texture.
            texture = emissiveTextureProvider.getEmissiveTexture(texture);
        }

        invTexWidth = 1.0f / texture.getWidth();
        invTexHeight = 1.0f / texture.getHeight();

        // Slots are compared by GL handle, so two Texture objects sharing one GL texture share one
        // unit.
        int textureObjectHandle = texture.getTextureObjectHandle();

        // two textures with same GL object?
        for (int i = 0; i < currentTextureLFUSize; i++) {

            // A hit only raises that slot's usage count; nothing is rebound.
            if (textureObjectHandle == usedTextures[i].getTextureObjectHandle()) {
                usedTexturesLFU[i]++;
                return i;
            }
        }
        // While a unit is free the texture takes the next slot in order and the binding is marked
        // dirty for the next flush.
        if (currentTextureLFUSize < maxTextureUnits) {
            // texture not used, but a free spot is available
            int freeTextureUnit = currentTextureLFUSize;
            usedTextures[freeTextureUnit] = texture;
            dirtyTextureArray = true;
            usedTexturesLFU[freeTextureUnit]++;
            currentTextureLFUSize++;

            return freeTextureUnit;
        }
        // so we don't have a reusable texture object

        // flush in case we need to replace a texture
        if (vertexIndex > 0)
            flush();

        // Finds the least-used slot; the <= makes ties go to the highest index. Example with
        // counts [4, 2, 8, 2]: min 2 at index 3, max 8, sum 16.
        int minLFU = usedTexturesLFU[0]; // least frequently used index
        int indexMin = 0;

        int maxLFU = 0;
        int sumLFU = 0;

        for (int j = 0; j < maxTextureUnits; j++) {
            int tlfu = usedTexturesLFU[j];

            maxLFU = Math.max(tlfu, maxLFU);
            sumLFU += tlfu;

            if (tlfu <= minLFU) {
                minLFU = tlfu;
                indexMin = j;
            }
        }

        // Counts are rescaled to percent of the busiest slot so they stay small; the example
        // becomes [50, 25, 100, 25]. maxLFU is at least 1 here because each full slot was counted
        // when filled.
        for (int i = 0; i < maxTextureUnits; i++) {
            usedTexturesLFU[i] = usedTexturesLFU[i] * 100 / maxLFU;
        }

        // The new texture starts at the average, here 16 × 100 / (8 × 4) = 50, so it is not
        // evicted at once yet does not outrank established textures.
        int averageLFU = sumLFU * 100 / (maxLFU * maxTextureUnits);

        usedTexturesLFU[indexMin] = averageLFU;
        usedTextures[indexMin] = texture;
        dirtyTextureArray = true;

        return indexMin;
    }

    /**
     * Forgets every slot assignment; the next activateTexture calls fill units from 0 again and
     * the next flush rebinds them.
     */
    public void clearOutTextureCache() {
        currentTextureLFUSize = 0;
        currentTextureLFUSwaps = 0;
        Arrays.fill(usedTextures, null);
        Arrays.fill(usedTexturesLFU, 0);
        dirtyTextureArray = true;
    }

    @Override
    public void end () {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before end.");
        // Queued geometry is drawn before state is reset, so nothing is lost at end.
        if (vertexIndex > 0) flush();
        lastTexture = null;
        lastEmissiveTexture = null;
        drawing = false;

        final GL20 gl = Gdx.gl;
        gl.glDepthMask(true);
        // Leaves GL blending disabled after the batch whenever the batch had it enabled.
        if (isBlendingEnabled()) gl.glDisable(GL20.GL_BLEND);
        if (customShader != null)
            customShader.end();
        else
            shader.end();
    }

    @Override
    public void setColor (Color tint) {
        // Goes through the four-float overload, so premultiplication applies here too.
        setColor(tint.r, tint.g, tint.b, tint.a);
    }

    /**
     * Affects only later setColor calls; the stored packed colour is not recomputed.
     */
    public void setPMAColours(boolean enabled) {
        pmaColours = enabled;
    }

    @Override
    public void setColor (float r, float g, float b, float a) {
        if (pmaColours) {
            r *= a;
            g *= a;
            b *= a;
        }

        // Packs as ABGR bytes. Example r = 1, g = 0.5, b = 0, a = 0.5 with premultiplying: 0.5,
        // 0.25, 0, 0.5 become bytes 127, 63, 0, 127.
        int intBits = (int)(255 * r) | ((int)(255 * g) << 8) | ((int)(255 * b) << 16) | ((int)(255 * a) << 24);
        color = NumberUtils.intToFloatColor(intBits);
    }

    @Override
    public Color getColor () {
        // Unpacks the stored bytes, so with premultiplying on it returns the premultiplied colour,
        // not the one passed to setColor.
        int intBits = NumberUtils.floatToIntColor(color);
        Color color = this.tempColor;
        color.r = (intBits & 0xff) / 255f;
        color.g = ((intBits >>> 8) & 0xff) / 255f;
        color.b = ((intBits >>> 16) & 0xff) / 255f;
        color.a = ((intBits >>> 24) & 0xff) / 255f;
        return color;
    }

    @Override
    public float getPackedColor () {
        return color;
    }

    @Override
    public void setPackedColor (float packedColor) {
        // Stored as given; no premultiplying is applied.
        color = packedColor;
    }

    @Override
    public void draw (PolygonRegion region, float x, float y) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        // Region vertices are x, y pairs, so numPts floats are numPts / 2 vertices, e.g. 8 floats
        // give 4 vertices and 28 batch floats.
        short[] regionTriangles = region.getTriangles();
        int numTris = regionTriangles.length;
        float[] regionPts = region.getVertices();
        int numPts = regionPts.length;
        short[] shorts = triangles;

        // Here capacity is checked before activateTexture; if activateTexture then flushes to
        // replace a slot, the arrays are emptied anyway.
        if (triangleIndex + numTris > shorts.length || vertexIndex + numPts * VERTEX_SIZE / 2 > vertices.length) {
            flush();
        }

        Texture texture = region.getRegion().getTexture();
        float texID = activateTexture(texture);

        int shortIndex = triangleIndex;
        int count = 0;
        // Converts the float offset to a vertex number so region indices can be shifted, e.g. 70
        // floats queued give vertex 10 and region index 2 becomes 12.
        int vertexIndex = this.vertexIndex / VERTEX_SIZE;
        while (count < numTris) {
            shorts[shortIndex++] = (short)(regionTriangles[count] + vertexIndex);
            count++;
        }
        triangleIndex = shortIndex;

        count = 0;
        int idx = this.vertexIndex;
        float[] vertices = this.vertices;
        float colorBits  = customColourEncoding ? customColourBitsToBeEncoded : color;

        float[] regionUVs = region.getTextureCoords();

        // count has already moved past the x, y pair when UVs are read, so count - 2 and count - 1
        // pick the UV pair of the same vertex.
        while (count < numPts) {
            vertices[idx++] = regionPts[count++] + x;
            vertices[idx++] = regionPts[count++] + y;
            vertices[idx++] = colorBits;
            vertices[idx++] = regionUVs[count - 2];
            vertices[idx++] = regionUVs[count - 1];
            vertices[idx++] = texID;
            for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
                vertices[idx++] = customInfoArray[j];
            }
        }

        this.vertexIndex = idx;

    }

    @Override
    public void draw (PolygonRegion region, float x, float y, float width, float height) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        short[] shorts = triangles;

        // get the current ShortArray for this PolygonRegion
        short[] regionTriangles = region.getTriangles();
        int numTris = regionTriangles.length;
        float[] regionPts = region.getVertices();
        int numPts = regionPts.length;

        // get this PolygonRegions TextureRegion
        TextureRegion textureRegion = region.getRegion();

        Texture texture = textureRegion.getTexture();
        float texID = activateTexture(texture);

        // The texture slot is taken first; flush keeps slot assignments, so texID stays valid
        // after this flush.
        if (triangleIndex + numTris > shorts.length || vertexIndex + numPts * VERTEX_SIZE / 2 > vertices.length) {
            flush();
        }

        // populate shortArray
        int shortIndex = triangleIndex;
        int vertexIndex = this.vertexIndex / VERTEX_SIZE;
        for (short t : regionTriangles) {
            shorts[shortIndex++] = (short)(t + vertexIndex);
        }
        triangleIndex = shortIndex;

        // get the current float[] for this PolygonRegion
        int count = 0;
        int idx = this.vertexIndex;
        float[] vertices = this.vertices;

        float colorBits  = customColourEncoding ? customColourBitsToBeEncoded : color;

        // Get the UV list for this PolygonRegion
        float[] regionUVs = region.getTextureCoords();

        // region (packed rectangle) dimensions
        float regionW = textureRegion.getRegionWidth();
        float regionH = textureRegion.getRegionHeight();

        // Stretch bounding box to size and position of the destination rectangle
        float xStretch = width / regionW;
        float yStretch = height / regionH;

        while (count < numPts) {
            vertices[idx++] = x + regionPts[count++] * xStretch;
            vertices[idx++] = y + regionPts[count++] * yStretch;
            vertices[idx++] = colorBits;
            vertices[idx++] = regionUVs[count - 2];
            vertices[idx++] = regionUVs[count - 1];
            vertices[idx++] = texID;
            for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
                vertices[idx++] = customInfoArray[j];
            }
        }
        this.vertexIndex = idx;

    }

    @Override
    public void draw (PolygonRegion region, float x, float y, float originX, float originY, float width, float height,
                      float scaleX, float scaleY, float rotation) {

        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        short[] shorts = triangles;

        // get the current ShortArray for this PolygonRegion
        short[] regionTriangles = region.getTriangles();
        int numTris = regionTriangles.length;
        float[] regionPts = region.getVertices();
        int numPts = regionPts.length;

        // get this PolygonRegion's TextureRegion
        TextureRegion textureRegion = region.getRegion();

        Texture texture = textureRegion.getTexture();
        float texID = activateTexture(texture);

        if (triangleIndex + numTris > shorts.length || vertexIndex + numPts * VERTEX_SIZE / 2 > vertices.length) {
            flush();
        }

        // populate shortArray
        int shortIndex = triangleIndex;
        int vertexIndex = this.vertexIndex / VERTEX_SIZE;
        for (short t : regionTriangles) {
            shorts[shortIndex++] = (short)(t + vertexIndex);
        }
        triangleIndex = shortIndex;

        // get the current float[] for this PolygonRegion
        int count = 0;
        int idx = this.vertexIndex;
        float[] vertices = this.vertices;

        float colorBits;
        if (customColourEncoding) {
            colorBits = customColourBitsToBeEncoded;
        } else {
            colorBits = color;
        }

        // Get the UV list for this PolygonRegion
        float[] regionUVs = region.getTextureCoords();

        // region (packed rectangle) dimensions
        float regionW = textureRegion.getRegionWidth();
        float regionH = textureRegion.getRegionHeight();

        // Bounding box center (x, y)
        float cx = x + originX;
        float cy = y + originY;

        // Stretch bounding box to size and position of the destination rectangle
        float rX = width / regionW;
        float rY = height / regionH;

        // represent rotation as cosine and sine
        float cos = MathUtils.cosDeg(rotation);
        float sin = MathUtils.sinDeg(rotation);

        while (count < numPts) {
            // translate point relative to the origin and scale it
            float x1 = (regionPts[count++] * rX - originX) * scaleX;
            float y1 = (regionPts[count++] * rY - originY) * scaleY;
            vertices[idx++] = cos * x1 - sin * y1 + cx;
            vertices[idx++] = sin * x1 + cos * y1 + cy;
            vertices[idx++] = colorBits;
            vertices[idx++] = regionUVs[count - 2];
            vertices[idx++] = regionUVs[count - 1];
            vertices[idx++] = texID;
            for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
                vertices[idx++] = customInfoArray[j];
            }
        }
        this.vertexIndex = idx;

    }

    @Override
    public void draw (Texture texture, float[] spriteVertices, int offset, int count, short[] triangles, int triOffset, int triCount) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        short[] ts = this.triangles;
        float[] vs = this.vertices;

        // input vertices have 5 components, ours have VERTEX_SIZE
        float vertWidth = count / 5 * VERTEX_SIZE;
        if (triangleIndex + triCount > ts.length || vertexIndex + vertWidth > vs.length) flush();
        float texID = activateTexture(texture);

        // populate ts with triangles
        int shortCount = 0;
        int i = triangleIndex;
        int v = this.vertexIndex / VERTEX_SIZE;
        while (shortCount < triCount) {
            // Caller indices are shifted by the vertices already queued so they address the newly
            // appended ones.
            ts[i++] = (short)(triangles[triOffset++] + v);
            shortCount++;
        }
        triangleIndex = i;

        i = this.vertexIndex;
        int vertex = 0;
        for (int vertexCount = 0; vertexCount < count; vertexCount += 5) {
            int idx = vertex * VERTEX_SIZE + i;
            int src = offset + vertexCount;
            vs[idx] = spriteVertices[src]; // xy
            vs[idx + 1] = spriteVertices[src + 1];
            vs[idx + 2] = customColourEncoding ? customColourBitsToBeEncoded : spriteVertices[src + 2]; // color packed with custom colour
            vs[idx + 3] = spriteVertices[src + 3]; // uv
            vs[idx + 4] = spriteVertices[src + 4];
            vs[idx + 5] = texID; // Index
            // Only the first custom value is written; CUSTOM_INFO_COMPONENTS is 1, so this equals
            // the loops used elsewhere.
            vs[idx + 6] = customInfoArray[0];
            vertex++;
        }
        this.vertexIndex += vertWidth;
    }

    @Override
    public void draw (TextureRegion region, float x, float y, float originX, float originY, float width, float height,
                      float scaleX, float scaleY, float rotation, boolean clockwise) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] ts = this.triangles;
        float[] vs = this.vertices;

        Texture texture = region.getTexture();
        float texID = activateTexture(texture);
        // 7 × (2 + 2) = 28 floats, exactly one quad of four vertices.
        if (triangleIndex + 6 > ts.length || vertexIndex + VERTEX_SIZE * (POSITION_COMPONENTS + UV_COMPONENTS) > vs.length) flush();

        // populate ts
        int i = triangleIndex;
        // Two triangles sharing the diagonal v to v + 2: (v, v+1, v+2) and (v+2, v+3, v).
        int v = (short)(vertexIndex / VERTEX_SIZE);
        ts[i++] = (short)v;
        ts[i++] = (short)(v + 1);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 3);
        ts[i++] = (short)v;
        triangleIndex += 6;

        // bottom left and top right corner points relative to origin
        final float worldOriginX = x + originX;
        final float worldOriginY = y + originY;
        // Corners relative to the pivot; with width 10 and originX 5 they span −5 to 5 before
        // scaling.
        float fx = -originX;
        float fy = -originY;
        float fx2 = width - originX;
        float fy2 = height - originY;

        // scale
        if (scaleX != 1 || scaleY != 1) {
            fx *= scaleX;
            fy *= scaleY;
            fx2 *= scaleX;
            fy2 *= scaleY;
        }

        // construct corner points, start from top left and go counter clockwise
        final float p1x = fx;
        final float p1y = fy;
        final float p2x = fx;
        final float p2y = fy2;
        final float p3x = fx2;
        final float p3y = fy2;
        final float p4x = fx2;
        final float p4y = fy;

        float x1;
        float y1;
        float x2;
        float y2;
        float x3;
        float y3;
        float x4;
        float y4;

        // rotate
        if (rotation != 0) {
            final float cos = MathUtils.cosDeg(rotation);
            final float sin = MathUtils.sinDeg(rotation);

            x1 = cos * p1x - sin * p1y;
            y1 = sin * p1x + cos * p1y;

            x2 = cos * p2x - sin * p2y;
            y2 = sin * p2x + cos * p2y;

            x3 = cos * p3x - sin * p3y;
            y3 = sin * p3x + cos * p3y;

            // The quad stays a parallelogram after rotation, so the fourth corner is derived from
            // the other three instead of a fourth rotation.
            x4 = x3 + (x1 - x2);
            y4 = y3 + (y1 - y2);
        } else {
            x1 = p1x;
            y1 = p1y;

            x2 = p2x;
            y2 = p2y;

            x3 = p3x;
            y3 = p3y;

            x4 = p4x;
            y4 = p4y;
        }

        x1 += worldOriginX;
        y1 += worldOriginY;
        x2 += worldOriginX;
        y2 += worldOriginY;
        x3 += worldOriginX;
        y3 += worldOriginY;
        x4 += worldOriginX;
        y4 += worldOriginY;

        float u1, v1, u2, v2, u3, v3, u4, v4;

        // Both branches shift the usual corner-to-UV mapping by one corner, in opposite
        // directions, rotating the sampled image 90 degrees relative to the quad.
        if (clockwise) {
            u1 = region.getU2();
            v1 = region.getV2();
            u2 = region.getU();
            v2 = region.getV2();
            u3 = region.getU();
            v3 = region.getV();
            u4 = region.getU2();
            v4 = region.getV();
        } else {
            u1 = region.getU();
            v1 = region.getV();
            u2 = region.getU2();
            v2 = region.getV();
            u3 = region.getU2();
            v3 = region.getV2();
            u4 = region.getU();
            v4 = region.getV2();
        }

        // Local name shadows the field; it takes the custom encoding when that mode is on.
        float color;
        if (customColourEncoding) {
            color = customColourBitsToBeEncoded;
        } else {
            color = this.color;
        }

        int t = vertexIndex;

        vs[t++] = x1;
        vs[t++] = y1;
        vs[t++] = color;
        vs[t++] = u1;
        vs[t++] = v1;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x3;
        vs[t++] = y3;
        vs[t++] = color;
        vs[t++] = u3;
        vs[t++] = v3;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x4;
        vs[t++] = y4;
        vs[t++] = color;
        vs[t++] = u4;
        vs[t++] = v4;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vertexIndex = t;
    }

    @Override
    public void draw (TextureRegion region, float x, float y, Affine2 affine2d) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] ts = this.triangles;
        float[] vs = this.vertices;

        Texture texture = region.getTexture();
        float texID = activateTexture(texture);
        if (triangleIndex + 6 > ts.length || vertexIndex + VERTEX_SIZE * (POSITION_COMPONENTS + UV_COMPONENTS) > vs.length) flush();

        // populate ts
        int i = triangleIndex;
        int v = (short)(vertexIndex / VERTEX_SIZE);
        ts[i++] = (short)v;
        ts[i++] = (short)(v + 1);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 3);
        ts[i++] = (short)v;
        triangleIndex += 6;


        float x1;
        float y1;
        float x2;
        float y2;
        float x3;
        float y3;
        float x4;
        float y4;

        // Corners (0,0), (0,y), (x,y), (x,0) are mapped by the affine's linear part plus its
        // translation m02, m12.
        x1 = affine2d.m02;
        y1 = affine2d.m12;

        x2 = affine2d.m01 * y + affine2d.m02;
        y2 = affine2d.m11 * y + affine2d.m12;

        x3 = affine2d.m00 * x + affine2d.m01 * y + affine2d.m02;
        y3 = affine2d.m10 * x + affine2d.m11 * y + affine2d.m12;

        x4 = affine2d.m00 * x + affine2d.m02;
        y4 = affine2d.m10 * x + affine2d.m12;

        float u1;
        float v1;
        float u2;
        float v2;
        float u3;
        float v3;
        float u4;
        float v4;

        // UVs follow the same corner order as the plain region draws: bottom-left takes (U, V2),
        // top-right (U2, V).
        u1 = region.getU();
        v1 = region.getV2();
        u2 = region.getU();
        v2 = region.getV();
        u3 = region.getU2();
        v3 = region.getV();
        u4 = region.getU2();
        v4 = region.getV2();

        float color;
        if (customColourEncoding) {
            color = customColourBitsToBeEncoded;
        } else {
            color = this.color;
        }

        int t = vertexIndex;

        vs[t++] = x1;
        vs[t++] = y1;
        vs[t++] = color;
        vs[t++] = u1;
        vs[t++] = v1;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x3;
        vs[t++] = y3;
        vs[t++] = color;
        vs[t++] = u3;
        vs[t++] = v3;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x4;
        vs[t++] = y4;
        vs[t++] = color;
        vs[t++] = u4;
        vs[t++] = v4;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vertexIndex = t;
    }

    /**
     * One framebuffer per texture at the texture's own size, created on first use and cached in
     * hotspotFBOs.
     */
    private FrameBuffer getOrCreateHotspotFBO(Texture texture) {
        FrameBuffer fbo = hotspotFBOs.get(texture);
        if (fbo == null) {
            fbo = new FrameBuffer(Pixmap.Format.RGBA8888, texture.getWidth(), texture.getHeight(), false);
            hotspotFBOs.put(texture, fbo);
            fbo.begin();
            // Clear to black
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            // With a 0..1 projection the unit quad drawn next fills the framebuffer whatever its
            // pixel size.
            hotspotTextureBatch.getProjectionMatrix().setToOrtho2D(0, 0, 1, 1);
            hotspotTextureBatch.begin();
            hotspotTextureBatch.disableBlending();
            hotspotTextureBatch.setColor(0.3f, 0.3f, 0.3f, 1);
            hotspotTextureBatch.draw(texture, 0, 0, 1, 1, 0, 0, 1, 1);
            hotspotTextureBatch.setColor(Color.WHITE);
            hotspotTextureBatch.end();
            fbo.end();
        }
        return fbo;
    }

    /**
     * Runs inside flush with the batch shader active, so it ends that shader, draws coverage and
     * restores shader, matrices and texture bindings.
     */
    private void renderHotspotTriangles() {
        ShaderProgram currentShader = customShader != null ? customShader : shader;
        currentShader.end();
        hotspotProjection.setToOrtho2D(0, 0, 1, 1);

        // For each occupied slot, the outer scan only checks that some triangle uses it; the first
        // match triggers one pass that draws all of that slot's triangles, then break.
        for (int i = 0; i < currentTextureLFUSize; i++) {
            Texture texture = usedTextures[i];
            if (texture == null) continue;

            for (int j = 0; j < triangleIndex; j += 3) {
                int t1 = triangles[j];

                // A triangle's texture is taken from its first vertex's index float, rounded back
                // to an int.
                int textureUsedTDIndex = Math.round(vertices[t1 * VERTEX_SIZE + POSITION_COMPONENTS + COLOR_COMPONENTS + UV_COMPONENTS]);
                if (textureUsedTDIndex == i) {

                    FrameBuffer fbo = getOrCreateHotspotFBO(texture);
                    fbo.begin();
                    Gdx.gl.glEnable(GL20.GL_BLEND);
                    // Additive ONE, ONE blending piles magenta onto the darkened copy wherever
                    // triangles overlap.
                    Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE);
                    hotspotRenderer.begin(hotspotProjection, GL20.GL_TRIANGLES);
                    for (int k = 0; k < triangleIndex; k += 3) {
                        int m1 = triangles[k];
                        int m2 = triangles[k + 1];
                        int m3 = triangles[k + 2];

                        int iTextureIndex = Math.round(vertices[m1 * VERTEX_SIZE + POSITION_COMPONENTS + COLOR_COMPONENTS + UV_COMPONENTS]);
                        if (iTextureIndex == i) {
                            // UVs are used as positions, so each triangle lands where it samples
                            // the texture under the 0..1 projection.
                            float u1 = vertices[m1 * VERTEX_SIZE + POSITION_COMPONENTS + COLOR_COMPONENTS];
                            float v1 = vertices[m1 * VERTEX_SIZE + POSITION_COMPONENTS + COLOR_COMPONENTS + 1];
                            float u2 = vertices[m2 * VERTEX_SIZE + POSITION_COMPONENTS + COLOR_COMPONENTS];
                            float v2 = vertices[m2 * VERTEX_SIZE + POSITION_COMPONENTS + COLOR_COMPONENTS + 1];
                            float u3 = vertices[m3 * VERTEX_SIZE + POSITION_COMPONENTS + COLOR_COMPONENTS];
                            float v3 = vertices[m3 * VERTEX_SIZE + POSITION_COMPONENTS + COLOR_COMPONENTS + 1];
                            hotspotRenderer.color(1f, 0f, 1f, 1f);
                            hotspotRenderer.vertex(u1, v1, 0);
                            hotspotRenderer.color(1f, 0f, 1f, 1f);
                            hotspotRenderer.vertex(u2, v2, 0);
                            hotspotRenderer.color(1f, 0f, 1f, 1f);
                            hotspotRenderer.vertex(u3, v3, 0);
                        }
                    }
                    hotspotRenderer.end();
                    fbo.end();

                    break; // all triangles of this texture were drawn in one pass
                }
            }
        }

        // Unit 0 is made active again before the shader begins, because the framebuffer and helper
        // batch work changed GL state.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        currentShader.begin();
        setupMatrices();
        // Every occupied slot is rebound to its unit, since the copy into new framebuffers may
        // have replaced the bindings flush set up.
        for (int i = 0; i < currentTextureLFUSize; i++) {
            Texture texture = usedTextures[i];
            texture.bind(i);
        }
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

    }

    @Override
    public void draw (Texture texture, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation,
            int srcX, int srcY, int srcWidth, int srcHeight,  boolean flipX, boolean flipY) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] ts = this.triangles;
        float[] vs = this.vertices;

        // Also sets invTexWidth and invTexHeight for this texture, which the UV math further down
        // depends on.
        float texID = activateTexture(texture);

        if (triangleIndex + 6 > ts.length || vertexIndex + VERTEX_SIZE * (POSITION_COMPONENTS + UV_COMPONENTS) > vs.length) flush();

        // populate ts
        int i = triangleIndex;
        int vi = (short)(vertexIndex / VERTEX_SIZE);
        ts[i++] = (short)vi;
        ts[i++] = (short)(vi + 1);
        ts[i++] = (short)(vi + 2);
        ts[i++] = (short)(vi + 2);
        ts[i++] = (short)(vi + 3);
        ts[i++] = (short)vi;
        triangleIndex += 6;

        // bottom left and top right corner points relative to origin
        final float worldOriginX = x + originX;
        final float worldOriginY = y + originY;
        float fx = -originX;
        float fy = -originY;
        float fx2 = width - originX;
        float fy2 = height - originY;

        // scale
        if (scaleX != 1 || scaleY != 1) {
            fx *= scaleX;
            fy *= scaleY;
            fx2 *= scaleX;
            fy2 *= scaleY;
        }

        // construct corner points, start from top left and go counter clockwise
        final float p1x = fx;
        final float p1y = fy;
        final float p2x = fx;
        final float p2y = fy2;
        final float p3x = fx2;
        final float p3y = fy2;
        final float p4x = fx2;
        final float p4y = fy;

        float x1;
        float y1;
        float x2;
        float y2;
        float x3;
        float y3;
        float x4;
        float y4;

        // rotate
        if (rotation != 0) {
            final float cos = MathUtils.cosDeg(rotation);
            final float sin = MathUtils.sinDeg(rotation);

            x1 = cos * p1x - sin * p1y;
            y1 = sin * p1x + cos * p1y;

            x2 = cos * p2x - sin * p2y;
            y2 = sin * p2x + cos * p2y;

            x3 = cos * p3x - sin * p3y;
            y3 = sin * p3x + cos * p3y;

            x4 = x3 + (x1 - x2);
            y4 = y3 + (y1 - y2);
        } else {
            x1 = p1x;
            y1 = p1y;

            x2 = p2x;
            y2 = p2y;

            x3 = p3x;
            y3 = p3y;

            x4 = p4x;
            y4 = p4y;
        }

        x1 += worldOriginX;
        y1 += worldOriginY;
        x2 += worldOriginX;
        y2 += worldOriginY;
        x3 += worldOriginX;
        y3 += worldOriginY;
        x4 += worldOriginX;
        y4 += worldOriginY;

        // Pixel source to UV, e.g. texture 256 wide, srcX 64, srcWidth 32: u = 0.25, u2 = 0.375. v
        // takes the source bottom so the image is not upside down.
        float u = srcX * invTexWidth;
        float v = (srcY + srcHeight) * invTexHeight;
        float u2 = (srcX + srcWidth) * invTexWidth;
        float v2 = srcY * invTexHeight;

        // Flips only swap the UV pair; positions stay as computed.
        if (flipX) {
            float tmp = u;
            u = u2;
            u2 = tmp;
        }
        if (flipY) {
            float tmp = v;
            v = v2;
            v2 = tmp;
        }

        float color;
        if (customColourEncoding) {
            color = customColourBitsToBeEncoded;
        } else {
            color = this.color;
        }

        int t = vertexIndex;
        vs[t++] = x1;
        vs[t++] = y1;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x3;
        vs[t++] = y3;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x4;
        vs[t++] = y4;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }
        vertexIndex = t;
    }

    @Override
    public void draw (Texture texture, float x, float y, float width, float height,
                      int srcX, int srcY, int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] ts = this.triangles;
        float[] vs = this.vertices;

        float texID = activateTexture(texture);
        if (triangleIndex + 6 > ts.length || vertexIndex + VERTEX_SIZE * (POSITION_COMPONENTS + UV_COMPONENTS) > vs.length) flush();

        // populate ts
        int i = triangleIndex;
        int v = (short) (vertexIndex / VERTEX_SIZE);
        ts[i++] = (short)v;
        ts[i++] = (short)(v + 1);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 3);
        ts[i++] = (short)v;
        triangleIndex += 6;

        float u = srcX * invTexWidth;
        float v1 = (srcY + srcHeight) * invTexHeight;
        float u2 = (srcX + srcWidth) * invTexWidth;
        float v2 = srcY * invTexHeight;
        // Opposite corner; vertices go bottom-left, top-left, top-right, bottom-right.
        float x2 = x + width;
        float y2 = y + height;

        if (flipX) {
            float tmp = u;
            u = u2;
            u2 = tmp;
        }

        if (flipY) {
            float tmp = v1;
            v1 = v2;
            v2 = tmp;
        }

        float color;
        if (customColourEncoding) {
            color = customColourBitsToBeEncoded;
        } else {
            color = this.color;
        }

        int t = vertexIndex;
        vs[t++] = x;
        vs[t++] = y;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v1;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v1;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vertexIndex = t;

    }

    @Override
    public void draw (Texture texture, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        short[] ts = this.triangles;
        float[] vs = this.vertices;

        float texID = activateTexture(texture);
        if (triangleIndex + 6 > ts.length || vertexIndex +  VERTEX_SIZE * (POSITION_COMPONENTS + UV_COMPONENTS)  > vs.length) flush();

        // populate ts
        int i = triangleIndex;
        int v = (short) (vertexIndex / VERTEX_SIZE);
        ts[i++] = (short)v;
        ts[i++] = (short)(v + 1);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 3);
        ts[i++] = (short)v;
        triangleIndex += 6;

        float u = srcX * invTexWidth;
        float v1 = (srcY + srcHeight) * invTexHeight;
        float u2 = (srcX + srcWidth) * invTexWidth;
        float v2 = srcY * invTexHeight;
        float x2 = x + srcWidth;
        float y2 = y + srcHeight;

        float color;
        if (customColourEncoding) {
            color = customColourBitsToBeEncoded;
        } else {
            color = this.color;
        }

        int t = vertexIndex;
        vs[t++] = x;
        vs[t++] = y;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v1;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v1;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vertexIndex = t;
    }

    @Override
    public void draw (Texture texture, float x, float y, float width, float height, float u, float v, float u2, float v2) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] ts = this.triangles;
        float[] vs = this.vertices;

        float texID = activateTexture(texture);
        if (triangleIndex + 6 > ts.length || vertexIndex + VERTEX_SIZE * (POSITION_COMPONENTS + UV_COMPONENTS) > vs.length) flush();

        // populate ts
        int i = triangleIndex;
        // Named v2Idx because the parameter v already holds a UV coordinate.
        int v2Idx = (short)(vertexIndex / VERTEX_SIZE);
        ts[i++] = (short)v2Idx;
        ts[i++] = (short)(v2Idx + 1);
        ts[i++] = (short)(v2Idx + 2);
        ts[i++] = (short)(v2Idx + 2);
        ts[i++] = (short)(v2Idx + 3);
        ts[i++] = (short)v2Idx;
        triangleIndex += 6;

        float x2 = x + width;
        float y2 = y + height;

        float color;
        if (customColourEncoding) {
            color = customColourBitsToBeEncoded;
        } else {
            color = this.color;
        }

        int t = vertexIndex;
        vs[t++] = x;
        vs[t++] = y;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vertexIndex = t;
    }

    @Override
    public void draw (Texture texture, float x, float y) {
        // Uses the texture's pixel size as the quad size.
        draw(texture, x, y, texture.getWidth(), texture.getHeight());
    }

    @Override
    public void draw (Texture texture, float x, float y, float width, float height) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] ts = this.triangles;
        float[] vs = this.vertices;

        float texID = activateTexture(texture);
        if (triangleIndex + 6 > ts.length || vertexIndex + VERTEX_SIZE * (POSITION_COMPONENTS + UV_COMPONENTS) > vs.length) flush();

        // populate ts
        int i = triangleIndex;
        int v = (short)(vertexIndex / VERTEX_SIZE);
        ts[i++] = (short)v;
        ts[i++] = (short)(v + 1);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 3);
        ts[i++] = (short)v;
        triangleIndex += 6;

        // Full texture with V flipped so the image shows upright: V = 1 at the bottom edge, 0 at
        // the top.
        float u = 0;
        float v1 = 1;
        float u2 = 1;
        float v2 = 0;
        float x2 = width + x;
        float y2 = height + y;

        float color;
        if (customColourEncoding) {
            color = customColourBitsToBeEncoded;
        } else {
            color = this.color;
        }

        int t = vertexIndex;
        vs[t++] = x;
        vs[t++] = y;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v1;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v1;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vertexIndex = t;
    }

    @Override
    public void draw (Texture texture, float[] spriteVertices, int offset, int count) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        short[] ts = this.triangles;
        float[] vs = this.vertices;
        int val = 20;

        // Counts sprites, not vertices, e.g. count = 40 → 2 sprites → 12 indices, while vertWidth
        // is 8 vertices × 7 = 56 floats.
        int numVertices = count / val;
        int triangleVerts = numVertices * 6;

        float texID = activateTexture(texture);
        float vertWidth = count / 5 * VERTEX_SIZE;
        if (triangleIndex + triangleVerts > ts.length || vertexIndex + vertWidth > vs.length) flush();

        // populate ts with triangles
        int v = vertexIndex / VERTEX_SIZE;
        int tStart = triangleIndex;
        // Emits the same two-triangle pattern per sprite, advancing the base by 4 vertices and
        // truncating it to a short like the index array.
        while (tStart < triangleIndex + triangleVerts) {
            ts[tStart] = (short)v;
            ts[tStart + 1] = (short)(v + 1);
            ts[tStart + 2] = (short)(v + 2);
            ts[tStart + 3] = (short)(v + 2);
            ts[tStart + 4] = (short)(v + 3);
            ts[tStart + 5] = (short)v;
            tStart += 6;

            v += 4;
            v = (short)v;
        }
        triangleIndex = tStart;

        int i = vertexIndex;
        int vertex = 0;
        for (int vertexCount = 0; vertexCount < count; vertexCount += 5) {
            int idx = vertex * VERTEX_SIZE + i;
            int src = offset + vertexCount;
            vs[idx] = spriteVertices[src]; // xy
            vs[idx + 1] = spriteVertices[src + 1];
            vs[idx + 2] = customColourEncoding ? customColourBitsToBeEncoded : spriteVertices[src + 2]; // color packed with custom colors
            vs[idx + 3] = spriteVertices[src + 3]; // uv
            vs[idx + 4] = spriteVertices[src + 4];
            vs[idx + 5] = texID; // index
            vs[idx + 6] = customInfoArray[0];
            vertex++;
        }

        this.vertexIndex += vertWidth;
    }

    @Override
    public void draw (TextureRegion region, float x, float y) {
        draw(region, x, y, region.getRegionWidth(), region.getRegionHeight());
    }

    @Override
    public void draw (TextureRegion region, float x, float y, float width, float height) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] ts = this.triangles;
        float[] vs = this.vertices;

        Texture texture = region.getTexture();
        float texID = activateTexture(texture);
        if (triangleIndex + 6 > ts.length || vertexIndex + VERTEX_SIZE * (POSITION_COMPONENTS + UV_COMPONENTS) > vs.length) flush();

        // populate ts
        int i = triangleIndex;
        int v = (short)(vertexIndex / VERTEX_SIZE);
        ts[i++] = (short)v;
        ts[i++] = (short)(v + 1);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 3);
        ts[i++] = (short)v;
        triangleIndex += 6;

        float x2 = width + x;
        float y2 = height + y;

        float u = region.getU();
        float v2 = region.getV2();
        float u2 = region.getU2();
        float v1 = region.getV();

        float color;
        if (customColourEncoding) {
            color = customColourBitsToBeEncoded;
        } else {
            color = this.color;
        }

        int t = vertexIndex;
        vs[t++] = x;
        vs[t++] = y;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v1;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v1;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vertexIndex = t;
    }

    @Override
    public void draw (TextureRegion region, float x, float y, float originX, float originY, float width, float height,
                      float scaleX, float scaleY, float rotation) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] ts = this.triangles;
        float[] vs = this.vertices;

        Texture texture = region.getTexture();
        float texID = activateTexture(texture);
        if (triangleIndex + 6 > ts.length || vertexIndex + VERTEX_SIZE * (POSITION_COMPONENTS + UV_COMPONENTS) > vs.length) flush();

        // populate ts
        int i = triangleIndex;
        int v = (short)(vertexIndex / VERTEX_SIZE);
        ts[i++] = (short)v;
        ts[i++] = (short)(v + 1);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 2);
        ts[i++] = (short)(v + 3);
        ts[i++] = (short)v;
        triangleIndex += 6;

        final float worldOriginX = x + originX;
        final float worldOriginY = y + originY;
        float fx = -originX;
        float fy = -originY;
        float fx2 = width - originX;
        float fy2 = height - originY;

        if (scaleX != 1 || scaleY != 1) {
            fx *= scaleX;
            fy *= scaleY;
            fx2 *= scaleX;
            fy2 *= scaleY;
        }

        // construct corner points, start from top left and go counter clockwise
        final float p1x = fx;
        final float p1y = fy;
        final float p2x = fx;
        final float p2y = fy2;
        final float p3x = fx2;
        final float p3y = fy2;
        final float p4x = fx2;
        final float p4y = fy;

        float x1;
        float y1;
        float x2;
        float y2;
        float x3;
        float y3;
        float x4;
        float y4;

        if (rotation != 0) {
            final float cos = MathUtils.cosDeg(rotation);
            final float sin = MathUtils.sinDeg(rotation);

            x1 = cos * p1x - sin * p1y;
            y1 = sin * p1x + cos * p1y;

            x2 = cos * p2x - sin * p2y;
            y2 = sin * p2x + cos * p2y;

            x3 = cos * p3x - sin * p3y;
            y3 = sin * p3x + cos * p3y;

            // Derived from the other rotated corners, as the quad keeps parallel sides.
            x4 = x3 + (x1 - x2);
            y4 = y3 + (y1 - y2);
        } else {
            x1 = p1x;
            y1 = p1y;

            x2 = p2x;
            y2 = p2y;

            x3 = p3x;
            y3 = p3y;

            x4 = p4x;
            y4 = p4y;
        }

        x1 += worldOriginX;
        y1 += worldOriginY;
        x2 += worldOriginX;
        y2 += worldOriginY;
        x3 += worldOriginX;
        y3 += worldOriginY;
        x4 += worldOriginX;
        y4 += worldOriginY;

        float u = region.getU();
        float v2 = region.getV2();
        float u2 = region.getU2();
        float v1 = region.getV();

        float color;
        if (customColourEncoding) {
            color = customColourBitsToBeEncoded;
        } else {
            color = this.color;
        }

        int t = vertexIndex;
        vs[t++] = x1;
        vs[t++] = y1;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x2;
        vs[t++] = y2;
        vs[t++] = color;
        vs[t++] = u;
        vs[t++] = v1;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x3;
        vs[t++] = y3;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v1;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vs[t++] = x4;
        vs[t++] = y4;
        vs[t++] = color;
        vs[t++] = u2;
        vs[t++] = v2;
        vs[t++] = texID;
        for (int j = 0; j < CUSTOM_INFO_COMPONENTS; j++) {
            vs[t++] = customInfoArray[j];
        }

        vertexIndex = t;
    }

    @Override
    public void flush() {
        // An empty batch issues no draw and changes no GL state.
        if (vertexIndex == 0)  return;

        renderCalls++;
        totalRenderCalls++;
        int trianglesInBatch = triangleIndex;
        // triangleIndex counts indices, so this keeps the largest index count.
        if (trianglesInBatch > maxTrianglesInBatch) maxTrianglesInBatch = trianglesInBatch;

        if (dirtyTextureArray) {
            for (int i = 0; i < currentTextureLFUSize; i++) {
                Texture texture = usedTextures[i];
                // Texture.bind(i) makes unit i active and binds there, matching sampler i from
                // textureUnitIndicesBuffer.
                texture.bind(i);
            }
            dirtyTextureArray = false;
        }

        // Unit 0 is made active again so later GL texture work outside the batch starts from unit
        // 0.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        if (EngineGlobal.isDebugMode() && DEBUG_DENSITY) {
            // highlight triangles whose texel density is too high for the current view
            for (int n = 0; n < triangleIndex; n += 3) {

                int t1 = triangles[n];
                int t2 = triangles[n + 1];
                int t3 = triangles[n + 2];

                // 7 is VERTEX_SIZE; the texture index sits at offset 5 of the first vertex.
                int textureId = Math.round(vertices[t1 * 7 + POSITION_COMPONENTS + COLOR_COMPONENTS + UV_COMPONENTS]);
                Texture texture = usedTextures[textureId];

                float w1 = texture.getWidth();
                float h1 = texture.getHeight();
                float x1 = vertices[t1 * 7];
                float y1 = vertices[t1 * 7 + 1];
                float texU1 = vertices[t1 * 7 + POSITION_COMPONENTS + COLOR_COMPONENTS];
                float texV1 = vertices[t1 * 7 + POSITION_COMPONENTS + COLOR_COMPONENTS + 1];

                float x2 = vertices[t2 * 7];
                float y2 = vertices[t2 * 7 + 1];
                float texU2 = vertices[t2 * 7 + POSITION_COMPONENTS + COLOR_COMPONENTS];
                float texV2 = vertices[t2 * 7 + POSITION_COMPONENTS + COLOR_COMPONENTS + 1];

                float x3 = vertices[t3 * 7];
                float y3 = vertices[t3 * 7 + 1];
                float texU3 = vertices[t3 * 7 + POSITION_COMPONENTS + COLOR_COMPONENTS];
                float texV3 = vertices[t3 * 7 + POSITION_COMPONENTS + COLOR_COMPONENTS + 1];

                float yMax = Math.max(Math.max(y1, y2), y3);
                float yMin = Math.min(Math.min(y1, y2), y3);

                float vTotalSpanOfTexture = Math.max(texV1, Math.max(texV2, texV3)) - Math.min(texV1, Math.min(texV2, texV3));

                // Texels the triangle covers vertically, e.g. texture 512 high and V span 0.5 give
                // 256.
                float vTexelSpan = h1 * vTotalSpanOfTexture;

                float worldSpan = yMax - yMin;
                // val[5] is the combined matrix's y scale, so 2 / val[5] is the world height
                // across clip space and the ratio is the part of the view the triangle covers.
                float pixelSpacePixelSpan = (worldSpan / (2f / combinedMatrix.val[5]));

                // calculate area of triangle
                float areaWorld = Math.abs((x1 * (y2 - y3) + x2 * (y3 - y1) + x3 * (y1 - y2)) / 2f);
                float uTexelSpanArea = Math.abs((texU1 * (texV2 - texV3) + texU2 * (texV3 - texV1) + texU3 * (texV1 - texV2)) / 2f);


                float density = combinedMatrix.val[0];

                // Example: 256 texels over 0.05 of the view gives 256 / (0.05 × 2560) = 2, above
                // 1.5, so the triangle is outlined in red at 2 / 3 intensity.
                density = vTexelSpan / (pixelSpacePixelSpan * 2560);

                if (density > 1.5) { // 1.5 ratio is alright
                    if (ArbitraryDelayedRenderer.isInitialized())
                        ArbitraryDelayedRenderer.getInstance().triangle(x1, y1, x2, y2, x3, y3, projectionMatrix, transformMatrix, new Color(density / 3, 0, 0, 1));
                }
            }
        }


        // Runs before the upload so coverage is taken from this batch's vertices, while the arrays
        // still hold them.
        if (hotspotTracking) renderHotspotTriangles();

        mesh.setVertices(vertices, 0, vertexIndex);
        mesh.setIndices(triangles, 0, triangleIndex);

        if (blendingDisabled) {
            Gdx.gl.glDisable(GL20.GL_BLEND);
        } else {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            // A source factor of −1 skips the GL blend call and keeps whatever blend function GL
            // already has.
            if (blendSrcFunc != -1) Gdx.gl.glBlendFuncSeparate(blendSrcFunc, blendDstFunc, blendSrcFuncAlpha, blendDstFuncAlpha);
        }

        if (customShader != null) {
            // The count passed is the number of indices, three per triangle.
            mesh.render(customShader, GL20.GL_TRIANGLES, 0, trianglesInBatch);
        } else {
            mesh.render(shader, GL20.GL_TRIANGLES, 0, trianglesInBatch);
        }

        // Texture slots survive a flush; only the vertex and index counts restart.
        vertexIndex = 0;
        triangleIndex = 0;
    }

    @Override
    public void disableBlending () {
        // Queued vertices are drawn with the old blending state before it changes.
        flush();
        blendingDisabled = true;
    }

    @Override
    public void enableBlending () {
        flush();
        blendingDisabled = false;
    }

    @Override
    public void setBlendFunction (int srcFunc, int dstFunc) {
        if (shouldIgnoreBlendChanges)
            return;
        // Changes only the colour factors; the current alpha factors are passed back unchanged.
        setBlendFunctionSeparate(srcFunc, dstFunc, blendSrcFuncAlpha, blendDstFuncAlpha);
    }

    @Override
    public void setBlendFunctionSeparate (int srcFuncColor, int dstFuncColor, int srcFuncAlpha, int dstFuncAlpha) {
        if (shouldIgnoreBlendChanges)
            return;
        // Identical factors return early, so repeated calls do not force a flush.
        if (blendSrcFunc == srcFuncColor && blendDstFunc == dstFuncColor && blendSrcFuncAlpha == srcFuncAlpha && blendDstFuncAlpha == dstFuncAlpha) return;
        flush();
        blendSrcFunc = srcFuncColor;
        blendDstFunc = dstFuncColor;
        blendSrcFuncAlpha = srcFuncAlpha;
        blendDstFuncAlpha = dstFuncAlpha;
    }

    @Override
    public int getBlendSrcFunc () {
        return blendSrcFunc;
    }

    @Override
    public int getBlendDstFunc () {
        return blendDstFunc;
    }

    @Override
    public int getBlendSrcFuncAlpha () {
        return blendSrcFuncAlpha;
    }

    @Override
    public int getBlendDstFuncAlpha () {
        return blendDstFuncAlpha;
    }

    @Override
    public void dispose () {
        dispose(true);
    }

    /** @param disposeShader whether to dispose the shader, if this batch owns it */
    public void dispose (boolean disposeShader) {
        // The mesh is always freed; the shader only when asked, owned and present.
        mesh.dispose();
        if (disposeShader && ownsShader && shader != null) shader.dispose();
    }

    @Override
    public Matrix4 getProjectionMatrix () {
        return projectionMatrix;
    }

    @Override
    public Matrix4 getTransformMatrix () {
        return transformMatrix;
    }

    @Override
    public void setProjectionMatrix (Matrix4 projection) {
        // Pending vertices are drawn with the old matrix before it changes, and the new combined
        // matrix is uploaded only while drawing, since begin uploads it anyway.
        if (drawing) flush();
        projectionMatrix.set(projection);
        if (drawing) setupMatrices();
    }

    @Override
    public void setTransformMatrix (Matrix4 transform) {
        if (drawing) flush();
        transformMatrix.set(transform);
        if (drawing) setupMatrices();
    }

    private void setupMatrices () {
        // Order matters: projection × transform applies the transform to vertices first.
        combinedMatrix.set(projectionMatrix).mul(transformMatrix);
        if (customShader != null) {
            customShader.setUniformMatrix("u_projTrans", combinedMatrix);
            // Sends the unit indices 0 … n−1 to the u_textures sampler array; with pedantic false
            // a missing uniform gives location −1, which GL ignores.
            Gdx.gl20.glUniform1iv(customShader.fetchUniformLocation("u_textures", false), maxTextureUnits, textureUnitIndicesBuffer);
        } else {

            shader.setUniformMatrix("u_projTrans", combinedMatrix);
            Gdx.gl20.glUniform1iv(shader.fetchUniformLocation("u_textures", false), maxTextureUnits, textureUnitIndicesBuffer);
        }
    }

    private void switchTexture (Texture texture) {
        flush();

        lastTexture = texture;

        if (emissiveTextureProvider != null) {
            lastEmissiveTexture = emissiveTextureProvider.getEmissiveTexture(texture);
        }

        invTexWidth = 1.0f / texture.getWidth();
        invTexHeight = 1.0f / texture.getHeight();
    }

    @Override
    public void setShader (ShaderProgram shader) {
        // Queued geometry is drawn with the old shader, which is ended before the swap.
        if (drawing) {
            flush();
            if (customShader != null)
                customShader.end();
            else
                this.shader.end();
        }

        // null reverts to the default shader.
        customShader = shader;

        if (drawing) {

            if (customShader != null)
                customShader.begin();
            else
                this.shader.begin();
            // A newly bound program has no matrix or sampler values from this batch, so they are
            // uploaded again.
            setupMatrices();
        }
    }

    @Override
    public ShaderProgram getShader () {
        // Returns the shader in effect: the custom one if set, else the default.
        if (customShader == null) {
            return shader;
        }
        return customShader;
    }

    @Override
    public boolean isBlendingEnabled () {
        return !blendingDisabled;
    }

    @Override
    public boolean isDrawing () {
        return drawing;
    }

    private ShaderProgram shader;
    private boolean ownsShader;
    private ShaderProgram customShader;

    private Texture[] usedTextures;
    private int[] usedTexturesLFU;

    private IntBuffer textureUnitIndicesBuffer;

    private Mesh mesh;

    private float[] vertices;

    /**
     * Counts floats written, not vertices; divide by VERTEX_SIZE for the vertex number.
     */
    private int vertexIndex; // where to place to

    private short[] triangles;
    /**
     * Counts indices written, three per triangle.
     */
    private int triangleIndex;

    @Override
    public void setCustomEncodingColour(float r, float g, float b, float a) {
        // Packed without premultiplying, unlike setColor, and it overwrites tempColor, the object
        // getColor hands out.
        customColourBitsToBeEncoded = tempColor.set(r, g, b, a).toFloatBits();
    }

    @Override
    public void setUsingCustomColourEncoding(boolean customColorEncoding) {
        // Affects draws issued after the call; queued vertices keep the colour they were written
        // with.
        this.customColourEncoding = customColorEncoding;
    }

    @Override
    public void setCustomInfo(float customInfo) {
        // Applies to vertices written after this call; queued ones keep their value.
        customInfoArray[0] = customInfo;
    }

    @Override
    public void setIgnoreBlendModeChanges(boolean value) {
        // Only the two blend-function setters check this flag.
        shouldIgnoreBlendChanges = value;
    }

    private void flushIfFull() {
    }
}
