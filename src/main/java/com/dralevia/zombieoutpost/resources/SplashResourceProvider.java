/*
 * Loads the small asset set for the splash screen through its own AssetManager: one spine
 * skeleton, a UI texture atlas and six fonts generated from a TTF file. Callers construct it, call
 * queueResourceLoad, may poll updateLoading, then call finishLoading, which blocks until the queue
 * is done and builds the skin, skeletons and label and text field styles. Getters return null or
 * throw until finishLoading has run, and isLoaded reports that. dispose releases the manager and
 * the shared font packer.
 */
package com.dralevia.zombieoutpost.resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorPMA;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorPMALoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoaderPMA;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SkeletonDataLoader;
import com.dralevia.engine.fonts.HieroReader;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;

public class SplashResourceProvider implements Disposable {

    private final ObjectMap<GameFont, Label.LabelStyle> labelStyles = new ObjectMap<>();
    private final ObjectMap<GameFont, TextField.TextFieldStyle> textFieldStyles = new ObjectMap<>();
    private final ObjectMap<String, Skeleton> skeletonMap = new ObjectMap<>();
    /**
     * Only these fonts get styles; getLabelStyle or makeLabel with any other font gets a null
     * style.
     */
    private final GameFont[] usedFonts = new GameFont[]{
            GameFont.STROKED_22,
            GameFont.STROKED_32,
            GameFont.STROKED_40,
            GameFont.BOLD_24,
            GameFont.BOLD_28,
            GameFont.BOLD_36,
    };
    private PixmapPacker fontPacker;
    private Skin uiSkin;
    private boolean loaded = false;

    private final Array<String> queuedSkelesToLoad = new Array<>();

    private final String skelesPath = "splash/skeles/";
    private final AssetManager assetManager;

    public boolean isLoaded() {
        return loaded;
    }

    public SplashResourceProvider() {
        assetManager = new AssetManager();
        FileHandleResolver resolver = new InternalFileHandleResolver();
        assetManager.setLoader(FreeTypeFontGeneratorPMA.class, new FreeTypeFontGeneratorPMALoader(resolver));
        // The .ttf suffix limits this loader to asset names ending in .ttf, which is why fonts are
        // queued as font name plus .ttf.
        assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoaderPMA(resolver));
        assetManager.setLoader(SkeletonData.class, new SkeletonDataLoader(resolver));
    }

    /**
     * Needs uiSkin, which is null until finishLoading, so calling this earlier throws
     * NullPointerException.
     */
    public Drawable obtainDrawable(String originalName, Color color) {
        return uiSkin.newDrawable(originalName, color);
    }

    public Drawable obtainDrawable(String originalName) {
        return uiSkin.newDrawable(originalName);
    }

    public Label.LabelStyle getLabelStyle(GameFont font) {
        return labelStyles.get(font);
    }

    public TextField.TextFieldStyle getTextFieldStyle(GameFont font) {
        return textFieldStyles.get(font);
    }

    /**
     * Loads queued assets for up to millis and returns true once everything queued has finished.
     */
    public boolean updateLoading(int millis) {
        return assetManager.update(millis);
    }

    /**
     * Returns the single Skeleton built for that name, the same instance for every caller, or null
     * for an unknown name.
     */
    public Skeleton getSkeleton(String skeleName) {
        return skeletonMap.get(skeleName);
    }

    public Label makeLabel(String text, GameFont gameFont) {
        return new Label(text, labelStyles.get(gameFont));
    }

    public Label makeLabel(String text, GameFont gameFont, Color color) {
        Label label = new Label(text, labelStyles.get(gameFont));
        label.setColor(color);
        return label;
    }

    public TextureRegion getRegion(String name) {
        return uiSkin.getRegion(name);
    }

    /**
     * Also creates fontPacker, which dispose depends on, so this must run before dispose.
     */
    public void queueResourceLoad() {
        String[] skelesToLoad = new String[] {
                "splash-screen"
        };

        for (String skele : skelesToLoad) {

            SkeletonDataLoader.SkeletonDataParameter parameter = new SkeletonDataLoader.SkeletonDataParameter();
            // The atlas sits beside the skeleton file, e.g. splash/skeles/splash-screen.atlas next
            // to splash/skeles/splash-screen.skel.
            parameter.atlasName = skelesPath + skele + ".atlas";
            assetManager.load(skelesPath + skele + ".skel", SkeletonData.class, parameter);
            queuedSkelesToLoad.add(skele);
        }

        assetManager.load("splash/ui/gameatlas.atlas", TextureAtlas.class);

        // One packer of 512 by 512 pages with 2 pixels of padding is shared by all six fonts, so
        // their glyphs share texture pages.
        fontPacker = new PixmapPacker(512, 512, Pixmap.Format.RGBA8888, 2, false);

        fontPacker.setTransparentColor(new Color(0,0,0,0));

        for (GameFont usedFont : usedFonts) {

            // The hiero config per font type supplies border and spacing settings only; the face
            // comes from the TTF file named below.
            HieroReader.HieroData hieroConfig = HieroReader.readConfig(Gdx.files.internal("fonts/" + usedFont.getFontType() + ".hiero"));

            FreeTypeFontGeneratorPMA.FreeTypeFontParameter parameter = new FreeTypeFontGeneratorPMA.FreeTypeFontParameter();

            parameter.borderStraight = hieroConfig.config.borderStraight;
            parameter.incremental = hieroConfig.config.incremental;
            parameter.borderWidth = hieroConfig.config.borderWidth;
            parameter.spaceX = hieroConfig.config.spaceX;

            // The size scales with screen width against 1440: font size 32 on a 1080 wide screen
            // gives 24, and 24 times 1.7777778 floors to 42.
            float scalePixels = (usedFont.getFontSize() / 1440f * Gdx.graphics.getWidth());

            parameter.size = MathUtils.floor(scalePixels * 1.7777778f);
            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.magFilter = Texture.TextureFilter.Linear;
            parameter.hinting = FreeTypeFontGeneratorPMA.Hinting.None;
            // Only these characters are generated; text using other glyphs depends on the
            // incremental setting taken from the hiero config.
            parameter.characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.:;,{}\"\u00b4`'<>";
            parameter.packer = fontPacker;

            FreetypeFontLoaderPMA.FreeTypeFontLoaderPMAParameter loaderParameter = new FreetypeFontLoaderPMA.FreeTypeFontLoaderPMAParameter();
            // Every font type is generated from this one TTF file.
            loaderParameter.fontFileName = "fonts/ttf/Roboto-Black.ttf";
            loaderParameter.fontParameters = parameter;

            // The asset key only names and routes the load; the loader parameter carries the real
            // font file name.
            assetManager.load(usedFont.getFontName() + ".ttf", BitmapFont.class, loaderParameter);

        }
    }

    public void finishLoading() {
        // Blocks until every queued asset is loaded, so the get calls below find their assets.
        assetManager.finishLoading();
        TextureAtlas atlas = assetManager.get("splash/ui/gameatlas.atlas", TextureAtlas.class);
        uiSkin = new Skin(atlas);

        // One Skeleton per queued name, keyed by the bare name without path or extension.
        for(String skele : queuedSkelesToLoad) {

            SkeletonData skeletonData = assetManager.get(skelesPath + skele + ".skel", SkeletonData.class);

            Skeleton skeleton = new Skeleton(skeletonData);
            skeletonMap.put(skele, skeleton);
        }

        for (GameFont usedFont : usedFonts) {

            BitmapFont defaultBitmapFont = assetManager.get(usedFont.getFontName() + ".ttf");

            // Receives the nominal font size along with the generated font.
            Resources.scaleFontBack(usedFont.getFontSize(), defaultBitmapFont);

            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.font = defaultBitmapFont;
            labelStyles.put(usedFont, labelStyle);

            // Text fields use a fixed #4a403d text color with null cursor, selection and
            // background drawables.
            TextField.TextFieldStyle textfieldStyle = new TextField.TextFieldStyle(defaultBitmapFont, Color.valueOf("#4a403d"), null, null, null);
            textFieldStyles.put(usedFont, textfieldStyle);
        }

        // Set only after the skin, skeletons and every style exist.
        loaded = true;
    }

    @Override
    public void dispose() {
        assetManager.dispose();
        // Releases the packer pages that hold the generated glyphs.
        fontPacker.dispose();
    }
}
