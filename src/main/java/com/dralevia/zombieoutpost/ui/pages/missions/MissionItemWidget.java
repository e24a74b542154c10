/*
 * Renders one mission equipment slot as a scene2d table in one of three looks: an item with its
 * rarity frame, level label and stars; an empty slot with a placeholder icon and slot name; or a
 * locked slot with a lock icon. Five layers are stacked in the constructor, and the state methods
 * only toggle which layers are visible and update the shared labels and images. Clicks go from the
 * listener added by enableClickToOpen, through onClick(), to the Runnable given to setOnClick.
 * Locked and empty states block that Runnable, and a toast is shown instead if lock text was set.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.AMQItem;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

@Deprecated
public class MissionItemWidget extends Table {
    private final Image icon;
    private final Cell<Image> iconCell;
    private final Table iconTable;
    private final Table frontTable;
    private final Table slotIconTable;
    private final Table lockedTable;
    private final Cell<ILabel> labelCell;
    private final Image slotIcon;
    private final Table overlay;
    private final ILabel levelLabel;
    private final ILabel tacticalLabel;
    /**
     * Starts false, so a widget that has never been filled or emptied still forwards clicks.
     */
    private boolean isEmpty = false;
    private AMQItem item;
    private ILabel slotNameLabel;
    private Cell<ILabel> slotNameLabelCell;
    private MissionItemData.ItemSlot slot;
    private Table lockIconWrapper;
    private ILabel unlockLevelLabel;
    private boolean locked = false;
    private boolean lockedWithText = false;
    private String lockText;

    /**
     * The default no-op means onClick() can call run without a null check, unless setOnClick is
     * given null.
     */
    private Runnable onClick = () -> {
    };
    protected Stack stack;
    /**
     * Cells are kept, not just images, so a missing star can be collapsed to zero size and the
     * remaining stars stay centred.
     */
    private final Cell<Image>[] starCells;
    private final Image[] starImages;

    /**
     * Shared by all instances and filled once, by the first constructor call through initStatics.
     */
    private static ObjectMap<MissionItemData.ItemSlot, String> slotRegions;
    private NotificationWidget notificationWidget;

    public Cell<Image> getIconCell() {
        return iconCell;
    }

    public Image getIcon() {
        return icon;
    }

    public Cell<ILabel> getSlotNameLabelCell() {
        return slotNameLabelCell;
    }

    public MissionItemWidget() {
        // Must run before setSlotNameLabelText looks up a slot's icon path.
        initStatics();
        setBackground(Resources.getDrawable("ui/ui-m-item-bg"));

        iconTable = new Table();
        frontTable = new Table();
        slotIconTable = new Table();
        // These two builders also assign slotNameLabel, lockIconWrapper and unlockLevelLabel, so
        // they must run before any state method uses those fields.
        lockedTable = constructLockedView();
        overlay = constructOverlay();

        // Layers added later are drawn on top, so the overlay with the slot name sits above the
        // locked view, which sits above the item.
        stack = new Stack();
        stack.add(slotIconTable);
        stack.add(iconTable);
        stack.add(frontTable);
        stack.add(lockedTable);
        stack.add(overlay);

        add(stack).grow();

        icon = new Image();
        icon.setScaling(Scaling.fit);
        iconCell = iconTable.add(icon);
        iconCell.grow().pad(20f);

        slotIcon = new Image();
        slotIcon.setScaling(Scaling.fit);
        slotIconTable.add(slotIcon).grow().pad(40f);

        Table starsTable = new Table();

        levelLabel = Labels.make(FontSize.SIZE_22, FontType.BOLD, I18NKeys.LEVEL_N.getKey());
        levelLabel.setColor(Color.valueOf("#f4e7de"));
        tacticalLabel = Labels.make(FontSize.SIZE_22, FontType.BOLD, I18NKeys.ITEM_TACTICAL.getKey());
        // This cell shows either the level label or the tactical label, and refreshWidget swaps
        // them.
        labelCell = frontTable.add(levelLabel);
        frontTable.row();
        // The growing empty row pushes the stars row to the bottom of the front layer.
        frontTable.add().grow();
        frontTable.row();
        frontTable.add(starsTable);

        // Expanding spacers on both sides keep the stars centred however many are visible.
        starsTable.add().expandX();
        starCells = new Cell[3];
        starImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            Image star = new Image(Resources.getDrawable("ui/ui-mini-star"));
            starCells[i] = starsTable.add(star).pad(3).padBottom(17).size(32);
            starImages[i] = star;
        }
        starsTable.add().expandX();

        // Created here but only attached to the widget while updateNotificationIcon(true) is in
        // effect.
        notificationWidget = new NotificationWidget();
        notificationWidget.showNumber(false);
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public boolean isLocked() {
        return locked;
    }

    public AMQItem getItem() {
        return item;
    }

    public void setSlot(MissionItemData.ItemSlot slot) {
        this.slot = slot;
    }

    public void setOnClick(Runnable onClick) {
        this.onClick = onClick;
    }

    private static void initStatics() {
        if (slotRegions == null) {
            slotRegions = new ObjectMap<>();
            slotRegions.put(MissionItemData.ItemSlot.WEAPON, "ui/icons/ui-slot-weapon-icon");
            slotRegions.put(MissionItemData.ItemSlot.MELEE, "ui/icons/ui-slot-meele-icon");
            slotRegions.put(MissionItemData.ItemSlot.HEAD, "ui/icons/ui-slot-head-icon");
            slotRegions.put(MissionItemData.ItemSlot.BODY, "ui/icons/ui-slot-body-icon");
            slotRegions.put(MissionItemData.ItemSlot.GLOVES, "ui/icons/ui-slot-glove-icon");
            slotRegions.put(MissionItemData.ItemSlot.SHOES, "ui/icons/ui-slot-shoes-icon");
            slotRegions.put(MissionItemData.ItemSlot.TACTICAL, "ui/icons/ui-slot-tactical-icon");
            slotRegions.put(MissionItemData.ItemSlot.PET, "ui/icons/ui-slot-pet-icon");
            slotRegions.put(MissionItemData.ItemSlot.FLAG, "ui/icons/ui-slot-flag-icon");
        }
    }

    public void setFrom(AMQItem item) {
        // A null item falls back to the empty slot look, and the previous item reference is kept.
        if (item == null) {
            setEmpty();
            return;
        }

        this.item = item;
        MRarity rarity = item.getRarity();

        iconTable.setVisible(true);
        frontTable.setVisible(true);
        slotIconTable.setVisible(false);
        lockedTable.setVisible(false);

        // The frame drawable is tinted with the border colour for the item's rarity.
        frontTable.setBackground(Resources.getDrawable("ui/ui-m-rarity-widget", ColorLibrary.RarityColor.getItemBorderColor(rarity)));

        icon.setDrawable(item.getIcon());

        overlay.setVisible(false);

        refreshWidget();

        isEmpty = false;

        // For example, with 2 stars, cells 0 and 1 get their images back with the constructor's
        // padding and size, while cell 2 is emptied and shrunk to zero.
        int stars = rarity.getStars();

        for (int i = 0; i < starCells.length; i++) {
            if (stars > i) {
                starCells[i].setActor(starImages[i]).pad(3).padBottom(17).size(32);
            } else {
                starCells[i].setActor(null).size(0).pad(0);
            }
        }
    }

    /**
     * Shows only the lock view and overlay. The slot name keeps its current text but turns white.
     */
    public void setLocked() {
        locked = true;
        iconTable.setVisible(false);
        frontTable.setVisible(false);
        slotIconTable.setVisible(false);
        lockedTable.setVisible(true);

        overlay.setVisible(true);
        slotNameLabel.setColor(ColorLibrary.WHITE.getColor());
    }

    /**
     * The text is stored for the click listener, which shows it as a toast while the slot stays
     * locked.
     */
    public void setLockedWithToast(String lockText) {
        setLocked();
        lockedWithText = true;
        this.lockText = lockText;
    }

    /**
     * Item levels are stored from zero and shown from one, so level 0 displays as 1. An item that
     * is none of the three types leaves the label cell unchanged.
     */
    public void refreshWidget() {
        AMQItem item = this.item;
        if (item instanceof MTacticalItem) {
            labelCell.setActor(tacticalLabel);
        } else if (item instanceof MEquipItem) {
            levelLabel.format(((MEquipItem) item).getLevel() + 1);
            labelCell.setActor(levelLabel);
        }

        item = this.item;
        // Pet items get a smaller pad and a 0.9 scale. This check runs separately, so it sets the
        // level label again for pets.
        if (item instanceof MPetItem) {
            iconCell.pad(6f);
            icon.setScale(0.9f);

            levelLabel.format(((MPetItem) item).getLevel() + 1);
            labelCell.setActor(levelLabel);
        }
    }

    public void unlock() {
        // Does nothing unless locked. It shows only the slot placeholder, so an item set earlier
        // is not shown again until setFrom is called.
        if(locked) {
            locked = false;
            lockedWithText = false;
            isEmpty = false;
            lockedTable.setVisible(false);
            slotIconTable.setVisible(true);

            setSlotNameLabelText();
        }
    }

    /**
     * Sets isEmpty, which makes onClick() ignore clicks, but keeps the item reference; clearItem
     * drops that separately.
     */
    public void setEmpty() {
        iconTable.setVisible(false);
        frontTable.setVisible(false);
        slotIconTable.setVisible(true);
        lockedTable.setVisible(false);

        setSlotNameLabelText();

        locked = false;
        isEmpty = true;
    }

    private void setSlotNameLabelText() {
        // With no slot set, the placeholder icon, overlay and label text are left as they were.
        if (slot != null) {
            Color activeSlotIconColor = Color.valueOf("#c2b8b0");
            slotIcon.setDrawable(Resources.getDrawable(slotRegions.get(slot), activeSlotIconColor));
            overlay.setVisible(true);
            slotNameLabel.setText(slot.getCamelCaseTitle());
            slotNameLabel.setColor(ColorLibrary.AMERICANO.getColor());
        }
    }

    public Table constructLockedView() {

        Stack contentStack = new Stack();
        Image localLockIcon = new Image(Resources.getDrawable("ui/ui-lock-icon"));
        localLockIcon.setColor(ColorLibrary.WHITE.getColor());
        // Starts with empty text. Nothing in this class sets its text later.
        unlockLevelLabel = Labels.make(FontSize.SIZE_22, FontType.BOLD, ColorLibrary.GRAY.getColor(), "");

        lockIconWrapper = new Table();
        lockIconWrapper.add(localLockIcon).size(126f, 153f).padBottom(30f);

        Table textLabelWrapper = new Table();
        textLabelWrapper.add(unlockLevelLabel).expandX();

        contentStack.add(lockIconWrapper);
        contentStack.add(textLabelWrapper);

        Table table = new Table();

        // The grey squircle background covers the whole slot while it is locked.
        table.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));

        table.add(contentStack).grow();

        return table;
    }

    private Table constructOverlay() {

        slotNameLabel = Labels.make(FontSize.SIZE_22, FontType.BOLD, ColorLibrary.AMERICANO.getColor(), "");
        // Ellipsis truncates long slot names to the widget width instead of letting them overflow.
        slotNameLabel.setEllipsis(true);
        slotNameLabel.setAlignment(Align.center);

        Table overlay = new Table();
        slotNameLabelCell = overlay.add(slotNameLabel).expand().bottom().padBottom(15f);

        return overlay;
    }

    /**
     * Each call adds another listener, so calling it twice would run the click action twice per
     * tap.
     */
    public void enableClickToOpen() {
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (locked) {
                    if (lockedWithText) {
                        // The toast is anchored to the lock icon's wrapper table and shown for a
                        // duration of 1000 in ToastSystem's units.
                        ToastSystem.getInstance().showToast(lockIconWrapper, lockText, 1000f, GameFont.BOLD_28, Color.WHITE);
                    }
                    return;
                }
                onClick();
            }
        });
    }

    /**
     * Protected so a subclass can change click handling. Empty slots swallow the click here.
     */
    protected void onClick() {
        if (isEmpty) return;
        onClick.run();
    }

    /**
     * Replaces the item background set in the constructor with a rarity-coloured squircle of size
     * 50.
     */
    public void setBackgroundForRarity(Rarity rarity) {
        setBackground(Squircle.getSquircle(50, ColorLibrary.getRarityBackgroundColor(rarity)));
    }

    /**
     * Each call stacks another full-size layer on the widget, placing the leaf-shaped label at the
     * bottom right.
     */
    public void addInUseLabel() {
        Table labelTable = new Table();
        ILabel inUseLabel = Labels.make(FontSize.SIZE_22, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.IN_USE.getKey());

        inUseLabel.setAlignment(Align.center);

        labelTable.setBackground(Resources.getDrawable("ui/ui-side-leaf", ColorLibrary.PICTON_BLUE.getColor()));
        labelTable.add(inUseLabel).grow().pad(0, 23, 5, 15);

        Table fillTable = new Table();
        fillTable.setFillParent(true);
        fillTable.add(labelTable).expand().bottom().right().padBottom(60).padRight(11);
        addActor(fillTable);
    }

    /**
     * Only drops the reference. The displayed icon, label and stars stay until another state
     * method runs.
     */
    public void clearItem() {
        this.item = null;
    }

    public void updateNotificationIcon(boolean show) {
        if (show) {
            // Uses the widget's current size, so it must be laid out first. For example, a width
            // of 200 and a badge width of 40 give x = 200 - 20 - 10 = 170, which centres the badge
            // 10 left of the right edge.
            notificationWidget.setPosition(getWidth() - notificationWidget.getWidth() / 2 - 10, getHeight() - notificationWidget.getHeight() / 2 - 15);
            addActor(notificationWidget);
        } else {
            notificationWidget.remove();
        }
    }
}
