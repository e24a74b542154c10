/*
 * Lets the player automate a station manager's collecting in the limited-time event, and routes
 * them to a way to get there when they can't yet. Call setManager before showing the dialog: it
 * fills the widget and labels and puts exactly one of three buttons into buttonTable, chosen by
 * whether the manager is locked, below the auto-claim level, or eligible. The get button opens an
 * offer page that contains the manager, or else a chest campaign whose chest holds a card of the
 * manager's rarity. The upgrade button sends the player to the managers page. The automate button
 * pays the automation cost and marks the manager automated, or, when the player can't afford it,
 * suggests a time-skip offer that covers the shortfall. offersTemp and asmCampaignsTemp are
 * scratch arrays reused by these lookups.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.events.awesome.ASMManagerAutomatedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.LTEOfferSystem;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.OfferData;
import com.dralevia.zombieoutpost.logic.shop.ASMSkipPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.managers.ShopOfferManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.customScreens.ASMOfferPage;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMManagersPage;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerWidget;

public class ASMAutomateManagerDialog extends ADialog {

    private StationManager manager;
    private ASMManagerWidget managerWidget;

    private TextOffsetButton getManagerButton;
    private TextOffsetButton upgradeManagerButton;
    private CostOffsetButton automateButton;
    private Table buttonTable;
    private Image checkBoxArrow;
    private ILabel managerNameLabel;
    private ILabel requiredLevelLabel;
    /**
     * Filled by LTEOfferSystem.findOffersWith in the get-button handler, then sorted so the first
     * element can be shown.
     */
    private final Array<OfferData> offersTemp = new Array<>();
    private final Array<OfferCampaignData> asmCampaignsTemp = new Array<>();
    public ASMAutomateManagerDialog() {
        initDialogBorder();
        wrapTitle(1000f);
    }

    /**
     * All three buttons are built here once and later swapped in and out of buttonTable by
     * setManager, which reads these fields and so can only run after content is built.
     */
    @Override
    protected void constructContent(Table layoutTable) {

        layoutTable.pad(0, 94,53,94);

        managerWidget = new ASMManagerWidget();

        // Each init method assigns its own field and also returns it, so these assignments set the
        // same value twice.
        automateButton = initCostButton();
        upgradeManagerButton = initUpgradeManagerButton();
        getManagerButton = initGetManagerButton();

        Table requirementsTable = constructRequirementSegment();

        ILabel descriptionLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.COLLECT_WHEN_NOTE_PLAYING.getKey());
        descriptionLabel.setAlignment(Align.center);
        descriptionLabel.setWrap(true);

        buttonTable = new Table();
        // Whichever single button setManager adds takes these 894x192 defaults.
        buttonTable.defaults().height(192).width(894);

        layoutTable.add(descriptionLabel).width(800);
        layoutTable.row();
        layoutTable.add(managerWidget).size(320,450).spaceTop(100);
        layoutTable.row();
        layoutTable.add(requirementsTable).spaceTop(27).width(873);
        layoutTable.row();
        layoutTable.add(buttonTable).spaceTop(28);
    }

    /**
     * Builds the requirement row: a "Required" header spanning both columns above the manager name
     * and level label, with a checkbox cell on the right. The tick stays hidden until setManager
     * finds the level requirement met.
     */
    private Table constructRequirementSegment() {

        checkBoxArrow = new Image(Resources.getDrawable("ui-daily-bonus-mark"));
        checkBoxArrow.setVisible(false);
        checkBoxArrow.setScaling(Scaling.fit);

        ILabel requiredLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#49403d"), I18NKeys.REQUIRED.getKey());
        managerNameLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#49403d"));
        requiredLevelLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#96f094"), I18NKeys.LEVEL_N.getKey());

        Table checkBoxTable = new Table();
        checkBoxTable.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#918377")));
        checkBoxTable.add(checkBoxArrow).padTop(-30).padRight(-15).padLeft(-5);

        Table infoTable = new Table();
        infoTable.add(requiredLabel).expandX().left().colspan(2);
        infoTable.row();
        infoTable.add(managerNameLabel);
        infoTable.add(requiredLevelLabel).expandX().left().spaceLeft(40);

        Table table = new Table();
        table.pad(40);
        table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        table.add(infoTable).growX();
        table.add(checkBoxTable).size(80,80);

        return table;
    }

    /**
     * Refreshes the whole dialog for one manager and can be called again to reshow it. The
     * page-hide callback in the get button does exactly that.
     */
    public void setManager(StationManager manager) {
        this.manager = manager;

        managerWidget.setManager(manager);
        managerNameLabel.setText(manager.getData().getTitle());
        if(manager.isLocked()) {
            managerWidget.setLocked();
        } else {
            managerWidget.setUnlocked();
        }

        // Level, cost and button selection are only updated for StationManagerData. For other
        // data, buttonTable keeps whatever the previous call left in it.
        if(manager.getData() instanceof StationManagerData) {
            final StationManagerData stationManagerData = manager.getData();

            final int autoClaimLevelReq = stationManagerData.getAutoClaimManagerLevelRequirement();
            // Only the displayed level is shifted by one. A stored requirement of 4 shows as 5 on
            // both the label and the upgrade button, while the check below compares getLevel()
            // against the raw 4.
            requiredLevelLabel.format(autoClaimLevelReq + 1);
            upgradeManagerButton.getLabel().format(autoClaimLevelReq + 1);

            // The automate button's enabled look is set even when it is not the button placed
            // below.
            if(manager.getLevel() < autoClaimLevelReq) {
                automateButton.visuallyDisable();
            } else {
                automateButton.visuallyEnable();
            }
            automateButton.changeValue(stationManagerData.getAutomationCost());

            // Clearing first ensures exactly one button is shown. A locked manager always gets the
            // get button, whatever its level.
            buttonTable.clearChildren();
            if(manager.isLocked()) {
                buttonTable.add(getManagerButton);
                checkBoxArrow.setVisible(false);
            } else {

                if(manager.getLevel() < autoClaimLevelReq) {
                    checkBoxArrow.setVisible(false);
                    buttonTable.add(upgradeManagerButton);
                } else {
                    checkBoxArrow.setVisible(true);
                    buttonTable.add(automateButton);
                }
            }
        }
    }

    /**
     * Marks the manager automated, fires the event, plays the automate effect and persists the
     * save before closing. It runs only as the success callback of the automation transaction.
     */
    private void onAutomateClicked(StationManager manager) {
        manager.setAutomated();
        ASMManagerAutomatedEvent.fire(manager);

        ASMRushController.get().showManagerAutomateEffect(manager);
        SaveData saveData = API.get(SaveData.class);
        saveData.save();

        hide();
    }

    /**
     * Shows the managers page and then the info dialog for the current manager, and closes this
     * dialog.
     */
    private TextOffsetButton initUpgradeManagerButton() {
        upgradeManagerButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_40, I18NKeys.UPGRADE_TO_LV_X.getKey());
        upgradeManagerButton.setOnClick(() -> {
            PageManager.show(ASMManagersPage.class);
            DialogManager.get(ASMManagerInfoDialog.class).show(manager);
            hide();
        });
        upgradeManagerButton.getLabel().setColor(Color.valueOf("#5e8b4a"));

        return upgradeManagerButton;
    }

    private TextOffsetButton initGetManagerButton() {
        getManagerButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36, MiscUtils.keyToUpperCase(I18NKeys.GET.getKey()));
        getManagerButton.setOnClick(() -> {
            LTEOfferSystem lteOfferSystem = API.get(LTEOfferSystem.class);
            // Collects offers that include this manager. An empty result switches to the
            // chest-campaign fallback.
            lteOfferSystem.findOffersWith(manager, offersTemp);

            if(offersTemp.isEmpty()) {
                // there is no offer with needed manager, lets incorporate direct purchase here

                final PeacefulRarity rarity = manager.getRarity();

                // Looks through campaigns in the "asmLteChests" group for a chest whose contents
                // include a manager card of the needed rarity.
                ShopOfferManager.collectAsmCampaignsByGroup("asmLteChests", asmCampaignsTemp);

                for (OfferCampaignData campaignData : asmCampaignsTemp) {

                    final AOfferDescriptionData descriptionData = OffersManager.getDescriptionData(campaignData.getOfferId());
                    if(!(descriptionData instanceof SimpleOfferDescriptionData)) {
                        continue;
                    }

                    final SimpleOfferDescriptionData simpleOfferDescriptionData = (SimpleOfferDescriptionData) descriptionData;

                    if(simpleOfferDescriptionData.getRewardPayload() == null) {
                        continue;
                    }

                    for (ARewardPayload reward : simpleOfferDescriptionData.getRewardPayload().getRewards()) {

                        if(reward instanceof ChestPayload) {
                            ChestPayload chestPayload = (ChestPayload) reward;

                            // Chest definitions are rebuilt from the balance XML for each chest
                            // payload and matched to the payload by name.
                            for (XmlReader.Element child : ASMRushController.get().getBalance().getChestsXml().getChildrenByName("chest")) {

                                ChestData chestData = new ChestData(child);

                                if(chestData.getName().equals(chestPayload.getName())) {

                                    for (ARewardPayload chestReward : chestData.getRewards()) {
                                        if(chestReward instanceof ManagerCardPayload) {
                                            ManagerCardPayload managerCardPayload = (ManagerCardPayload) chestReward;
                                            // The first campaign whose chest matches opens in the
                                            // shop, and the handler returns at once, leaving this
                                            // dialog open.
                                            if(managerCardPayload.getRarity() == rarity) {
                                                // here we know that chest that we check contains the same rarity manager card as needed

                                                ShopManager.showAndNavigateToCampaign(campaignData.getId());
                                                return;
                                            }
                                        }
                                    }

                                }

                            }

                        }

                    }
                }

                // When no campaign matches, nothing happens and the dialog stays open.
                return;
            }

            // Uses OfferData's natural ordering, and the first offer after sorting is the one
            // shown.
            offersTemp.sort();

            OfferData offerData = offersTemp.first();

            ASMOfferPage page = PageManager.get(ASMOfferPage.class);
            page.setOfferData(offerData, offerData.getTrackIndex());
            // After the offer page closes, this dialog is reconfigured for the same manager and
            // reshown, so its buttons reflect any change made on the page.
            page.setOnHide(() -> {
                DialogManager.get(ASMAutomateManagerDialog.class).setManager(manager);
                DialogManager.show(ASMAutomateManagerDialog.class);
            });
            PageManager.show(ASMOfferPage.class);

            hide();
        });
        getManagerButton.getLabel().setColor(Color.valueOf("#5e8b4a"));
        return getManagerButton;
    }
    /**
     * The anonymous subclass keeps the secondary text label's colour in step with the button's
     * unaffordable, enabled and disabled states.
     */
    private CostOffsetButton initCostButton() {
        automateButton = new CostOffsetButton(true,
                OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_40, GameFont.BOLD_40,
                CostOffsetButton.LayoutType.TEXT_ICON_TEXT,
                MiscUtils.keyToUpperCase(I18NKeys.AUTOMATE.getKey())) {
            @Override
            public void setUnaffordable() {
                super.setUnaffordable();
                additionalTextLabel.setColor(notAvailableLabelColor);
            }

            @Override
            public void visuallyEnable() {
                super.visuallyEnable();
                additionalTextLabel.setColor(enabledLabelColor);
            }

            @Override
            public void visuallyDisable() {
                super.visuallyDisable();
                additionalTextLabel.setColor(disabledLabelColor);
            }

            @Override
            protected void triggerClicked() {
                super.triggerClicked();

                // Guards clicks made before setManager has assigned a manager.
                if (manager == null) {
                    return;
                }

                if (!canAfford()) {

                    // When the player can't afford automation, searches the "asmLteTimeSkip"
                    // campaigns for a skip offer worth suggesting.
                    ShopOfferManager.collectAsmCampaignsByGroup("asmLteTimeSkip", asmCampaignsTemp);

                    outer: for (OfferCampaignData campaignData : asmCampaignsTemp) {

                        final AOfferDescriptionData descriptionData = OffersManager.getDescriptionData(campaignData.getOfferId());
                        if (!(descriptionData instanceof SimpleOfferDescriptionData)) {
                            continue;
                        }

                        final SimpleOfferDescriptionData simpleOfferDescriptionData = (SimpleOfferDescriptionData) descriptionData;

                        if (simpleOfferDescriptionData.getRewardPayload() == null || simpleOfferDescriptionData.getRewardPayload().getRewards().isEmpty()) {
                            continue;
                        }

                        // Only the first reward of each offer is considered, and only an
                        // ASMSkipPayload qualifies.
                        ARewardPayload requiredReward = simpleOfferDescriptionData.getRewardPayload().getRewards().first();
                        if (requiredReward instanceof ASMSkipPayload) {
                            ASMSkipPayload skipPayload = (ASMSkipPayload) requiredReward;

                            // the offer is only suggested if its skipped production covers the missing soft currency
                            BigNumber missingProduction = BigNumber.pool();
                            BigNumber totalProduction = BigNumber.pool();

                            try {
                                totalProduction.set(manager.getData().getAutomationCost());

                                BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
                                // The skip length is given in seconds, so a 2-hour skip passes
                                // 7200 and missingProduction receives what automatic production
                                // would earn in that time.
                                balanceFormulas.getASMLteAutoProduction(skipPayload.getHours() * 3600, missingProduction);

                                SaveData saveData = API.get(SaveData.class);
                                // Example: with a cost of 1000 and 400 SC held, 600 is missing.
                                // The offer is suggested only if its skipped production is at
                                // least 600.
                                BigNumber missingSc = totalProduction.sub(saveData.getSc());
                                boolean isGoodOffer = missingSc.compareTo(missingProduction) <= 0;

                                if(!isGoodOffer) {
                                    // The finally block below still frees both pooled numbers
                                    // before the next campaign is tried.
                                    continue outer;
                                }

                                ShopManager.showAndNavigateToCampaign(campaignData.getId());
                            } finally {
                                missingProduction.free();
                                totalProduction.free();
                            }

                            return;
                        }
                    }

                    // Reached when no skip offer qualifies, so the button shakes as the only
                    // feedback.
                    MiscUtils.shakeActor(automateButton);

                } else {

                    // Affordability is checked again here together with the manager's own
                    // auto-claim check.
                    if(!canAfford() || !manager.canAffordAutoClaim()) {
                        return;
                    }

                    SaveData saveData = API.get(SaveData.class);
                    // The manager is automated only inside the transaction callback, under the
                    // "manager-automate" tag.
                    saveData.performTransaction(getCost(), "manager-automate", () -> {
                        onAutomateClicked(manager);
                    });
                }
            }
        };

        // Starts at zero SC. setManager later sets the real automation cost through changeValue.
        Cost chEmpty = Cost.make(Currency.SC, 0);
        automateButton.setCost(chEmpty);

        return automateButton;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.AUTOMATE_UPPER.getKey();
    }

}
