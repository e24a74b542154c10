/*
 * Shows a single offer for an instant blade upgrade bought with real money. The dialog shows blade
 * stats at five levels above the current shovel level, bonus rewards taken from the matching shop
 * offer, and a purchase button. Before showing, show checks that the upgrade is available. It then
 * calls reEvaluate, which resolves the offer SKU, rebuilds the bonus rewards and sets the level
 * labels. Only after that does show push the SKU into the cost button, so that order must be kept.
 * showAsOfferPopup wraps show: on the first show of the session it hides the close button for 2.5
 * seconds.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.InstantShovelUpgradeSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.RewardItemWidget;

public class ShovelInstantUpgradeDialog extends ADialog {
    /**
     * Banner size, used in constructOverlay to size the stack that holds the banner animation and
     * the close button.
     */
    private static final float BANNER_WIDTH = 1200f;
    private static final float BANNER_HEIGHT = 454f;

    private BladeUpgradeSegment bladeUpgradeSegment;
    private CostOffsetButton costButton;
    private Table bonusSegment;
    private Table bonusRewardTable;
    private Cell<?> bonusSegmentCell;
    private ILabel currentLevelLabel;
    private ILabel nextLevelLabel;
    private String shovelInstantUpgradePrice;
    /**
     * Set to true only by a show that passes the availability check; only showAsOfferPopup reads
     * it, to decide whether to show the popup again.
     */
    private boolean isShownInThisSession = false;
    private ILabel upgradeLevelLabel;

    public ShovelInstantUpgradeDialog() {
        this.initDialogBorder();
    }

    @Override
    protected void constructContent(Table table) {
        this.bladeUpgradeSegment = new BladeUpgradeSegment();
        table.pad(40, 40, 30, 40);

        Table headerRow = this.constructHeaderRow();

        // Reuses the blade segment's stats table inside a tinted container and a scroll pane, so a
        // long list scrolls once it passes the maxHeight of 1080 set below.
        Table content = this.bladeUpgradeSegment.getStatsSegment();
        Table segmentContainer = new Table();
        segmentContainer.add(content).grow();
        segmentContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#cbc8c5")));
        segmentContainer.pad(20, 35, 20, 35);
        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(segmentContainer);

        // Holds the LEVEL_N key until reEvaluate formats it with the target level.
        this.upgradeLevelLabel = Labels.make(GameFont.STROKED_36, Color.valueOf("#96f094"), I18NKeys.LEVEL_N.getKey());
        ILabel titleLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#49403d"), I18NKeys.SHOVEL_BLADE_INSTANT_UPGRADE.getKey());

        Table headerSegment = new Table();
        headerSegment.defaults().growX().spaceTop(20f);

        headerSegment.add(titleLabel).fill(false);
        headerSegment.row();
        headerSegment.add(this.upgradeLevelLabel).fill(false);
        headerSegment.row();
        headerSegment.add(headerRow);
        headerSegment.row();
        headerSegment.add(scrollPane).maxHeight(1080);

        Table upgradeSegment = this.constructUpgradeSegment();

        table.add(headerSegment).grow();
        table.row();
        table.add(upgradeSegment).spaceTop(15f);

        this.selfHide = false;
    }

    @Override
    protected void constructTitleSegment(Table table) {}

    @Override
    protected void constructOverlay(Table overlay) {
        Table closeButtonTable = new Table();
        // The close button sits in the top-right corner of the banner, stacked above the
        // animation. The padTop of -434 lifts the banner above the dialog body.
        closeButtonTable.add(this.closeButton).expand().right().top().padRight(20).padTop(90);
        overlay.top();
        Table stackTable = new Table();
        stackTable.stack(this.constructBannerSegment(), closeButtonTable).grow();
        overlay.add(stackTable).size(BANNER_WIDTH, BANNER_HEIGHT).padTop(-434);
    }

    private Table constructBannerSegment() {
        SpineActor spineActor = new SpineActor();
        spineActor.setSpineScale(0.96f, 0, -270);
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("instant-shovel-upgrade");
        // Plays the "animation" track on track 0, looping.
        spineActor.getState().setAnimation(0, "animation", true);

        Table segment = new Table();
        segment.add(spineActor).padRight(-15);
        return segment;
    }


    private Table constructUpgradeSegment() {
        // Starts as an IAP cost of zero with an empty SKU. show replaces the displayed value
        // through changeValue, and upgradeButtonClicked charges whatever cost the button holds.
        Cost cost = Cost.make(Currency.IAP, 0);
        cost.setSku("");
        this.costButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_15, GameFont.BOLD_36);
        this.costButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                upgradeButtonClicked();
            }
        });
        this.costButton.setCost(cost);

        this.bonusSegment = this.constructBonusSegment();

        Table table = new Table();
        // An empty cell is kept above the button; reEvaluate either places the bonus segment in it
        // or clears it.
        this.bonusSegmentCell = table.add();
        table.row();
        table.add(this.costButton).size(661f, 198f);
        return table;
    }

    private Table constructBonusSegment() {
        Table table = new Table();
        ILabel bonusLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#f4e7de"), I18NKeys.BONUS.getKey());

        this.bonusRewardTable = new Table();
        Table internal = this.bonusRewardTable;
        internal.defaults().space(13f);


        // An orange backing of the same 661x198 size as the cost button, pulled up 70 units under
        // the reward icons. toFront below draws the reward table above this backing.
        Table bg = new Table();
        bg.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#f7b855")));

        table.add(bonusLabel);
        table.row();
        table.add(this.bonusRewardTable).spaceTop(18f);
        table.row();
        table.add(bg).size(661f, 198f).padTop(-70);

        this.bonusRewardTable.toFront();


        return table;

    }

    /**
     * Current level is aligned left inside a rarity background, and next level is aligned right
     * with 50 of right padding, all on one rounded container.
     */
    private Table constructHeaderRow() {
        this.currentLevelLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"), I18NKeys.CURRENT_LEVEL_N.getKey());
        this.currentLevelLabel.setAlignment(Align.left);
        this.nextLevelLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"), I18NKeys.NEXT_LEVEL_N.getKey());
        this.nextLevelLabel.setAlignment(Align.right);

        Table headerTable = new Table();
        headerTable.setBackground(Resources.getDrawable("ui/ui-rarity-background", Color.valueOf("#918377")));
        headerTable.add(this.currentLevelLabel).growX();

        Table headerContainer = new Table();
        headerContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.AMERICANO.getColor()));

        headerContainer.add(headerTable).growX();
        headerContainer.add(this.nextLevelLabel).growX().padRight(50);
        return headerContainer;
    }

    /**
     * Runs the transaction with the button's current cost under the "shovel-instant-upgrade" tag;
     * the completion callback passed here has an empty body.
     */
    public void upgradeButtonClicked() {
        SaveData saveData = API.get(SaveData.class);
        saveData.performTransaction(costButton.getCost(), "shovel-instant-upgrade", () -> {

        });
    }

    public void showAsOfferPopup () {
        if (!isShownInThisSession) {
            // Clears any earlier delay action so that repeated calls do not queue several reveals.
            // The button then reappears 2.5 seconds after the popup opens.
            closeButton.clearActions();
            closeButton.setVisible(false);
            closeButton.addAction(Actions.sequence(
                Actions.delay(2.5f),
                Actions.run(() -> {
                    closeButton.setVisible(true);
                })
            ));

            show();
        }
    }

    private void reEvaluate() {
        // The SKU is stored here because show reads it right after this method returns.
        this.shovelInstantUpgradePrice = API.get(InstantShovelUpgradeSystem.class).getShovelInstantUpgradePrice();
        // Rewards are rebuilt from nothing on each call, so entries from an earlier show never
        // carry over.
        this.bonusRewardTable.clearChildren();

        ShopOffersData.OfferItemData currentShovelOffer = null;
        // A linear scan that stops at the first offer whose SKU equals the current price SKU. If
        // none matches, the bonus segment is removed and its cell padding reset to 0.
        for (ShopOffersData.OfferItemData offer : GameData.get().getShopOffersData().getOffers()) {
            if (offer.getCost().getSku().equals(this.shovelInstantUpgradePrice)) {
                currentShovelOffer = offer;
                break;
            }
        }
        if (currentShovelOffer != null) {
            for (ARewardPayload reward : currentShovelOffer.getPayload().getRewards()) {
                RewardItemWidget itemWidget = RewardItemWidget.MAKE(Color.valueOf("#edba34"));
                itemWidget.setReward(reward);
                this.bonusRewardTable.add(itemWidget).size(177f);
                // Links each reward to its widget, so that reward handling can refer back to the
                // actor that displays it.
                reward.setSourceActor(itemWidget);
            }
            // The padBottom of -90 makes the bonus segment overlap the cost button, so the button
            // is brought to the front to stay clickable and visible above it.
            this.bonusSegmentCell.setActor(this.bonusSegment).padBottom(-90);
            this.costButton.toFront();
        } else {
            this.bonusSegmentCell.setActor(null).pad(0);
        }

        SaveData saveData = API.get(SaveData.class);
        int shovelLevel = saveData.get().getMissionsData().getShovelLevel();
        // the instant upgrade raises the shovel by five levels; labels show 1-based levels
        this.currentLevelLabel.format(shovelLevel + 1);
        this.nextLevelLabel.format(shovelLevel + 6);

        // Worked example: with a stored shovel level of 3, the current label shows 4, the next and
        // upgrade labels show 9, and the stat rows are built for level 8.
        this.bladeUpgradeSegment.reEvaluateRows(shovelLevel + 5);
        this.upgradeLevelLabel.format(shovelLevel + 6);

    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_SHOVEL_UPGRADE.getKey();
    }

    @Override
    protected void constructDialog(Table table) {
        // Pushes the dialog body down 350 units, making room for the banner raised by the
        // overlay's negative top padding.
        table.padTop(350);
        super.constructDialog(table);
    }

    @Override
    public void show() {
        InstantShovelUpgradeSystem instantShovelUpgradeSystem = API.get(InstantShovelUpgradeSystem.class);
        // When the upgrade is unavailable, this returns without showing the dialog or setting the
        // session flag.
        if (!instantShovelUpgradeSystem.isAvailable()) {
            return;
        }
        reEvaluate();
        costButton.changeValue(this.shovelInstantUpgradePrice);

        this.isShownInThisSession = true;
        super.show();
    }
}
