package com.dralevia.engine.resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

import java.util.Arrays;

/**
 * Loads a BitmapFont whose caches tint each glyph while keeping markup colors, and which can take
 * its pages from a texture atlas.
 */
public class HackedBitmapFontLoader extends AsynchronousAssetLoader<BitmapFont, BitmapFontLoader.BitmapFontParameter> {

    public HackedBitmapFontLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    /**
     * getDependencies sets this and loadSync reads it, so those two calls must run in pairs for
     * the same font.
     */
    BitmapFont.BitmapFontData data;

    @Override
    public Array<AssetDescriptor> getDependencies(String fileNameWithParams, FileHandle file,
                                                  /* Nullable */ BitmapFontLoader.BitmapFontParameter parameter) {
        // The font is read from local storage, not through the resolver, and the name is
        // normalized: "fonts/a.fnt " becomes "fonts/a.fnt".
        file = Gdx.files.local(file.path().replace(".fnt", "").trim() + ".fnt");
        fileNameWithParams = fileNameWithParams.trim();
        Array<AssetDescriptor> deps = new Array<>();
        // Supplied data queues no dependencies, so the textures or atlas that loadSync fetches
        // must already be loaded.
        if (parameter != null && parameter.bitmapFontData != null) {
            data = parameter.bitmapFontData;
            return deps;
        }

        data = new BitmapFont.BitmapFontData(file, parameter != null && parameter.flip);
        if (parameter != null && parameter.atlasName != null) {
            deps.add(new AssetDescriptor<>(parameter.atlasName, TextureAtlas.class));
        } else {
            // Page textures go through the resolver and get the filter and mipmap settings only
            // when parameters were passed.
            for (int i = 0; i < data.getImagePaths().length; i++) {
                FileHandle resolve = resolve(data.getImagePath(i));
                TextureLoader.TextureParameter textureParams = new TextureLoader.TextureParameter();
                if (parameter != null) {
                    textureParams.genMipMaps = parameter.genMipMaps;
                    textureParams.minFilter = parameter.minFilter;
                    textureParams.magFilter = parameter.magFilter;
                }

                deps.add(new AssetDescriptor<Texture>(resolve, Texture.class, textureParams));
            }
        }
        return deps;
    }


    @Override
    public BitmapFont loadSync(AssetManager manager, String fileName, FileHandle file,
                               /* Nullable */ BitmapFontLoader.BitmapFontParameter parameter) {

        if (parameter != null && parameter.atlasName != null) {
            TextureAtlas atlas = manager.get(parameter.atlasName, TextureAtlas.class);
            OrderedMap<String, Texture> map = new OrderedMap<>();
            Array<TextureRegion> regs = new Array<>();

            // Assumes every atlas texture was loaded from a file. Textures that share a base name
            // collapse into one page.
            for (Texture t: atlas.getTextures()) {
                map.put(((FileTextureData) t.getTextureData()).getFileHandle().nameWithoutExtension(), t);
            }

            // Font page i becomes the i-th texture by name in string order, not in atlas order.
            map.orderedKeys().sort();


            for (ObjectMap.Entry<String, Texture> t: map) {
                regs.add(new TextureRegion(t.value));
            }

            return generateCustomColorTintedFont(data, regs, false);

        } else {
            // regular loading for a font
            int n = data.getImagePaths().length;
            Array<TextureRegion> regs = new Array<>(n);
            for (int i = 0; i < n; i++) {
                String path = data.getImagePath(i);
                Texture texture = manager.get(path, Texture.class);
                regs.add(new TextureRegion(texture));
            }

            return generateCustomColorTintedFont(data, regs, false);
        }
    }

    /**
     * Method generate BitmapFont that allows per character color tinting, even if color positions split layout
     * <p>
     * To create colored text, tintColor can be added using markup tokens, but if color starts or ends in the middle
     * of something that should be rendered by single GlyphRun(BitmapFontCache::addText(layout, x, y)), its split into
     * several GlyphRuns.
     * <p>
     * The tint is applied by writing the color directly into the vertex data of every glyph.
     *
     * @param data      font data
     * @param pageRegs  texture atlas with symbols
     * @param integer   whether to use integer positions or not
     * @return updated bitmap font
     */
    private BitmapFont generateCustomColorTintedFont(BitmapFont.BitmapFontData data, Array<TextureRegion> pageRegs, boolean integer) {
        return new BitmapFont(data, pageRegs, integer) {
            @Override
            public BitmapFontCache newFontCache() {
                // Each cache writes vertex colors itself rather than relying on the colors of each
                // run.
                return new BitmapFontCache(this) {


                    float currentTint;
                    int[] tempGlyphCount;
                    Color tempColor = Color.WHITE.cpy();

                    @Override
                    public void addText(GlyphLayout layout, float x, float y) {
                        super.addText(layout, x, y);
                        // Forces the next non-white tint() to rewrite every glyph, including the
                        // ones just added.
                        currentTint = Color.WHITE_FLOAT_BITS;
                    }

                    @Override
                    public void tint(Color tint) {
                        float newTint = tint.toFloatBits();
                        if (currentTint == newTint) return; // Tint hasn't changed.

                        currentTint = newTint;
                        // Counts glyphs written per page, so the k-th glyph on page p owns floats
                        // 20k to 20k+19 of getVertices(p). This relies on the cache storing quads
                        // in the same order in which layouts, runs and glyphs are walked here.
                        tempGlyphCount = new int[getRegions().size];
                        Arrays.fill(tempGlyphCount, 0);

                        int layoutSize = getLayouts().size;
                        for (int i = 0; i < layoutSize; i++) {
                            GlyphLayout layout = getLayouts().get(i);

                            float flattenTint = 0f;

                            // colors holds pairs of (glyph index, ABGR8888 color), and the first
                            // pair must start at glyph 0 because nextColor starts at 0.
                            IntArray colorList = layout.colors;
                            int nextColor = 0;
                            // Glyph indexes run across all runs of one layout, matching the
                            // indexes in colors.
                            int charIndex = 0;
                            int colorIndex = 0;
                            int runsSize = layout.runs.size;
                            for (int ii = 0; ii < runsSize; ii++) {
                                GlyphLayout.GlyphRun run = layout.runs.get(ii);

                                Object[] runGlyphData = run.glyphs.items;
                                int runGlyphSize = run.glyphs.size;
                                for (int iii = 0; iii < runGlyphSize; iii++) {
                                    if (charIndex == nextColor) {
                                        Color.abgr8888ToColor(tempColor, colorList.get(colorIndex + 1));
                                        if (tempColor.equals(Color.WHITE)) {
                                            // typical case: white modifier, so just use the tint
                                            flattenTint = tempColor.mul(tint).toFloatBits();

                                        } else {
                                            // multiply alpha only
                                            tempColor.a *= tint.a;
                                            // For example, markup red at alpha 1 under a tint with
                                            // alpha 0.5 draws red at half alpha, and the tint's
                                            // RGB is dropped.
                                            flattenTint = tempColor.toFloatBits();
                                        }

                                        colorIndex += 2;
                                        // -1 never equals charIndex, so the last color holds to
                                        // the end of the layout.
                                        nextColor = colorIndex < colorList.size ? colorList.get(colorIndex) : -1;
                                    }

                                    Glyph g = (Glyph) runGlyphData[iii];
                                    int offset = g.page;
                                    tempGlyphCount[offset]++;

                                    // each glyph quad has 20 floats, color is the 3rd float of each of its 4 vertices
                                    float[] vertices = getVertices(offset);
                                    int colorOffset = 20 * (tempGlyphCount[offset] - 1);

                                    vertices[2 + colorOffset] = flattenTint;
                                    vertices[7 + colorOffset] = flattenTint;
                                    vertices[12 + colorOffset] = flattenTint;
                                    vertices[17 + colorOffset] = flattenTint;

                                    charIndex++;
                                }
                            }
                        }
                    }
                };
            }
        };

    }

    /**
     * Nothing runs here, because parsing happens in getDependencies and the font is built in
     * loadSync.
     */
    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file,
                          /* Nullable */ BitmapFontLoader.BitmapFontParameter parameter) {
    }

    static public class BitmapFontParameter extends AssetLoaderParameters<BitmapFont> {
        /**
         * Whether to flip the font vertically
         **/
        public boolean         flip          = false;
        /**
         * Whether to generate mip maps for the resulting texture
         **/
        public boolean         genMipMaps    = false;
        /**
         * The TextureFilter to use for minification
         **/
        public Texture.TextureFilter   minFilter     = Texture.TextureFilter.Nearest;
        /**
         * The TextureFilter to use for magnification
         **/
        public Texture.TextureFilter   magFilter     = Texture.TextureFilter.Nearest;
        /**
         * The optional {@link BitmapFont.BitmapFontData} for this font. If null, the font's data file will be loaded.
         **/
        public BitmapFont.BitmapFontData  bitmapFontData = null;

        /**
         * The name of the {@link TextureAtlas} that contains the images for this font.
         */
        public String atlasName = null;
    }
}
