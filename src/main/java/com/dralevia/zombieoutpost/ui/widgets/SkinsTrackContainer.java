/*
 * A horizontal strip of small pooled icons, one for each skin in a set: unlocked icons come first,
 * then locked ones drawn with a dark tint. The Builder fixes icon size and spacing once, at
 * construction. Each setData call rebuilds the strip from two counts.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;

public class SkinsTrackContainer extends Table {

    private final WidgetsContainer<SkinIconWrapper> content;

    private SkinsTrackContainer(Builder builder) {
        content = WidgetsContainer.makeHorizontal();
        content.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#bdada2")));
        // Every icon cell takes the builder's size and spacing through the container defaults.
        content.pad(12, 25, 12, 25).defaults().space(builder.space).size(builder.iconWidth, builder.iconHeight);
        // With the defaults the height fits exactly: 12 top pad, 31 icon and 12 bottom pad make
        // 55.
        add(content).growX().height(55);
    }

    public static class Builder {

        /**
         * These defaults apply to any size or spacing not set on the builder.
         */
        private int iconWidth = 31;
        private int iconHeight = 31;
        private float space = 6f;

        public Builder iconWidth(int iconWidth) {
            this.iconWidth = iconWidth;
            return this;
        }

        public Builder iconHeight(int iconHeight) {
            this.iconHeight = iconHeight;
            return this;
        }

        public Builder iconSize(int iconWidth, int iconHeight) {
            this.iconWidth = iconWidth;
            this.iconHeight = iconHeight;
            return this;
        }

        public Builder space(float space) {
            this.space = space;
            return this;
        }

        public SkinsTrackContainer build() {
            return new SkinsTrackContainer(this);
        }
    }

    public static class SkinIconWrapper extends Table {

        static {
            Pooling.WIDGET_POOL.addPool(SkinIconWrapper::new, SkinIconWrapper.class);
        }

        private static final String LOCKED_DRAWABLE_PATH = "ui-gear-skin-icon-white";
        private static final String UNLOCKED_DRAWABLE_PATH = "ui-gear-skin-icon-skinset";

        private final Image skinIcon;

        public SkinIconWrapper() {
            skinIcon = new Image();
            skinIcon.setScaling(Scaling.fit);
            add(skinIcon).grow();
        }

        public void setLocked() {
            // Locked icons use a white drawable tinted dark; unlocked icons use a separate
            // drawable with no tint.
            skinIcon.setDrawable(Resources.getDrawable(LOCKED_DRAWABLE_PATH, Color.valueOf("#514543")));
        }

        public void setUnlocked() {
            skinIcon.setDrawable(Resources.getDrawable(UNLOCKED_DRAWABLE_PATH));
        }
    }

    public void setData(int unlocked, int max) {
        // When unlocked exceeds max, the call returns before clearing, so the previous icons stay.
        // For example, unlocked 3 and max 5 gives 3 unlocked icons followed by 2 locked ones.
        if(unlocked > max) return;
        int locked = max - unlocked;

        // Earlier icons are released first, so repeated calls do not add to the strip.
        content.freeChildren();

        for (int i = 0; i < unlocked; i++) {
            SkinIconWrapper skinIconWrapper = Pooling.WIDGET_POOL.obtain(SkinIconWrapper.class);
            skinIconWrapper.setUnlocked();
            content.add(skinIconWrapper);
        }

        for (int i = 0; i < locked; i++) {
            SkinIconWrapper skinIconWrapper = Pooling.WIDGET_POOL.obtain(SkinIconWrapper.class);
            skinIconWrapper.setLocked();
            content.add(skinIconWrapper);
        }
    }
}
