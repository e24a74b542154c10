/*
 * Reads the shipped assets from src/main/assets and src/main/content, with paths relative to the
 * working directory, through the same libGDX and Spine readers the game uses but without a GL
 * context. Atlases are parsed as text by regions, localization goes through CustomBundle, font
 * configs are read line by line, and the splash skeleton is read by SkeletonBinary through a
 * checking attachment loader. Each test fails on the first missing file, key, region or animation.
 */
package com.dralevia.zombieoutpost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.localization.CustomBundle;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.PointAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import java.io.File;

import org.junit.Test;

/**
 * The app's assets, read by the readers the game reads them with: the language bundles, the atlases
 * the UI takes its drawables from, the font configs and the splash skeleton.
 */
public class AppAssetsTest {

    private static final FileHandle ASSETS = new FileHandle(new File("src/main/assets"));

    private static ObjectSet<String> regions(FileHandle atlasFile) {
        // TextureAtlasData only parses the atlas text, so no texture is loaded; each atlas must
        // have exactly one page whose image file sits next to it.
        TextureAtlas.TextureAtlasData data = new TextureAtlas.TextureAtlasData(atlasFile, atlasFile.parent(), false);
        assertEquals(1, data.getPages().size);
        assertTrue(atlasFile.parent().child(data.getPages().first().textureFile.name()).exists());
        ObjectSet<String> names = new ObjectSet<>();
        for (TextureAtlas.TextureAtlasData.Region region : data.getRegions()) names.add(region.name);
        return names;
    }

    @Test
    public void everyLanguageBundleHasEveryKeyTheCodeAsks() {
        FileHandle base = ASSETS.child("localization/combined/Combined");
        // The missing-key setting is global, so its old value is kept and restored in finally for
        // the other tests.
        boolean throwing = CustomBundle.getExceptionOnMissingKey();
        CustomBundle.setExceptionOnMissingKey(true);
        try {
        for (Language language : Language.values()) {
            CustomBundle bundle = CustomBundle.createBundle(base, language.getLocale());
            for (I18NKeys key : I18NKeys.values()) {
                // get throws for a key missing from the whole chain
                assertNotNull(bundle.get(key.getKey().substring(1)));
            }
            // the backend's mail title is rendered with one argument
            assertEquals("Reward mail arena", bundle.format("REWARD_MAIL_TITLE", "arena"));
        }
        // German must resolve LANGUAGE to its own word, which shows that the German bundle is read
        // and not just the shared fallback.
        CustomBundle german = CustomBundle.createBundle(base, Language.DE.getLocale());
        assertEquals("Sprache", german.get("LANGUAGE").content);
        } finally {
            CustomBundle.setExceptionOnMissingKey(throwing);
        }
    }

    @Test
    public void atlasesHoldTheRegionsTheUiAsksFor() {
        ObjectSet<String> main = regions(ASSETS.child("gameassets/gameatlas.atlas"));
        for (Squircle squircle : Squircle.values()) {
            // The region name is also the failure message, so a missing squircle names itself.
            assertTrue(squircle.getRegionName(), main.contains(squircle.getRegionName()));
        }
        for (Language language : Language.values()) {
            // the language dialog's flag and name buttons
            assertTrue(main.contains("ui-lang-" + language.getLocale().getLanguage()));
            assertTrue(main.contains("ui-lang-text-" + language.getLocale().getLanguage()));
        }

        ObjectSet<String> splash = regions(ASSETS.child("splash/ui/gameatlas.atlas"));
        // The splash screen's own atlas is checked for this fixed list of region names.
        for (String name : new String[] {"ui-white-squircle-35", "ui-white-squircle-border-35", "ui-white-squircle-25",
                "ui-white-pixel", "ui-clean-resources-icon", "ui-splash-copy-icon", "ui-splash-gear-icon"}) {
            assertTrue(name, splash.contains(name));
        }

        FileHandle content = new FileHandle(new File("src/main/content"));
        // The global UI atlas comes from the content folder, not from the assets.
        ObjectSet<String> global = regions(content.child("location-global-ui/global-ui-1/uiatlas.atlas"));
        assertTrue(global.contains("global/ui-chat-location-desert"));
    }

    @Test
    public void everyLoadedFontTypeHasItsConfigAndFontFile() {
        for (GameFont font : GameFont.values()) {
            // Fonts of the dynamic type have no .hiero config to check.
            if ("dynamic".equals(font.getFontType())) continue;
            FileHandle config = ASSETS.child("fonts/" + font.getFontType() + ".hiero");
            assertTrue(config.path(), config.exists());
            String fontName = null;
            for (String line : config.readString("UTF-8").split("\n")) {
                // The last font.name line wins; when there is none, fontName stays null and the
                // check below fails on fonts/ttf/null.ttf.
                if (line.startsWith("font.name=")) fontName = line.substring("font.name=".length()).trim();
            }
            // Resources falls back to fonts/ttf/<font.name>.ttf when the download is missing
            assertTrue(fontName, ASSETS.child("fonts/ttf/" + fontName + ".ttf").exists());
        }
        // Checks that REGULAR_22's font name is the lower-case, hyphenated form of its constant.
        assertEquals("regular-22", GameFont.valueOf("REGULAR_22").getFontName());
        assertTrue(ASSETS.child("fonts/ttf/merged.otf").exists());
    }

    @Test
    public void splashSkeletonHasTheAnimationsTheSplashPlays() {
        FileHandle skeles = ASSETS.child("splash/skeles");
        ObjectSet<String> regions = regions(skeles.child("splash-screen.atlas"));
        AttachmentLoader loader = new AttachmentLoader() {
            public RegionAttachment newRegionAttachment (Skin skin, String name, String path) {
                // Each region attachment's path must name a region in the splash atlas; a bare
                // RegionAttachment is returned because no texture is needed.
                assertTrue(path, regions.contains(path));
                return new RegionAttachment(name);
            }
            // Other attachment kinds get null, so they go unchecked.
            public MeshAttachment newMeshAttachment (Skin skin, String name, String path) { return null; }
            public BoundingBoxAttachment newBoundingBoxAttachment (Skin skin, String name) { return null; }
            public ClippingAttachment newClippingAttachment (Skin skin, String name) { return null; }
            public PathAttachment newPathAttachment (Skin skin, String name) { return null; }
            public PointAttachment newPointAttachment (Skin skin, String name) { return null; }
        };
        SkeletonData data = new SkeletonBinary(loader).readSkeletonData(skeles.child("splash-screen.skel"));
        for (String animation : new String[] {"animation", "clouds", "clouds2", "road", "trees"}) {
            assertNotNull(animation, data.findAnimation(animation));
            // findAnimation returns null for an unknown name, so the assert above catches a
            // missing animation before getDuration is called.
            assertTrue(data.findAnimation(animation).getDuration() > 0);
        }
        assertTrue(data.getHeight() > 0);
    }
}
