/*
 * Presents a manager card offer: a mini manager card with a descriptor icon, rows comparing the
 * manager's value and level now and after the offered cards, a can-automate badge and icon, and a
 * card-count line below. The instance initializer builds the amount line and the badge, then
 * assembleMain stacks them with the container. setReward looks the manager up by the payload's
 * name and calls setManager, which computes futureLevel, fills both rows and ends with reEvaluate.
 * reEvaluate reads futureLevel and manager, so it should run only after setManager.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMDescriptorIcon;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMMiniManagerWidget;

public class ASMOfferManagerWidget extends ASMOfferWidget<ManagerCardPayload> {

    protected ASMMiniManagerWidget cardWidget;
    protected ASMDescriptorIcon descriptorIcon;

    protected Table canAutomateIconWrapper;
    private Image canAutomateIcon;

    protected Table descriptorWrap;
    protected ImproveArrowRow levelRow;
    protected ImproveArrowRow mulRow;
    protected ILabel levelLabel;

    private final BorderedTable canAutomateBadge;

    protected final Table canAutomateBadgeWrapper;

    public Image getCanAutomateIcon() {
        return canAutomateIcon;
    }


    protected final Table amountWrapper;

    /**
     * Level returned by the manager system for the owned plus offered cards; set in setManager and
     * read by setupMulRow and reEvaluate.
     */
    protected int futureLevel;

    /**
     * Null until setManager runs; reEvaluate then hides the automate view, since instanceof is
     * false for null.
     */
    private Manager<?> manager;

    {
        Image ourCardsIcon = new Image(Resources.getDrawable("ui-lte-cards-icon"), Scaling.fit);
        amountWrapper = new Table();
        amountWrapper.add(ourCardsIcon).size(91, 93);
        amountWrapper.add(amountLabel);

        canAutomateBadge = constructCanAutomateBadge();

        canAutomateBadgeWrapper = new Table();
        // The negative top pad lifts the badge 55 units above its cell so it shows above the card.
        canAutomateBadgeWrapper.add(canAutomateBadge).expand().fillX().top().padTop(-55).height(140);

        // Called during this class's construction, before any subclass field initializers run, so
        // an override must not rely on subclass fields.
        assembleMain();
    }

    protected void assembleMain() {
        // In the stack, the container is added after the badge wrapper and draws over it, so only
        // the part of the badge raised above the card shows.
        stack(canAutomateBadgeWrapper, container).size(396, 646);
        row();
        add(amountWrapper).spaceTop(9).padRight(18);

    }

    public Manager<?> getManager() {
        return manager;
    }

    public BorderedTable getCanAutomateBadge() {
        return canAutomateBadge;
    }

    private BorderedTable constructCanAutomateBadge() {
        ILabel canAutomateLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"),
                I18NKeys.CAN_AUTOMATE.getKey());

        BorderedTable bet = new BorderedTable();
        bet.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER_TOP.getDrawable(Color.valueOf("#443025")));
        bet.add(canAutomateLabel).expand().center().top();
        bet.bringBorderFront();
        return bet;
    }

    @Override
    protected void constructContainer(Table container) {
        super.constructContainer(container);

        levelLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#707070"),
                MiscUtils.keyToUpperCase(I18NKeys.LEVEL_CAMEL.getKey()));


        cardWidget = new ASMMiniManagerWidget();
        descriptorIcon = new ASMDescriptorIcon();

        descriptorWrap = new Table();
        descriptorWrap.setFillParent(true);

        mulRow = new ImproveArrowRow();
        levelRow = new ImproveArrowRow();
        levelRow.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#a09891")));


        canAutomateIcon = new Image(Resources.getDrawable("ui-lte-automate-icon-round"), Scaling.fit);
        canAutomateIconWrapper = new Table();
        canAutomateIconWrapper.setFillParent(true);
        canAutomateIconWrapper.add(canAutomateIcon).expand().top().right();

        container.top();
        constructInnerContent(container);

        // Border first, then the descriptor overlay, so the descriptor icon ends up above the
        // border.
        border.toFront();
        descriptorWrap.toFront();
    }

    protected void constructInnerContent(Table container) {
        container.add(cardWidget).height(410).pad(38, 38, 0, 38).growX();
        container.row();
        container.add(mulRow).growX().height(68).spaceTop(10);
        container.row();
        container.add(levelLabel);
        container.row();
        container.add(levelRow).growX().height(68).expandY().bottom();

        container.addActor(canAutomateIconWrapper);

        // Negative pads push the descriptor icon 50 past the left edge and 10 above the top.
        descriptorWrap.add(descriptorIcon).expand().top().left().size(124, 111).padLeft(-50).padTop(-10);
        container.addActor(descriptorWrap);
    }


    @Override
    public ASMOfferManagerWidget setReward(ManagerCardPayload payload) {
        String name = payload.getName();
        Manager<?> manager = ASMRushController.get().getManagerSystem().getManager(name);
        // The payload's max count is both shown as the amount and counted as the cards added.
        setManager(manager, payload.getMaxCount());
        return this;
    }

    public void setManager(Manager<?> manager, int addCount) {
        this.manager = manager;
        cardWidget.setData(manager);
        descriptorIcon.setManager(manager);

        setAmount(addCount);

        RarityStyle rarityStyle = manager.getRarity().getStyle();

        canAutomateBadge.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(rarityStyle.getAccentColor()));

        ManagerData md = manager.getData();

        int previousLevel = manager.getLevel();
        // Cards counted for the future level are owned plus offered: 3 owned and 5 offered gives
        // 8.
        int cards = addCount + manager.getCards();

        futureLevel = ASMRushController.get().getManagerSystem().getPossibleLevelAfterUpgrades(md, previousLevel,
                cards);

        // Levels are shown one higher than stored. An unchanged level shows one value: 1 if
        // locked, else previous plus one. Otherwise a locked manager shows only future plus one,
        // and an unlocked one shows a range; for example, previous 2 and future 4 give 3 to 5.
        if (futureLevel == previousLevel) {
            if (manager.isLocked()) {
                levelRow.set(1);
            } else {
                levelRow.set(previousLevel + 1);
            }
        } else {
            if (manager.isLocked()) {
                levelRow.set(futureLevel + 1);
            } else {
                levelRow.set(previousLevel + 1, futureLevel + 1);
            }
        }


        // Both numbers come from the pool and are freed once setupMulRow has read them.
        BigNumber currentPP = BigNumber.pool();
        manager.getData().getValueForLevel(previousLevel, currentPP);
        BigNumber futurePP = BigNumber.pool();
        md.getValueForLevel(futureLevel, futurePP);

        setupMulRow(currentPP, futurePP, previousLevel, md);

        currentPP.free();
        futurePP.free();

        // Runs last, so it uses the futureLevel computed above.
        reEvaluate();
    }

    protected void setupMulRow(BigNumber currentPP, BigNumber futurePP, int previousLevel, ManagerData md) {
        // Equal values at both levels show one value; otherwise the row shows the value text at
        // the previous and future levels.
        if (currentPP.compareTo(futurePP) == 0) {
            mulRow.set(manager.getData().getValueTextWithX(previousLevel).toString());
        } else {
            mulRow.set(md.getValueTextWithX(previousLevel).toString(),
                    md.getValueTextWithX(futureLevel).toString());
        }
    }

    public void reEvaluate() {
        // Only station managers can show the automate badge and icon, and only if they can afford
        // auto-claim at futureLevel.
        if (manager instanceof StationManager) {
            StationManager stationManager = (StationManager) manager;
            boolean canAffordAutoClaim = stationManager.canAffordAutoClaim(futureLevel);
            setCanAutomateView(canAffordAutoClaim);
        } else {
            setCanAutomateView(false);
        }
    }

    private void setCanAutomateView(boolean canAutomate) {
        canAutomateBadge.setVisible(canAutomate);
        canAutomateIcon.setVisible(canAutomate);
    }
}
