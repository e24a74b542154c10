/*
 * Displays one avatar inside a squircle, swapping the single Container's actor between a static
 * icon wrapper and an animated Spine wrapper, chosen by the avatar data's spine flag. setAvatar
 * picks the view and then setBackgroundColors picks the colors: explicit payload colors, else
 * rarity style colors, else the white and gray defaults. Both wrappers are built once in the
 * constructor and reused on each call, and sizeChanged keeps the Spine scale tied to the widget
 * width.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.AvatarData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class AvatarWidget extends BorderedTable {

    protected final Image avatarIcon;
    private final Table avatarIconWrapper;
    private final SpineActor avatarSpineActor;
    private final Table avatarSpineWrapper;
    protected final Container<Actor> avatarContainer;

    public AvatarWidget() {
        // Defaults are drawn before any avatar is set, so an empty widget still shows the white
        // squircle with a gray border.
        setDefaultBackgroundColors();

        avatarIcon = new Image();
        avatarIcon.setScaling(Scaling.fit);

        avatarIconWrapper = new Table();
        avatarIconWrapper.add(avatarIcon).grow().pad(6f).bottom();

        avatarSpineActor = new SpineActor();
        avatarSpineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

        avatarSpineWrapper = new Table();
        avatarSpineWrapper.add(avatarSpineActor).expand().bottom().pad(6f);

        avatarContainer = new Container<>();

        // fill() makes whichever wrapper is swapped in take the container's whole area.
        avatarContainer.fill();

        pad(0);
        add(avatarContainer).grow();

    }

    public void setAvatar(String avatar) {
        // An invalid name falls back to the mason icon and returns before setBackgroundColors, so
        // the previous colors stay.
        if (GameData.isAvatarInvalid(avatar)) {
            setImageAvatar("mason_avatar");
            return;
        }
        if (GameData.get().getAvatarMap().get(avatar).isSpine()) {
            setSpineAvatar(avatar);
        } else {
            setImageAvatar(avatar);
        }

        setBackgroundColors(avatar);
    }

    /**
     * Shows the fallback "mason_avatar" icon on the default colors.
     */
    @Override
    public void setEmpty() {
        setImageAvatar("mason_avatar");
        setDefaultBackgroundColors();
    }

    private void setImageAvatar(String avatar) {
        AvatarData avatarData = GameData.get().getAvatarMap().get(avatar);
        // A name missing from the avatar map returns without change, leaving the previous drawable
        // and actor shown; setSpineAvatar does the same.
        if (avatarData == null) return;

        avatarIcon.setDrawable(avatarData.getIcon());

        avatarContainer.setActor(avatarIconWrapper);
    }

    private void setSpineAvatar(String avatar) {
        AvatarData avatarData = GameData.get().getAvatarMap().get(avatar);
        if (avatarData == null) return;


        // Loads the skeleton from the avatar's spine path and loops its idle animation, then shows
        // the Spine wrapper in place of the icon.
        avatarSpineActor.setFromAssetRepository(avatarData.getSpinePath(), "global-talos");
        avatarSpineActor.playAnimation("idle", true);

        avatarContainer.setActor(avatarSpineWrapper);
    }

    protected void setBackgroundColors(String avatar) {
        // Resetting first means a missing avatar or a COMMON rarity ends on the defaults rather
        // than on the previous avatar's colors.
        setDefaultBackgroundColors(); // Reset

        OrderedMap<String, AvatarData> avatarMap = GameData.get().getAvatarMap();
        if (!avatarMap.containsKey(avatar)) return;
        AvatarData avatarData = avatarMap.get(avatar);
        String borderColorHex = avatarData.getPayloadBorderColorHex();
        String backgroundColorHex = avatarData.getPayloadBackgroundColorHex();

        Color backgroundColor;
        Color border;

        // Explicit payload colors take precedence over rarity colors
        if (backgroundColorHex != null && borderColorHex != null) {
            // Reached only when both hex strings are set; if just one is present, the rarity
            // branch below is used.
            backgroundColor = Color.valueOf(backgroundColorHex);
            border = Color.valueOf(borderColorHex);

            setBackground(Squircle.SQUIRCLE_35.getDrawable(backgroundColor));
            setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(border));
        } else {
            PeacefulRarity rarity = avatarData.getRarity();
            // COMMON keeps the defaults set at the top of this method.
            if (rarity == PeacefulRarity.COMMON) return;

            RarityStyle style = rarity.getStyle();

            backgroundColor = style.getAccentColor();
            border = style.getBorderColor();

            setBackground(Squircle.SQUIRCLE_35.getDrawable(backgroundColor));
            setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(border));
        }
    }

    private void setDefaultBackgroundColors() {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));
        setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.BRUTAL_GRAY.getColor()));
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Spine scale is the width over 240, so a 240-wide widget draws at scale 1 and a 120-wide
        // one at 0.5.
        avatarSpineActor.setSpineScale(getWidth() / 240, 0, 0);
    }

    /**
     * Changes only the icon drawable; the container is not switched, so while the Spine wrapper is
     * showing the new icon stays hidden until an image avatar is set.
     */
    public void setIcon(Drawable icon) {
        avatarIcon.setDrawable(icon);
    }
}
