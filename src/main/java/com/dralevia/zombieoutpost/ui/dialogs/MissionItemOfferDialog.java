/*
 * Builds and fills a modal dialog that offers one piece of military gear for purchase. The dialog
 * compares the gear's stats with whatever is equipped in the same slot, lists any extra bonus
 * rewards, and has a cost button that runs a callback supplied by the caller. The construct*
 * overrides lay out the widgets once, and setData or setDataFromPayload then refill them for each
 * offer. The showAndFireAnalytics overloads fill the dialog, show it through DialogManager and
 * send a shop-offer analytics event, while showRestore reuses the layout for an already claimed
 * offer and sends the button to initRestore. The fireAnalytics flag limits the click event to one
 * per analytics show, and hide clears it.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearPayload;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.MissionsItemOfferWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.pages.missions.StatRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

@Deprecated
public class MissionItemOfferDialog extends AJuicyDialog {

    /**
     * Created in constructContent; whether it already holds a Cost decides between setCost and
     * changeValue when new data arrives.
     */
    private JuicyCostButton costButton;
    private Label descriptionLabel;
    private Image titleIcon;
    private Table missionItemWidget;
    private Table statsTable;
    /**
     * Horizontal strip of bonus reward widgets, emptied and refilled by setBonus on every data
     * update.
     */
    private WidgetsContainer<ARewardWidget<?>> rewardsContainer;
    /**
     * Wraps rewardsContainer so that showRestore can swap in a label without rebuilding the bonus
     * segment layout.
     */
    private Container<Actor> rewardsSegmentContainer;
    /**
     * Cache of one StatRowWidget per stat type, so repeated setData calls reuse widgets instead of
     * creating new ones.
     */
    private ObjectMap<MStat, StatRowWidget> statWidgetMap;

    /**
     * Run when the cost button is clicked; while it is null the click does nothing at all.
     */
    private Runnable transactionCallback;

    /**
     * True from a showAndFireAnalytics call until the first button click or hide, so at most one
     * click event is sent per such show.
     */
    private boolean fireAnalytics;
    private ShopOffersData.OfferItemData itemData;
    private String placement;
    /**
     * The offer id and SKU must both be non-empty, or fireAnalytics sends nothing.
     */
    private String analyticsOfferId;
    private String analyticsSku;

    public MissionItemOfferDialog() {
        super();

        // Border and overlay are raised so the title icon and close button, which use negative or
        // edge padding, draw above the dialog body.
        dialog.bringBorderFront();
        overlayTable.toFront();

        // Starts a continuous pulse on the cost button, which must already have been built by the
        // content construction.
        MiscUtils.pulseActor(costButton, 0.03f, 0.7f);
    }

    @Override
    protected void initialize() {
        // The title icon is placed by constructOverlay and the map is used when stat rows are
        // built, so both are created before the superclass initialisation runs.
        titleIcon = new Image(Resources.getDrawable("ui-military-offer-icon"), Scaling.fit);
        statWidgetMap = new ObjectMap<>();

        super.initialize();
    }

    @Override
    protected void constructContent(Table contentTable) {
        // Built first and added with addActor rather than as a cell, so it fills the content table
        // behind the rows instead of taking a row of its own.
        Table backgroundLayer = constructBackgroundDecorationsLayer();

        descriptionLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#69605b"), I18NKeys.MISSION_ITEM_OFFER_DESCRIPTION.getKey());
        descriptionLabel.setAlignment(Align.center);

        descriptionLabel.setWrap(true);

        Table statsSegment = constructItemStatsSegment();
        Table bonusSegment = constructBonusSegment();

        costButton = JuicyCostButton.defaultButton();
        // The handler does nothing until a transaction callback exists. On the first click after
        // an analytics show it sends a "click" event and clears the flag. It then sets the
        // TransactionManager placement to "mission_page" before running the callback, so the
        // purchase started by the callback sees that placement.
        costButton.setOnClick(() -> {
            if (transactionCallback != null) {
                if (fireAnalytics) {
                    fireAnalytics = false;
                    fireAnalytics("click");
                }
                API.get(TransactionManager.class).setPlacement("mission_page");
                transactionCallback.run();
            }
        });

        costButton.setOffset(10);

        contentTable.pad(66f, 46f, 46f, 46f);

        contentTable.defaults().growX();
        // Added before any cells are created, so it draws underneath the description, stats, bonus
        // and button rows.
        contentTable.addActor(backgroundLayer);

        contentTable.add(descriptionLabel).width(800);
        contentTable.row();
        contentTable.add(statsSegment).spaceTop(18f);
        contentTable.row();
        contentTable.add(bonusSegment).spaceTop(27f);
        contentTable.row();
        contentTable.add(costButton).size(378, 179).spaceTop(35);
        // Forces layout right away so the sizes are correct before the dialog is first shown.
        contentTable.validate();
    }

    @Override
    protected void constructOverlay(Table overlayTable) {
        // The negative top padding lets the title icon stick out above the top edge of the dialog.
        overlayTable.add(titleIcon).expand().top().left().padTop(-17).padLeft(57);
        overlayTable.add(closeButton).expand().top().right().padTop(25).padRight(40);
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        // The same olive colour is used for the title background, the label strip under it and the
        // bottom strip built in constructBackgroundDecorationsLayer.
        Color color = Color.valueOf("#72765d");

        titleSegment.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(color));

        Image gearImage = new Image(Resources.getDrawable("ui-gear-body-small-icon"), Scaling.fit);
        // Positioned absolutely through addActor instead of a cell, so the gear icon overlaps the
        // left end of the label pill.
        gearImage.setPosition(-10, 4);

        ILabel label = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(), I18NKeys.MILITARY_GEAR.getKey());
        label.setAlignment(Align.center);
        label.setEllipsis(true);
        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#00000080")));
        table.addActor(gearImage);
        table.add(label).growX();
        Table labelTable = new Table();
        labelTable.setBackground(Squircle.SQUIRCLE_25_BTM.getDrawable(color));
        labelTable.add(table).minWidth(360).maxWidth(600).padBottom(16);

        Table overlayTable = new Table();
        overlayTable.setFillParent(true);
        // The negative bottom padding hangs the label strip 38 units below the title segment, over
        // the top of the content area.
        overlayTable.add(labelTable).width(655).expand().bottom().padBottom(-38);

        // The base title label is built here, and only after that can titleLabelCell be re-padded.
        // The overlay is added last so it draws above the title.
        super.constructTitleSegment(titleSegment);

        titleLabelCell.pad(40f, 50f, 46f, 50f);
        titleSegment.addActor(overlayTable);
    }

    private Table constructItemStatsSegment() {
        missionItemWidget = new Table();

        statsTable = new Table();

        Table container = new Table();
        container.pad(44f, 38f, 38f, 38f);

        // Top-aligned columns separated by 73 units: the item widget on the left (301x312) and the
        // stat rows on the right (633 wide).
        container.defaults().space(73f).expandY().top();
        container.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#d7cbc3")));
        container.add(missionItemWidget).size(301, 312);
        container.add(statsTable).width(633);

        return container;
    }

    private Table constructBonusSegment() {
        ILabel bonusLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.SEALSKIN.getColor(), I18NKeys.BONUS_GIFT.getKey());

        rewardsContainer = WidgetsContainer.makeHorizontal();
        rewardsContainer.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("aca39c")));
        rewardsContainer.defaults().space(12f).size(175f);
        rewardsContainer.pad(18f);

        rewardsSegmentContainer = new Container<>();
        rewardsSegmentContainer.setActor(rewardsContainer);
        // Makes whichever actor is in the container stretch to fill it, whether that is the reward
        // strip or the claimed label that showRestore puts there.
        rewardsSegmentContainer.fill();

        Table table = new Table();
        table.defaults().space(15f);

        table.add(bonusLabel);
        table.row();
        table.add(rewardsSegmentContainer);

        return table;
    }

    private Table constructBackgroundDecorationsLayer() {
        Table backgroundShadowTable = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_80_BOTTOM_SHADOW);

        Image bottomBackground = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#72765d")));

        Table table = new Table();
        table.setFillParent(true);

        table.add(bottomBackground).growX().height(120).expandY().bottom();
        table.addActor(backgroundShadowTable);

        return table;
    }

    /**
     * Creates a row widget for a stat the first time it is requested and returns the cached
     * instance afterwards. Clearing statsTable detaches rows but keeps them in the map.
     */
    private StatRowWidget getStatRowWidget(MStat statType) {
        if (!statWidgetMap.containsKey(statType)) {
            StatRowWidget statRowWidget = new StatRowWidget(statType, GameFont.BOLD_28, Color.valueOf("#534b46"), false);
            statWidgetMap.put(statType, statRowWidget);
        }
        return statWidgetMap.get(statType);
    }

    /**
     * Expects the first reward to be a MilitaryGearPayload; the cast fails otherwise, and data and
     * pCost must be non-null. Each positive stat becomes a row that compares it with the equipped
     * gear's value, or 0 when the slot is empty. For example, offered {A: 12, B: 0} against
     * equipped {A: 8} gives one row for A with (12, 8), and B is skipped.
     */
    public void setData(ShopOffersData.OfferItemData data, Cost pCost, String title, String extraText0, String extraText1, Runnable transactionCallback) {
        Array<ARewardPayload> rewards = data.getPayload().getRewards();

        MilitaryGear mGear = ((MilitaryGearPayload) rewards.first()).getItem();
        SaveData saveData = API.get(SaveData.class);
        MilitaryGear equippedGear = saveData.get().getMissionsData().getMilitaryGearSaveData().getEquippedGear(mGear.getSlot());

        this.transactionCallback = transactionCallback;

        statsTable.clearChildren();
        ObjectFloatMap<MStat> stats = mGear.getStats();
        for (ObjectFloatMap.Entry<MStat> entry : stats) {
            MStat key = entry.key;
            float value = entry.value;
            float equippedGearValue = equippedGear == null ? 0 : equippedGear.getStats().get(key, 0f);
            if (value > 0) {
                StatRowWidget statRowWidget = getStatRowWidget(key);
                statRowWidget.setValues(value, equippedGearValue);
                statsTable.add(statRowWidget).growX();
                statsTable.row();
            }
        }

        descriptionLabel.setText(extraText0);
        titleLabel.setText(title);
        // The first call installs the cost; later calls change only the SKU on the existing
        // button.
        if (costButton.getCost() == null) {
            costButton.setCost(pCost);
        } else {
            costButton.changeValue(pCost.getSku());
        }
        // Rewards after the first become bonus widgets.
        setBonus(rewards);
    }

    /**
     * Returns without touching the dialog when there is no payload, no gear payload or no gear, so
     * the previous contents stay. The gear is the first MilitaryGearPayload anywhere in the list,
     * not necessarily at index 0.
     */
    public void setDataFromPayload(Cost cost, RewardPayload rewardPayload, String title, String extraText0, String extraText1, Runnable transactionCallback) {
        if (rewardPayload == null) {
            return;
        }

        Array<ARewardPayload> rewards = rewardPayload.getRewards();
        MilitaryGearPayload militaryGearPayload = findEquipPayload(rewards);

        if (militaryGearPayload == null) {
            return;
        }

        MilitaryGear gear = militaryGearPayload.getItem();

        if (gear == null) {
            return;
        }

        MilitaryGear equippedGear = API.get(SaveData.class).get().getMissionsData().getMilitaryGearSaveData().getEquippedGear(gear.getSlot());

        this.transactionCallback = transactionCallback;

        statsTable.clearChildren();
        ObjectFloatMap<MStat> stats = gear.getStats();
        for (ObjectFloatMap.Entry<MStat> entry : stats) {
            MStat key = entry.key;
            float value = entry.value;
            float equippedGearValue = 0;

            if (equippedGear != null) {
                equippedGearValue = equippedGear.getStats().get(key, 0f);
            }

            if (value > 0) {
                StatRowWidget statRowWidget = getStatRowWidget(key);
                statRowWidget.setValues(value, equippedGearValue);
                statsTable.add(statRowWidget).growX();
                statsTable.row();
            }
        }

        descriptionLabel.setText(extraText0);
        titleLabel.setText(title);

        if (costButton.getCost() == null) {
            costButton.setCost(cost);
        } else {
            // A null cost on a later call leaves the button showing its previous cost.
            if (cost != null) {
                costButton.changeValue(cost.getSku());
            }
        }

        setBonus(rewards);
    }

    @Override
    public void hide() {
        // Clearing the flag here means a click after the dialog is reopened by another path sends
        // no click event.
        super.hide();
        fireAnalytics = false;
    }

    @Deprecated
    public void showRestore(ShopOffersData.OfferItemData data, Cost pCost, String title, String extraText0, String extraText1) {

        Array<ARewardPayload> rewards = data.getPayload().getRewards();

        MilitaryGear mGear = ((MilitaryGearPayload) rewards.first()).getItem();

        this.transactionCallback = transactionCallback;

        statsTable.clearChildren();
        ObjectFloatMap<MStat> stats = mGear.getStats();
        for (MStat mStat : MStat.values()) {
            float value = stats.get(mStat, 0f);
            float equippedGearValue;
            if (!mStat.isPercentageStat()) {
                value = Math.round(value);
                equippedGearValue = Math.round(0f);
            } else {
                equippedGearValue = 0;
            }
            if (value > 0) {
                StatRowWidget statRowWidget = getStatRowWidget(mStat);
                statRowWidget.setValues(value, equippedGearValue);
                statsTable.add(statRowWidget).growX();
                statsTable.row();
            }
        }
        descriptionLabel.setText(extraText0);
        titleLabel.setText(title);
        if (costButton.getCost() == null) {
            costButton.setCost(pCost);
        } else {
            costButton.changeValue(pCost.getSku());
        }

        // Replaces the bonus reward strip with an "already claimed" label.
        rewardsSegmentContainer.setActor(Labels.make(GameFont.BOLD_28, Color.BLACK, I18NKeys.ALREADY_CLAIMED.getKey()));
        // From now on the cost button restores the offer instead of running a purchase callback.
        transactionCallback = () -> initRestore(data);

        super.show();
    }

    private void setBonus(Array<ARewardPayload> rewards) {
        // Existing reward widgets are released before new ones are obtained through
        // ARewardWidget.obtain.
        rewardsContainer.freeChildren();
        // the first reward is the gear itself, the rest are bonus gifts
        for (int i = 1; i < rewards.size; i++) {
            ARewardPayload rewardPayload = rewards.get(i);
            rewardsContainer.add(ARewardWidget.obtain(rewardPayload));
        }
    }

    /**
     * Returns the first MilitaryGearPayload in the list, or null when the list is null or has
     * none.
     */
    private MilitaryGearPayload findEquipPayload(Array<ARewardPayload> rewards) {
        if (rewards == null) {
            return null;
        }

        for (ARewardPayload reward : rewards) {
            if (reward instanceof MilitaryGearPayload) {
                return (MilitaryGearPayload) reward;
            }
        }
        return null;
    }

    /**
     * Looks up the shop widget by the offer's name and casts it to MissionsItemOfferWidget. If
     * there is no gear payload, no gear, or nothing equipped in that slot, the restore starts at
     * once and the dialog hides.
     */
    private void initRestore(ShopOffersData.ShopItemData data) {
        Array<ARewardPayload> rewards = data.getPayload().getRewards();
        MilitaryGearPayload equipPayload = null;

        for (ARewardPayload reward : rewards) {
            if (reward instanceof MilitaryGearPayload) {
                equipPayload = (MilitaryGearPayload) reward;
                break;
            }
        }

        MissionsItemOfferWidget widget = (MissionsItemOfferWidget) PageManager.get(BaseShopPage.class).getItemById(data.getName());

        if (equipPayload == null) {
            widget.startRestore();
            hide();
            return;
        }

        MilitaryGear newMilitaryGear = equipPayload.getItem();

        if (newMilitaryGear == null) {
            widget.startRestore();
            hide();
            return;
        }

        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        MilitarySlot slot = newMilitaryGear.getSlot();
        MilitaryGear equippedGear = missionsData.getMilitaryGearSaveData().getEquippedGear(slot);

        if (equippedGear == null) {
            widget.startRestore();
            hide();
            return;
        }

        // ask for confirmation when the equipped gear is stronger than the restored one
        if (FightBalanceFormulas.calculatePower(equippedGear.getStats()) > FightBalanceFormulas.calculatePower(newMilitaryGear.getStats())) {
            // Confirming starts the restore and hides this dialog; closing or declining leaves the
            // dialog open with nothing restored.
            ConfirmDialog.show(I18NKeys.ARE_YOU_SURE.getKey(), I18NKeys.EXISTING_ITEM_BETTER.getKey(), new ConfirmDialog.ConfirmHandler() {
                @Override
                public void confirm() {
                    widget.startRestore();
                    MissionItemOfferDialog.this.hide();
                }

                @Override
                public void close() {

                }

                @Override
                public void decline() {

                }
            });
        } else {
            // Reached when the restored gear is at least as strong as the equipped one; equal
            // power needs no confirmation.
            widget.startRestore();
            hide();
        }
    }

    @Override
    protected void initCloseButton() {
        super.initCloseButton();

        closeButton.setOffset(10);
    }

    @Override
    protected void initDialogTable() {
        super.initDialogTable();

        dialog.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f4e7de"));
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_36;
    }

    /**
     * The SKU for analytics comes from the item's own cost, not from the cost argument. itemData
     * must still be non-null because setData reads its payload. The fields are set before setData
     * and the show so that the status event sent afterwards carries this offer's id, SKU and
     * placement.
     */
    public void showAndFireAnalytics(ShopOffersData.OfferItemData itemData, Cost cost, String title, String description, String overlay, String placement, String status, Runnable transactionCallback) {
        this.fireAnalytics = true;
        this.itemData = itemData;
        this.placement = placement;
        this.analyticsOfferId = itemData != null ? itemData.getName() : null;
        this.analyticsSku = itemData != null && itemData.getCost() != null ? itemData.getCost().getSku() : null;
        setData(itemData, cost, title, description, overlay, transactionCallback);
        DialogManager.show(this);
        fireAnalytics(status);
    }

    /**
     * Clears itemData and takes the SKU from the given cost. If setDataFromPayload returns early,
     * the dialog is still shown with its previous contents, and the event is still attempted.
     */
    public void showAndFireAnalytics(String id, Cost cost, RewardPayload rewardPayload, String title, String description, String overlay, String placement, String status, Runnable transactionCallback) {
        this.fireAnalytics = true;
        this.itemData = null;
        this.placement = placement;
        this.analyticsOfferId = id;
        this.analyticsSku = cost != null ? cost.getSku() : null;
        setDataFromPayload(cost, rewardPayload, title, description, overlay, transactionCallback);
        DialogManager.show(this);
        fireAnalytics(status);
    }

    /**
     * Sends nothing unless both the offer id and the SKU are non-empty. The event records the
     * offer id, the SKU, its group from OffersManager, the status and the placement, plus a
     * placement type of "LTE" when the save data reports inLTE and "main" otherwise.
     */
    private void fireAnalytics(String status) {
        if (analyticsOfferId == null || analyticsOfferId.isEmpty()) {
            return;
        }
        if (analyticsSku == null || analyticsSku.isEmpty()) {
            return;
        }
        ASaveData saveData = API.get(ASaveData.class);
        AnalyticsShopOfferEvent event = API.get(EventModule.class).obtainFreeEvent(AnalyticsShopOfferEvent.class);
        event.setOfferId(analyticsOfferId);
        event.setSku(analyticsSku);
        event.setSkuGroup(OffersManager.getSkuGroup(analyticsSku));
        event.setStatus(status);
        event.setPlacement(placement);
        event.setPlacementType(saveData.inLTE() ? "LTE" : "main");
        API.get(EventModule.class).fireEvent(event);
    }
}
