/*
 * Builds a dialog for one zombie pass tier: an animated spine header above a panel holding a title
 * strip, a locked ticket beside a rewards description, a horizontally scrolling row with one
 * reward widget per pass level, and a purchase button that hangs below the panel. Subclasses pick
 * the tier through getType and supply colors, text keys, ticket, panel background and button setup
 * through the abstract hooks. constructPassContent creates the passContent table and
 * purchaseButton before it calls initPassContent and initPurchaseButton, so those two depend on
 * that order. The title segment draws a tinted header pattern tiled across its width behind the
 * dialog title.
 */
package com.dralevia.zombieoutpost.ui.dialogs.zombiepass;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.XValueBannerWidget;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassRewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassTicket;

public abstract class ZombiePassTypeDialog extends ADialog {

    private SpineActor spineActor;

    protected XValueBannerWidget xValueBannerWidget;

    protected EasyCostButton purchaseButton;
    protected ILabel infoLabel;
    /**
     * Holds the row of reward widgets; initPassContent clears and refills it, so it must exist
     * before that call.
     */
    protected Table passContent;

    @Override
    protected void constructContent(Table table) {
        // This local shadows the field: it is the whole assembled panel, while the field ends up
        // as the inner reward row.
        Table passContent = constructPassContent();

        // The 170 bottom padding is the area under the panel where the purchase button hangs with
        // padBottom -122.
        table.pad(40f, 50f, 170f, 50f);
        table.add(buildSpineContainer()).size(1200f, 544f);
        table.row();
        table.add(passContent).growX().spaceTop(12f);
    }

    @Override
    protected void constructOverlay(Table overlayTable) {
        // Assigned inline, so the banner field stays null until the overlay has been built.
        overlayTable.add(xValueBannerWidget = new XValueBannerWidget(FontSize.SIZE_40, 290, 26, true, 225)).fillY().expand().top().left().padLeft(55f);
        overlayTable.add(closeButton).expand().top().right().pad(20f).padTop(18f);
    }

    protected Table constructPassContent() {
        ILabel title = Labels.make(GameFont.BOLD_36, Color.WHITE, getContentTitleKey());
        title.setAlignment(Align.center);
        title.setWrap(true);
        Table titleWrapper = new Table();
        titleWrapper.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(getContnetTopColor()));
        titleWrapper.add(title).width(1100f);

        ZombiePassTicket ticket = constructTicket();
        ticket.setLocked(true);
        ILabel castleRewardsLabel = Labels.make(GameFont.BOLD_28, getPassRewardsKey());
        castleRewardsLabel.setAlignment(Align.left);
        castleRewardsLabel.setWrap(true);
        Table infoTable = new Table();
        infoTable.defaults().space(75f);
        infoTable.add(ticket);
        infoTable.add(castleRewardsLabel).growX().width(800f);

        passContent = new Table();
        // left() keeps a short row anchored left; each cell is 237 square with 35 spacing, so 5
        // rewards span 5 × 237 + 4 × 35 = 1325, wider than the 1144 scroll width, and the row
        // scrolls.
        passContent.left().defaults().size(237f).space(35f);
        initPassContent();

        ScrollPane rewardsScroll = new ScrollPane(passContent);
        // Horizontal scrolling stays enabled and vertical scrolling is turned off.
        rewardsScroll.setScrollingDisabled(false, true);
        Table rewardsWrapper = getContentBackground();
        rewardsWrapper.add(infoTable).growX().pad(37f, 70f, 45f, 0F);
        rewardsWrapper.row();
        rewardsWrapper.add(rewardsScroll).width(1144f).padLeft(40f).padRight(40f).expand().top();

        purchaseButton = new EasyCostButton(EasyOffsetButton.Style.GREEN_MID, GameFont.BOLD_40);
        initPurchaseButton();

        Table btnWrapper = new Table();
        btnWrapper.setFillParent(true);
        // The wrapper fills the parent table and bottom-aligns the button; the negative padding
        // pushes it 122 past the bottom edge so it straddles the panel's border.
        btnWrapper.add(purchaseButton).expand().bottom().padBottom(-122f).height(230f).minWidth(500f);

        Table table = new Table();
        table.add(titleWrapper).growX();
        table.row();
        table.add(rewardsWrapper).growX().minHeight(670f);
        // Added as a plain actor rather than a cell, so it is layered over the title and panel
        // instead of taking a row of its own.
        table.addActor(btnWrapper);

        return table;
    }

    /**
     * Adds one widget per entry of getRewards, in order, with a zero-based level index; each entry
     * must contain this tier with at least one reward, because only the first payload is shown and
     * first() on an empty Array throws.
     */
    private void initPassContent() {
        passContent.clearChildren();

        ZombiePassGameData.RewardType type = getType();
        GameData gameData = API.get(GameData.class);

        int level = 0;
        for (ObjectMap<ZombiePassGameData.RewardType, RewardPayload> reward : gameData.getZombiePassGameData().getRewards()) {
            ARewardPayload ARewardPayload = reward.get(type).getRewards().first();
            ZombiePassRewardWidget rewardWidget = ZombiePassRewardWidget.MAKE(type);
            rewardWidget.setLevelIndex(level);

            rewardWidget.setData(ARewardPayload);
            passContent.add(rewardWidget);

            level++;
        }
    }

    protected abstract void initPurchaseButton();

    protected abstract Table getContentBackground();
    protected abstract String getPassRewardsKey();
    protected abstract ZombiePassGameData.RewardType getType();

    private Table buildSpineContainer() {
        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("battle-pass");
        // Tracks 0 and 1 play two looping animations at the same time.
        spineActor.getState().setAnimation(0, "animation", true);
        spineActor.getState().setAnimation(1, "animation3", true);
        spineActor.setSpineScale(1f, 0f, -272f);

        Table table = new Table();
        table.add(spineActor);

        return table;
    }

   @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected FontSize getTitleFontSize() {
        return FontSize.SIZE_50;
    }

    @Override
    protected void constructTitleSegment(Table segment) {
        titleLabel = Labels.make(getTitleFontSize(), FontType.BOLD, getTitleFontColor());
        titleLabel.setText(getDialogTitle());
        titleLabel.setAlignment(1);

        Table patternTable = new Table() {
            private final TextureRegion starsTexture = API.get(Resources.class).getRegion("ui/zombiepass/ui-premium-pass-header-pattern");
            private final int regionWidth = starsTexture.getRegionWidth();
            private final int regionHeight = starsTexture.getRegionHeight();
            private float startOffsetX, startOffsetY;
            @Override
            public void act(float delta) {
                super.act(delta);
                // The offsets grow by 90 and 60 units per second and wrap to 0 once they reach the
                // region's width or height.
                startOffsetX += 90 * delta;
                startOffsetY += 60 * delta;
                if (startOffsetX >= regionWidth) startOffsetX = 0;
                if (startOffsetY >= regionHeight) startOffsetY = 0;
            }

            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                super.drawBackground(batch, parentAlpha, x, y);
                batch.setColor(getTopPatternColor());
                // Only whole tiles are drawn: a width of 1000 with a 256-wide region gives
                // floor(3.9) = 3 tiles covering 768, each shifted 6 right.
                int nX = MathUtils.floor(getWidth() / regionWidth);

                for (int i = 0; i < nX; i++) {
                    float drawX = i * regionWidth + x;
                    batch.draw(starsTexture, drawX + 6f, y);
                }

                // Resetting the batch color keeps later draws from picking up the pattern tint.
                batch.setColor(Color.WHITE);
            }
        };
        patternTable.setFillParent(true);
        segment.addActor(patternTable);

        // The pattern table fills the segment through setFillParent, and the title label sits in a
        // cell on top of it.
        segment.add(titleLabel).pad(50f, 132f, 50f, 50f).width(700f);
    }


    @Override
    protected Table constructContentWrapper() {
        Table result = new Table();

        result.add(titleSegment).growX();
        result.row();
        // stack layers the white, bottom-rounded background behind the content within the same
        // cell.
        result.stack(constructContentBackground(), content).grow().padLeft(10f).padRight(10f).padBottom(10f);

        return result;
    }

    protected Table constructContentBackground() {
        Table wrapper = new Table();
        wrapper.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(ColorLibrary.WHITE.getColor()));
        return wrapper;
    }

    protected abstract ZombiePassTicket constructTicket();

    protected abstract Color getContnetTopColor();

    protected abstract Color getTopPatternColor();

    protected abstract String getContentTitleKey();
}
