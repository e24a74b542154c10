/*
 * Turns every glyph bitmap into premultiplied alpha on its way into the font's page packer.
 * createGlyph swaps the packer it receives for a PremultiplyingPacker that wraps it. The
 * superclass then rasterises as usual, and when it packs the glyph, the wrapper rewrites the
 * pixels in place and forwards them to the real packer. One wrapper is cached per packer in
 * lastTarget and lastProxy and reused for later glyphs on that same packer.
 */
package com.badlogic.gdx.graphics.g2d.freetype;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.nio.ByteBuffer;

/**
 * FreeTypeFontGenerator whose glyphs are packed with premultiplied alpha, for batches that blend
 * with (ONE, ONE_MINUS_SRC_ALPHA). Every glyph, the incremental ones too, passes through a packer
 * that multiplies its colour channels by its alpha before handing it to the real packer.
 */
public class FreeTypeFontGeneratorPMA extends FreeTypeFontGenerator {

    /**
     * The packer that lastProxy wraps; a createGlyph call with a different packer replaces both
     * fields.
     */
    private PixmapPacker lastTarget;
    private PremultiplyingPacker lastProxy;

    public FreeTypeFontGeneratorPMA(FileHandle fontFile) {
        super(fontFile);
    }

    @Override
    protected BitmapFont.Glyph createGlyph(char c, FreeTypeBitmapFontData data, FreeTypeFontParameter parameter,
                                          FreeType.Stroker stroker, float baseLine, PixmapPacker packer) {
        return super.createGlyph(c, data, parameter, stroker, baseLine, premultiplying(packer));
    }

    /**
     * Null is passed on unchanged, so the superclass sees no packer either. Packers are compared
     * by identity, so a second packer discards the earlier wrapper.
     */
    private PixmapPacker premultiplying(PixmapPacker packer) {
        if (packer == null) return null;
        if (packer != lastTarget) {
            lastTarget = packer;
            lastProxy = new PremultiplyingPacker(packer);
        }
        return lastProxy;
    }

    /**
     * Works only on RGBA8888 data, read as R, G, B, A bytes per pixel; any other format is left as
     * it is. Each colour byte becomes colour * alpha / 255 with integer division, so red 200 at
     * alpha 128 gives 25600 / 255 = 100. Opaque pixels are skipped because multiplying by 255/255
     * changes nothing.
     */
    static void premultiply(Pixmap pixmap) {
        if (pixmap.getFormat() != Pixmap.Format.RGBA8888) return;
        ByteBuffer pixels = pixmap.getPixels();
        int end = pixmap.getWidth() * pixmap.getHeight() * 4;
        for (int i = 0; i < end; i += 4) {
            int a = pixels.get(i + 3) & 0xff;
            if (a == 255) continue;
            pixels.put(i, (byte) ((pixels.get(i) & 0xff) * a / 255));
            pixels.put(i + 1, (byte) ((pixels.get(i + 1) & 0xff) * a / 255));
            pixels.put(i + 2, (byte) ((pixels.get(i + 2) & 0xff) * a / 255));
        }
    }

    /**
     * Hands premultiplied pixmaps to the packer it wraps; everything createGlyph asks of a packer
     * is answered by the wrapped one.
     */
    static class PremultiplyingPacker extends PixmapPacker {
        private final PixmapPacker target;

        PremultiplyingPacker(PixmapPacker target) {
            super(target.getPageWidth(), target.getPageHeight(), target.getPageFormat(), target.getPadding(),
                    target.getDuplicateBorder());
            this.target = target;
        }

        @Override
        public synchronized PixmapPackerRectangle pack(Pixmap image) {
            return pack(null, image);
        }

        @Override
        public synchronized PixmapPackerRectangle pack(String name, Pixmap image) {
            premultiply(image);
            return target.pack(name, image);
        }

        @Override
        public Array<Page> getPages() {
            return target.getPages();
        }

        @Override
        public Color getTransparentColor() {
            return target.getTransparentColor();
        }

        @Override
        public synchronized void updateTextureRegions(Array<TextureRegion> regions, Texture.TextureFilter minFilter,
                                                      Texture.TextureFilter magFilter, boolean useMipMaps) {
            target.updateTextureRegions(regions, minFilter, magFilter, useMipMaps);
        }
    }
}
