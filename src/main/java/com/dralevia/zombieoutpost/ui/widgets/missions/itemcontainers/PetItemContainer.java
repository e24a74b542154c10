/*
 * Shows one pet slot as a rounded tile: an item's icon, rarity colours, stars and level, or an
 * empty, placeholder or locked look. Layers are children of the table and are drawn in the order
 * they were added: the icon cell, a full-size overlay with stars and level, then a layer for
 * in-use markers. The lock layer and the notification wrapper are attached on demand and detached
 * again by setLocked(false) and hideNotification. Every new instance starts empty.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.layerwidgets.InUseLayerWidget;

public class PetItemContainer extends BorderedTable {
    protected MPetItem itemData;
    private Image icon;
    private Cell<?> iconCell;
    protected StarWidget starWidget;
    protected ILabel levelLabel;
    protected boolean empty;
    protected boolean locked;
    /**
     * The background used while the slot is empty. A value given to setEmptyBackground only shows
     * at the next setEmpty call.
     */
    private Drawable emptyBackground = Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a19891"));
    private Drawable border = null;

    private Table preNotifLayer;
    private Table overlay;
    private Table lockedLayer;
    private NotificationWidget.Wrapper notificationWrapper = new NotificationWidget.Wrapper();


    public void setEmptyBackground(Drawable emptyBackground) {
        this.emptyBackground = emptyBackground;
    }

    public void setBorder(Drawable border) {
        this.border = border;
    }

    public boolean isLocked() {
        return locked;
    }

    public ILabel getLevelLabel() {
        return levelLabel;
    }

    /**
     * The background set here is replaced straight away by setEmpty, which applies
     * emptyBackground; field initialisers have already run by then.
     */
    public PetItemContainer() {
        notificationWrapper.setNotificationAlignment(Align.topLeft);
        constructContent();

        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));

        setEmpty();
    }

    public StarWidget getStarWidget() {
        return starWidget;
    }

    public MPetItem getItemData() {
        return itemData;
    }



    public boolean isEmpty() {
        return empty;
    }

    private void constructContent() {

        icon = new Image();
        icon.setScaling(Scaling.fit);

        // This bottom padding is replaced by the all-sides padding that setIcon applies during the
        // constructor's setEmpty call.
        iconCell = add(icon).grow().padBottom(-23);

        overlay = new Table();
        overlay.setFillParent(true);
        addActor(overlay);
        constructOverlay(overlay);


        // The lock layer is built now but only attached by setLocked(true).
        lockedLayer = new Table();
        lockedLayer.setFillParent(true);
        initLockedLayer(lockedLayer);

        // It is added after the overlay, so in-use markers placed here draw above the stars and
        // level.
        preNotifLayer = new Table();
        preNotifLayer.setFillParent(true);

        addActor(preNotifLayer);
    }

    private void constructOverlay(Table container) {

        levelLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LV_N.getKey());

        // stars
        starWidget = StarWidget.MAKE_VERTICAL();
        container.add(starWidget).expand().right().top().padRight(13).padTop(13);

        container.row();

        // level
        container.add(levelLabel).expand().bottom().left().padBottom(14).padLeft(15);

    }



    /**
     * Subclasses may override this to build a different lock layer. The default pins a 62 by 84
     * lock image to the top-left corner.
     */
    protected void initLockedLayer(Table layer) {
        Image image = new Image(Resources.getDrawable("ui/ui-lock"), Scaling.fit);
        layer.add(image).size(62, 84).expand().top().left();
    }

    /**
     * Every icon change sets padding of -40 on all sides, so the icon overflows its cell.
     * setEmptyWithIcon then overrides this with 40.
     */
    public void setIcon(Drawable icon) {
        this.icon.setDrawable(icon);
        this.iconCell.pad(-40);
    }

    /**
     * Border and background colours both come from the rarity style. The MRarity overload also
     * sets the star count.
     */
    public void setRarity(Rarity rarity) {

        borderImage.setDrawable((Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.RarityStyle.getBorderColor(rarity))));
        setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.RarityStyle.getBackgroundColor(rarity)));

    }

    public void setRarity(MRarity rarity) {
        setRarity(rarity.getRarity());
        setStars(rarity.getStars());

    }

    @Override
    public void addActor(Actor actor) {
        super.addActor(actor);
    }

    /**
     * Shows the level plus one and makes the label visible again after setEmpty hid it.
     */
    public void setLevel(int level) {
        levelLabel.setVisible(true);
        levelLabel.format(level + 1);
    }

    public void setStars(int stars) {
        starWidget.setStars(stars);
    }

    /**
     * A null item clears the slot through setEmpty. Otherwise rarity, icon, stars and level are
     * applied in turn.
     */
    public void setData(MPetItem itemData) {
        this.itemData = itemData;
        this.iconCell.pad(0);
        if (itemData == null) {
            setEmpty();
            return;
        }
        empty = false;

        MRarity rarity = itemData.getRarity();

        setRarity(rarity);
        setIcon(itemData.getIcon());

        starWidget.setStars(rarity.getStars());

        setLevel(itemData.getLevel());
    }

    /**
     * Clears the rarity border and the item, hides the level, zeroes the stars and removes the
     * icon. The locked state and any notification are left as they are.
     */
    @Override
    public void setEmpty() {
        setBackground(emptyBackground);

        borderImage.setDrawable(null);

        empty = true;
        itemData = null;
        levelLabel.setVisible(false);
        setStars(0);
        setIcon(null);
    }

    /**
     * setEmpty must run first because it resets the icon padding to -40. The placeholder is then
     * shrunk with padding of 40.
     */
    public void setEmptyWithIcon() {
        setEmpty();
        setIcon(Resources.getDrawable("ui/icons/ui-slot-pet-icon", Color.valueOf("a09891")));
        iconCell.pad(40);
    }

    /**
     * Attaching the lock layer last puts it above the overlay and the in-use layer.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) {
            addActor(lockedLayer);
        } else {
            removeActor(lockedLayer);
        }
    }

    /**
     * The notification widget is created on the first show and reused after that; the wrapper is
     * then attached to this slot.
     */
    public void showNotification(INotificationProvider.Priority priority) {
        if (notificationWrapper.getNotificationWidget() == null) {
            notificationWrapper.addNotificationWidget();
        }
        notificationWrapper.setPriority(priority);
        addActor(notificationWrapper);
    }

    /**
     * Removing the wrapper keeps its widget, so the next show reuses it.
     */
    public void hideNotification() {
        notificationWrapper.remove();
    }

    /**
     * In-use markers go into the pre-notification layer, so they stay below the lock and
     * notification layers, which are attached later.
     */
    public void addInUseLayer(InUseLayerWidget layerWidget) {
        preNotifLayer.addActor(layerWidget);
    }
}
