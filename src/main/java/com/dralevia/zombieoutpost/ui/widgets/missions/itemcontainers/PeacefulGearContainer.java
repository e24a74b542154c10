/*
 * Square gear tile for owned, unowned or empty slots: a rarity-coloured squircle background and
 * border, a fitted item icon, a level label in a bottom-left overlay and an optional notification
 * badge. setData with a save record fills all of these, or falls back to setEmpty, which shows a
 * tinted slot placeholder. The badge is a free actor placed from the alignment and offsets, and
 * its position is recomputed on resize. The nested layer classes supply the check mark, blueprint
 * badge and forge highlight overlays used through addLayer.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class PeacefulGearContainer extends AGearContainer {
    public static final float DEFAULT_SIZE = 150;
    protected NotificationWidget notificationWidget;
    /**
     * Applied by setEmpty; this initializer runs before the constructor body, so the first
     * setEmpty already has it.
     */
    private Drawable emptyBackground = Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a19891"));
    /**
     * The top-left default is replaced with top-right by the constructor.
     */
    private int notificationAlignment = Align.top | Align.left;
    private float notificationOffsetX = 30;
    private float notificationOffsetY = 30;
    protected ILabel levelLabel;
    private Table lvlLabelWrapper;
    private Table overlay;
    protected boolean locked;

    /**
     * Placeholder icon path per slot, shown tinted by setEmpty when a slot is known.
     */
    public static final ObjectMap<PeacefulGearItemData.GearSlot, String> slotRegions = new ObjectMap<>();

    static {
        slotRegions.put(PeacefulGearItemData.GearSlot.HEAD, "ui/icons/ui-gear-hat-icon");
        slotRegions.put(PeacefulGearItemData.GearSlot.BODY, "ui/icons/ui-gear-body-icon");
        slotRegions.put(PeacefulGearItemData.GearSlot.HAND, "ui/icons/ui-gear-hand-icon");
        slotRegions.put(PeacefulGearItemData.GearSlot.ACCESSORY, "ui/icons/ui-gear-special-icon");
    }

    public PeacefulGearContainer() {
        // Content must exist first because setEmpty touches levelLabel and iconCell; slot is still
        // null here, so the first empty state has no icon.
        constructContent();
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a19891")));
        borderImage.setDrawable(null);
        setEmpty();
        // Alignment is set before the badge is added because addNotificationWidget positions it
        // right away.
        setNotificationAlignment(Align.top | Align.right);
        addNotificationWidget(new NotificationWidget());
        notificationWidget.setVisible(false);
    }

    public void setEmptyBackground(Drawable emptyBackground) {
        this.emptyBackground = emptyBackground;
    }

    public boolean isLocked() {
        return locked;
    }

    public ILabel getLevelLabel() {
        return levelLabel;
    }

    public Table getLvlLabelWrapper() {
        return lvlLabelWrapper;
    }

    private void constructContent() {
        icon.setScaling(Scaling.fit);
        // The cell defaults to 150 square; setEmpty shrinks it to 90 for the placeholder.
        iconCell = add(icon).grow().size(DEFAULT_SIZE);


        overlay = new Table();
        overlay.setFillParent(true);
        addActor(overlay);

        constructOverlay(overlay);
    }

    private void constructOverlay(Table overlay) {
        // The label text is a localized format key that setLevel fills in.
        levelLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LV_N.getKey());
        lvlLabelWrapper = new Table();
        lvlLabelWrapper.add(levelLabel).grow();
        overlay.add(lvlLabelWrapper).expand().bottom().left().padBottom(14).padLeft(15);
    }

    @Override
    protected void setRarity(Rarity rarity) {
        // Border and fill colours both come from the rarity's palette entries.
        borderImage.setDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.RarityColor.getItemBorderColor(rarity)));
        setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.RarityColor.getItemBackgroundColor(rarity)));
    }

    public void setRarity(MRarity rarity) {
        setRarity(rarity.getRarity());
    }

    public void setLevel(int level) {
        // level is zero-based, shown one-based
        levelLabel.setVisible(true);
        levelLabel.format(level + 1);
    }

    @Override
    public void setData(ItemSaveData itemSaveData) {
        super.setData(itemSaveData);
        if (itemSaveData == null) {
            setEmpty();
            return;
        }
        empty = false;

        // Resolved through the shared item catalogue by identifier, as getItemData does.
        PeacefulGearItemData itemData = (PeacefulGearItemData) GameData.get().getItemMap().get(itemSaveData.getIdentifier());
        setData(itemData);

        // The saved level is truncated to int before display.
        setLevel((int) (itemSaveData.getLevel()));
    }

    /**
     * Sets slot, rarity and icon only; the empty flag, level and record are left to the caller.
     */
    public void setData(PeacefulGearItemData itemData) {
        MRarity rarity = MRarity.from(itemData.getRarity());
        slot = itemData.getGearSlot();
        setRarity(rarity);
        setIcon(itemData.getDrawable());
    }

    /**
     * For items without a save record: the level label is hidden and the tile counts as filled.
     */
    public void setNotOwnedData(PeacefulGearItemData itemData) {
        MRarity rarity = MRarity.from(itemData.getRarity());
        slot = itemData.getGearSlot();
        setRarity(rarity);
        setIcon(itemData.getDrawable());
        levelLabel.setVisible(false);
        empty = false;
    }

    /**
     * Like the single-argument form, but shows the given zero-based level and keeps the current
     * slot.
     */
    public void setNotOwnedData(PeacefulGearItemData itemData, int level) {
        MRarity rarity = MRarity.from(itemData.getRarity());
        setRarity(rarity);
        setIcon(itemData.getDrawable());
        empty = false;
        setLevel(level);
    }


    public void setEmpty() {
        setBackground(emptyBackground);
        borderImage.setDrawable(null);
        empty = true;
        itemSaveData = null;
        levelLabel.setVisible(false);
        // Clearing both handlers means an empty tile no longer runs input handlers set earlier.
        onClick = null;
        onTouchDown = null;
        // With a known slot, for example HEAD, the hat icon is loaded tinted and shown at 90; with
        // no slot the icon is cleared.
        if (slot != null) {
            iconCell.size(90);
            setIcon(Resources.getDrawable(slotRegions.get(slot), Color.valueOf("#c2b8b0")));
        } else {
            setIcon(null);
        }
        borderImage.setDrawable(null);
    }

    /**
     * Show and hide both do nothing until addNotificationWidget has been called.
     */
    public void showNotification() {
        if (notificationWidget == null) {
            return;
        }
        notificationWidget.setVisible(true);
    }

    public void hideNotification() {
        if(notificationWidget == null) {
            return;
        }
        notificationWidget.setVisible(false);
    }

    public void addNotificationWidget(NotificationWidget notificationWidget) {
        this.notificationWidget = notificationWidget;
        addActor(notificationWidget);
        // The badge is positioned immediately from the current size and settings.
        updateNotificationWidgetPosition();
    }

    /**
     * The alignment and offset setters only store values; the badge moves on the next resize or
     * addNotificationWidget.
     */
    public void setNotificationAlignment(int notificationAlignment) {
        this.notificationAlignment = notificationAlignment;
    }

    public void setNotificationOffsetX(float notificationOffsetX) {
        this.notificationOffsetX = notificationOffsetX;
    }

    public void setNotificationOffsetY(float notificationOffsetY) {
        this.notificationOffsetY = notificationOffsetY;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (notificationWidget != null) {
            updateNotificationWidgetPosition();
        }
    }

    private void updateNotificationWidgetPosition() {
        if(notificationWidget == null) {
            return;
        }
        float notificationWidgetX = 0;
        float notificationWidgetY = 0;
        // Offsets place the badge centre inward from the chosen corner: with a 150 by 150 tile, a
        // 40 by 40 badge, top-right alignment and offsets of 30, y = 150 - 20 - 30 = 100 and x =
        // 150 - 20 - 30 = 100, so its centre sits at 120,120.
        if (Align.isTop(notificationAlignment)) {
            notificationWidgetY = getHeight() - notificationWidget.getHeight() / 2 - notificationOffsetY;
        } else {
            // With bottom alignment the centre sits offsetY above the bottom edge.
            notificationWidgetY = -notificationWidget.getHeight() / 2 + notificationOffsetY;
        }
        if (Align.isLeft(notificationAlignment)) {
            notificationWidgetX = -notificationWidget.getWidth() / 2 + notificationOffsetX;
        } else {
            notificationWidgetX = getWidth() - notificationWidget.getWidth() / 2 - notificationOffsetX;
        }
        notificationWidget.setPosition(notificationWidgetX, notificationWidgetY);
    }

    /**
     * Listed at z-index 5 in AGearContainer, above BlueprintLayer at 4; its image pins to the
     * top-left at 56 by 70.
     */
    public static class CheckMarkLayer extends LayerWidget {
        public CheckMarkLayer() {
            Image image = new Image(Resources.getDrawable("ui/icons/quests/ui-quest-collect-icon"), Scaling.fit);
            add(image).expand().top().left().size(56, 70);
        }
    }

    /**
     * Mini blueprint icon in the bottom-right corner, padded 20 on the right and 15 at the bottom.
     */
    public static class BlueprintLayer extends LayerWidget {
        public BlueprintLayer() {
            Image image = new Image(Resources.getDrawable("ui/icons/ui-blueprint-mini-icon"), Scaling.fit);
            add(image).expand().right().bottom().size(55).padRight(20).padBottom(15);
        }
    }

    /**
     * Not listed in the order map, so addLayer gives it z-index 15; it draws a yellow squircle
     * border.
     */
    public static class ForgeSelectedLayer extends LayerWidget {
        public ForgeSelectedLayer() {
            super(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#ffff75")), 0);
        }
    }
}
