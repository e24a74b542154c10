/*
 * Shows one military gear skin group in a dialog, with the group's skins in slots around an
 * animated mannequin, its power boost, passive and active stats, and an Equip button. The
 * construct methods build the widget tree and keep references to the parts that change. setData
 * then fills those parts for a group, so it must run before the dialog shows anything or reacts to
 * a click. setItems builds skinsToEquip, the skins that are unlocked but not yet equipped; the
 * Equip button equips them and then empties the list. A Spine listener cycles the mannequin from
 * idle to one of two preview animations and back, alternating between the two.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.managers.MilitaryGearManager;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.InfoListBlock;
import com.dralevia.zombieoutpost.ui.widgets.SkinsTrackContainer;
import com.dralevia.zombieoutpost.ui.widgets.StatsRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.SkinInventoryItemContainer;

public class SkinGroupPreviewDialog extends AUniversalDialog {
    /**
     * The active stats rows are rebuilt on each updateStats; the passive block keeps one row,
     * passiveStatsContainer, that is cleared and refilled.
     */
    private InfoListBlock<StatsRowWidget> activeStatsBlock;
    private PassiveStatsContainer passiveStatsContainer;
    private JuicyTextButton equipButton;
    private MilitaryGearSkinGroupData data;

    /**
     * Kept so updateStats can take the active block out of the layout when the group has no active
     * stats, and put it back when it does.
     */
    private Cell<InfoListBlock<StatsRowWidget>> activeStatsCell;
    private ObjectMap<MilitarySlot, SkinInventoryItemContainer> skinSlotMap;
    private NameSpineCountWidget powerWidget;
    private CharacterEquippedWidget characterWidget;

    private SkinsTrackContainer skinsTrackContainer;

    private ILabel equippedSkinsCounterLabel;

    /**
     * Skins of the current group that are unlocked but not yet equipped; setItems refills it and
     * the Equip click empties it.
     */
    private final Array<MilitaryGearSkinData> skinsToEquip = new Array<>();
    /**
     * Each array lists the slots for one column of the character segment, in the order their item
     * containers are added.
     */
    private static final MilitarySlot[] LEFT_SLOTS = new MilitarySlot[]{
            MilitarySlot.MELEE,
            MilitarySlot.BODY,
            MilitarySlot.GLOVES
    };
    private static final MilitarySlot[] RIGHT_SLOTS = new MilitarySlot[]{
            MilitarySlot.WEAPON,
            MilitarySlot.SHOES,
            MilitarySlot.HEAD
    };

    /**
     * Keyed by group name; each value holds the idle, anim-1 and anim-2 names at indices 0, 1 and
     * 2.
     */
    private final ObjectMap<String, String[]> previewAnimNamesCache = new ObjectMap<>();
    /**
     * Chooses which preview animation follows the next idle; it flips after each idle so the two
     * alternate.
     */
    private boolean anim1Turn = true;

    public SkinGroupPreviewDialog() {
        super();
        makeTitleFancy();
        // Brings the title to the front, because its skin-icons strip hangs 45 px below it on a
        // negative bottom pad and would otherwise be drawn under the content.
        titleSegment.toFront();
    }

    @Override
    protected void constructTitleSegment(Table segment) {
        super.constructTitleSegment(segment);

        // Throws away what the superclass put in the segment, so only the skin-icons strip is
        // left.
        segment.clearChildren();
        segment.defaults().space(20f);

        Table skinsContainer = constructSkinIconsContainer();

        segment.setBackground(Squircle.SQUIRCLE_90_TOP.getDrawable(Color.valueOf("#bdada2")));
        segment.row();
        segment.add(skinsContainer).center().padBottom(-45f).bottom();
    }

    private Table constructSkinIconsContainer() {
        skinsTrackContainer = new SkinsTrackContainer.Builder().iconSize(44, 44).space(8f).build();

        Table wrapper = new Table();
        wrapper.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(Color.valueOf("#bdada2")));
        wrapper.add(skinsTrackContainer).pad(0, 38, 19, 38);
        return wrapper;
    }

    @Override
    protected void constructContent(Table segment) {
        Table characterSegment = constructCharacterSegment();
        Table bottomSegment = constructBottomSegment();

        segment.defaults().growX();
        segment.add(characterSegment).height(719);
        segment.row();
        segment.add(bottomSegment);
    }


    private Table constructCharacterSegment() {
        characterWidget = new CharacterEquippedWidget("character");
        AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            @Override
            public void end(AnimationState.TrackEntry entry) {

            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {

            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Completion drives a loop: idle, anim-1, idle, anim-2, idle, anim-1, and so on. A
                // preview animation always returns to idle, and idle picks by anim1Turn. Names are
                // compared through getAnimationName, so data must already be set.
                if (entry.getAnimation().getName().equals(getAnimationName(0))) {
                    if (anim1Turn) {
                        characterWidget.setAnimation(getAnimationName(1));
                    } else {
                        characterWidget.setAnimation(getAnimationName(2));
                    }
                    anim1Turn = !anim1Turn;
                } else if (entry.getAnimation().getName().equals(getAnimationName(1))) {
                    characterWidget.setAnimation(getAnimationName(0));
                } else if (entry.getAnimation().getName().equals(getAnimationName(2))) {
                    characterWidget.setAnimation(getAnimationName(0));
                }
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {

            }
        };
        characterWidget.setAnimationListener(listener);

        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        // data is read at click time, so the toast shows the description of whichever group is
        // current.
        infoButton.setOnClick(() -> {
            ToastSystem.getInstance().showToast(infoButton, data.getDescription(), 800, GameFont.BOLD_28, Color.valueOf("#49403d"));
        });
        Table infoButtonLayer = new Table();
        infoButtonLayer.setFillParent(true);
        infoButtonLayer.add(infoButton).size(42).expand().top().right().padTop(20).padRight(230);

        // Both overlays fill the segment and sit above the mannequin, so the slot columns frame it
        // and the info button floats top right.
        Table skinsContainer = constructSkinsContainer();
        skinsContainer.setFillParent(true);

        Table characterSegment = new Table();
        characterSegment.setBackground(Resources.getDrawable("ui-skinset-bg"));
        characterSegment.add(characterWidget).padTop(500);
        characterSegment.addActor(infoButtonLayer);
        characterSegment.addActor(skinsContainer);

        return characterSegment;
    }

    /**
     * The map is created here, before either column is built, so both columns register their slots
     * into the same map.
     */
    final Table constructSkinsContainer() {
        skinSlotMap = new ObjectMap<>();
        WidgetsContainer<SkinInventoryItemContainer> leftContainer = constructSkinsContainer(LEFT_SLOTS);
        WidgetsContainer<SkinInventoryItemContainer> rightContainer = constructSkinsContainer(RIGHT_SLOTS);

        Table table = new Table();
        table.add(leftContainer).padLeft(23);
        table.add(rightContainer).expandX().right().padRight(23);

        return table;
    }

    /**
     * sets defaults
     */
    private WidgetsContainer<SkinInventoryItemContainer> constructSkinsContainer(MilitarySlot[] militarySlots) {
        WidgetsContainer<SkinInventoryItemContainer> container = new WidgetsContainer<>(1);
        container.defaults().size(190).space(34);

        for (MilitarySlot slot : militarySlots) {
            SkinInventoryItemContainer itemContainer = new SkinInventoryItemContainer();
            // The click reads the container's data when it fires, so it shows whatever skin
            // setItems last placed there.
            itemContainer.setOnClick(() -> SkinInfoDialog.show(itemContainer.getData()));
            container.add(itemContainer);
            skinSlotMap.put(slot, itemContainer);
        }
        return container;
    }

    final Table constructBottomSegment() {
        Table powerWidget = constructPowerWidget();
        InfoListBlock<PassiveStatsContainer> passiveStatsBlock = new InfoListBlock<>(
                I18NKeys.OWNED_EFFECT.getKey(),
                () -> Pooling.WIDGET_POOL.obtain(PassiveStatsContainer.class),
                122
        );
        // The passive block gets its single reused row here; updateStats only clears and refills
        // it.
        passiveStatsContainer = passiveStatsBlock.addRow();
        passiveStatsContainer.padLeft(34).padRight(34);

        activeStatsBlock = new InfoListBlock<>(
                I18NKeys.ACTIVE.getKey(),
                () -> Pooling.WIDGET_POOL.obtain(StatsRowWidget.class),
                122);

        equipButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_55_20, GameFont.STROKED_32,
                I18NKeys.EQUIP.getKey());
        // Equips every pending skin through MilitaryGearManager and marks its slot equipped, then
        // empties the list so updateButtonView disables the button.
        equipButton.setOnClick(() -> {
            MilitaryGearManager militaryGearManager = API.get(MilitaryGearManager.class);
            for (MilitaryGearSkinData skin : skinsToEquip) {
                militaryGearManager.equipSkin(skin.getName());
                skinSlotMap.get(skin.getMilitarySlot()).setEquipped();
            }

            skinsToEquip.clear();
            updateButtonView();
        });

        // The counter is pulled up 100 px so it sits on the top edge of the equip segment.
        Table skinsCounterWidget = constructSkinsCounterWidget();

        Table equipSegment = new Table();
        equipSegment.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
        equipSegment.add(skinsCounterWidget).padTop(-100).size(220, 100);
        equipSegment.row();
        equipSegment.add(equipButton).height(80).size(360, 198);

        Table bottomSegment = new Table();
        bottomSegment.add(powerWidget).padTop(-45).expand().top();
        bottomSegment.row();
        bottomSegment.add(passiveStatsBlock).width(1160).padLeft(60).padRight(60);
        bottomSegment.row();
        bottomSegment.row();
        activeStatsCell = bottomSegment.add(activeStatsBlock).width(1160);
        activeStatsCell.padTop(30);
        bottomSegment.row();
        bottomSegment.add(equipSegment).growX().height(275).padTop(80);

        return bottomSegment;
    }

    private Table constructSkinsCounterWidget() {
        // Built from the SLASH key and later filled by setData with the unlocked count and the
        // total number of skins in the group.
        equippedSkinsCounterLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#514543"), I18NKeys.SLASH.getKey());

        Image image = new Image(Resources.getDrawable("ui-gear-skin-icon-skinset"));

        Table background = new Table();
        background.pad(20);
        background.defaults().space(15).padTop(10).padBottom(10);
        background.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));
        background.add(image).size(44).padLeft(20);
        background.add(equippedSkinsCounterLabel).padRight(20);

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#c9b9ad")));
        table.add(background).size(155, 62);

        return table;
    }

    private Table constructPowerWidget() {
        // Assigns the powerWidget field that setData updates; what this method returns is only a
        // white wrapper around it.
        powerWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.STROKED_36)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .build()
                .addSpine(100, 1f, 20, 0)
                .addCountLabel();

        powerWidget.getCountLabelCell().padRight(20);

        powerWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#4a3427")));

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()));
        table.add(powerWidget).height(88).width(333).pad(30);

        return table;
    }

    /**
     * Builds the three names for the current group the first time they are needed. For a group
     * named "desert", type 1 gives "mannequin/desert-anim-1". type must be 0, 1 or 2.
     */
    private String getAnimationName(int type) {
        if (!previewAnimNamesCache.containsKey(data.getName())) {
            String[] animNames = new String[]{
                    "mannequin/" + data.getName() + "-idle",
                    "mannequin/" + data.getName() + "-anim-1",
                    "mannequin/" + data.getName() + "-anim-2"
            };
            previewAnimNamesCache.put(data.getName(), animNames);
        }
        return previewAnimNamesCache.get(data.getName())[type];
    }


    /**
     * Order matters: data is set first because getAnimationName and the title depend on it, and
     * anim1Turn is reset so every group plays anim-1 after its first idle.
     */
    public void setData(MilitaryGearSkinGroupData data) {
        this.data = data;
        titleLabel.setText(data.getTitle());

        anim1Turn = true;
        characterWidget.setAnimation(getAnimationName(0));
        characterWidget.updateWithMilitaryGearSkinGroupData(data);
        setItems(data.getSkins());
        updateEquippedSkinsContainer();
        updateButtonView();
        updateStats(data);
        // Power boost shown as "+" followed by BigNumber's friendly form of the percent and then
        // "%".
        String multiplier = MiscUtils.append("+", BigNumber.getFriendlyString(data.getPowerBoostPercent(), 3, true, true), "%").toString();
        powerWidget.setCount(multiplier);

        equippedSkinsCounterLabel.format(data.getUnlockedCount(), data.getSkins().size);
    }

    public void setItems(Array<MilitaryGearSkinData> items) {
        // Every slot is emptied first, so a slot the group has no skin for stays empty instead of
        // showing the previous group's skin.
        for (SkinInventoryItemContainer itemContainer : skinSlotMap.values()) {
            itemContainer.setEmpty();
        }

        skinsToEquip.clear();
        for (MilitaryGearSkinData data : items) {
            // A skin is pending only if it is unlocked and not yet equipped; locked skins and
            // skins already equipped never enable the button.
            if (!SkinManager.isMilitaryGearSkinEquipped(data.getName()) && SkinManager.isMilitaryGearSkinUnlocked(data.getName())) {
                skinsToEquip.add(data);
            }

            MilitarySlot militarySlot = data.getMilitarySlot();
            SkinInventoryItemContainer itemContainer = skinSlotMap.get(militarySlot);
            if (itemContainer != null) {
                itemContainer.setData(data);
            }

            // Equipped and unlocked state are set separately, so a slot can show any mix of the
            // two states.
            if (SkinManager.isMilitaryGearSkinEquipped(data.getName())) {
                itemContainer.setEquipped();
            } else {
                itemContainer.setUnequipped();
            }

            if (SkinManager.isMilitaryGearSkinUnlocked(data.getName())) {
                itemContainer.setUnlocked();
            } else {
                itemContainer.setLocked();
            }
        }
    }

    private void updateEquippedSkinsContainer() {
        skinsTrackContainer.setData(data.getUnlockedCount(), data.getSkins().size);
    }

    public void updateStats(MilitaryGearSkinGroupData data) {
        // Stats are visited in MStat.cache order, so rows always follow that order; missing stats
        // read as 0 and, like other zero values, get no row.
        this.passiveStatsContainer.setEmpty();

        ObjectFloatMap<MStat> passiveStats = data.getPassiveStats();
        for (MStat stat : MStat.cache) {
            float value = passiveStats.get(stat, 0.0f);
            if (!MathUtils.isZero(value)) {
                passiveStatsContainer.addStat(stat, value, true, true);
            }
        }

        // Old active rows are emptied and then freed before new ones are added, so a group never
        // shows rows left over from the one before.
        for (StatsRowWidget statsRowWidget : activeStatsBlock.getRowsContainer().getWidgets()) {
            statsRowWidget.setEmpty();
        }
        activeStatsBlock.getRowsContainer().freeChildren();

        ObjectFloatMap<MStat> activeStats = data.getActiveStats();
        for (MStat stat : MStat.cache) {
            float value = activeStats.get(stat, 0.0f);
            if (!MathUtils.isZero(value)) {
                activeStatsBlock.addRow().addStat(stat, value, true, true);
            }
        }

        // With no active stats the cell holds no actor, so the "Active" block and its header
        // disappear; otherwise the block is put back.
        if (activeStatsBlock.getRowsContainer().getWidgets().isEmpty()) {
            activeStatsCell.setActor(null);
        } else {
            activeStatsCell.setActor(activeStatsBlock);
        }
    }

    /**
     * The button is enabled only when at least one pending skin is waiting to be equipped.
     */
    private void updateButtonView() {
        if (skinsToEquip.isEmpty()) {
            equipButton.disable();
            return;
        }
        equipButton.enable();
    }
}
