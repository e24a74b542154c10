/*
 * Builds a bobbing callout card, styled as trade or fight, with an item icon, a description and a
 * pointer below it. setData clears the icon and text first. Given a provider, it then applies the
 * style's shadow color, background and pointer, fills in the icon and description, and restarts an
 * endless up-and-down motion. The construct methods run in the constructor because they assign the
 * image and label fields that setData writes.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.IActionRequiredDataProvider;

public class WalkieTalkieActionRequiredWidget extends Table {
    private final Table mainContent; //little bit hardcoded can be improved

    private final Image pointerImage;
    private Image itemIcon;
    private Image shadowImage;
    private ILabel descriptionLabel;

    /**
     * The resting height is captured on the first animated setData and reused afterwards, so
     * repeated calls don't push the widget lower each time.
     */
    private boolean baseYCaptured = false;
    private float baseY;

    public WalkieTalkieActionRequiredWidget() {
        super();

        mainContent = constructMainContent();

        pointerImage = new Image();
        pointerImage.setScaling(Scaling.fit);

        add(mainContent).height(355f).growX();
        row();
        // The negative top padding pulls the pointer up 21 units so it overlaps the card's bottom
        // edge.
        add(pointerImage).size(65, 75).padTop(-21);
    }

    private Table constructMainContent() {
        Table contentWrapper = constructContentWrapper();
        Image lightBackImage = new Image(Resources.getDrawable("ui-walkie-talkie-action-bg-light"));
        Table lightBackTable = new Table();
        lightBackTable.setFillParent(true);
        lightBackTable.add(lightBackImage).size(120, 10).expand().top().left().padLeft(91).padTop(15);

        shadowImage = new Image(Resources.getDrawable("ui-walkie-talkie-action-bg-back-shadow"));
        Table shadowTable = new Table();
        shadowTable.setFillParent(true);
        shadowTable.add(shadowImage).size(591f, 325f).expand().right().bottom().padBottom(7).padRight(7);

        // Children added with addActor ignore the cell layout, so the shadow is drawn beneath the
        // content cell and the light strip above it, by order of addition.
        Table table = new Table();
        table.pad(25, 27, 21, 27);
        table.addActor(shadowTable);
        table.add(contentWrapper).grow();
        table.addActor(lightBackTable);

        return table;
    }

    private Table constructContentWrapper() {
        Table itemTable = constructItemWrapper();
        Table textTable = constructDescriptionWrapper();

        Table contentTable = new Table();
        contentTable.setBackground(Resources.getDrawable("ui-walkie-talkie-action-bg-inside"));
        // space(145) sets the gap between the 240-unit item square and the description, whose
        // width is capped at 720.
        contentTable.pad(21, 24, 24, 24).defaults().space(145);
        contentTable.add(itemTable).size(240);
        contentTable.add(textTable).expand().maxWidth(720f);

        return contentTable;
    }

    private Table constructDescriptionWrapper() {
        descriptionLabel = Labels.make(GameFont.STROKED_28);
        descriptionLabel.setAlignment(Align.center);
        // Ellipsis cuts off text that does not fit the label's width instead of letting it
        // overflow.
        descriptionLabel.setEllipsis(true);
        Table descriptionWrapper = new Table();
        descriptionWrapper.setBackground(Resources.getDrawable("ui-walkie-talkie-action-widget-text-bg"));
        descriptionWrapper.add(descriptionLabel).pad(30, 36, 30, 36);

        return descriptionWrapper;
    }

    private Table constructItemWrapper() {
        itemIcon = new Image();
        itemIcon.setScaling(Scaling.fit);
        Table iconTable = new Table();
        iconTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c9b9ad")));
        iconTable.add(itemIcon).size(191, 206);

        return iconTable;
    }

    /**
     * A null provider leaves the widget cleared and skips the style and the animation, so style
     * may be null in that case; otherwise style must be non-null.
     */
    public void setData(final IActionRequiredDataProvider dataProvider, final WalkieTalkieActionRequiredWidgetStyle style) {
        setEmpty();

        if (dataProvider == null) {
            return;
        }

        shadowImage.setColor(Color.valueOf(style.getShadowColor()));
        mainContent.setBackground(Resources.getDrawable(style.getBackgroundPath()));
        pointerImage.setDrawable(Resources.getDrawable(style.getPointerPath()));

        itemIcon.setDrawable(Resources.getDrawable(dataProvider.getIconPath()));
        descriptionLabel.setText(dataProvider.getDescription());

        animate();
    }

    private void animate() {
        // Clears earlier actions first so a new forever loop doesn't stack on one started by a
        // previous setData.
        clearActions();
        float yOffset = 16f;

        // If the widget sits at y = 200 on the first call, baseY becomes 135 and the widget then
        // bobs between 135 and 151.
        if (!baseYCaptured) {
            baseY = getY() - 65f;
            baseYCaptured = true;
        }

        setPosition(getX(), baseY);
        // Each cycle eases to baseY over 0.4 seconds, then up 16 units over 0.7 seconds. x is read
        // once here, so the loop undoes any later horizontal move.
        addAction(Actions.forever(Actions.sequence(
                Actions.moveTo(getX(), baseY, 0.4f, Interpolation.smooth),
                Actions.moveTo(getX(), baseY + yOffset, 0.7f, Interpolation.smooth)
        )));
    }

    private void setEmpty() {
        this.setBackground((Drawable) null);
        itemIcon.setDrawable(null);
        descriptionLabel.setText("");
    }

    /**
     * Each style holds a background drawable name, a pointer drawable name and a shadow hex color,
     * in that constructor order.
     */
    public enum WalkieTalkieActionRequiredWidgetStyle {
        TRADE("ui-walkie-talkie-action-bg-back-yellow", "ui-walkie-talkie-action-bg-down-yellow", "#DF8736"),
        FIGHT("ui-walkie-talkie-action-bg-back-red", "ui-walkie-talkie-action-bg-down-red", "#DA4130");

        private final String backgroundPath;
        private final String pointerPath;
        private final String shadowColor;

        public String getBackgroundPath() {
            return backgroundPath;
        }

        public String getPointerPath() {
            return pointerPath;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        WalkieTalkieActionRequiredWidgetStyle(String backgroundPath, String pointerPath, String shadowColor) {
            this.backgroundPath = backgroundPath;
            this.pointerPath = pointerPath;
            this.shadowColor = shadowColor;
        }
    }
}
