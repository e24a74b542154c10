/*
 * Builds an in-line offer card for a manager in the rush mode. The card has a tinted header tiled
 * with a pattern that lists one icon per reward type, a large main reward view showing either a
 * manager's spine animation or a currency icon with its amount, two rows comparing level and stat
 * before and after, a GET button, and a value badge. setData rebuilds everything from an OfferData
 * and the current manager. For a main offer it shows the manager card that matches that manager;
 * otherwise it shows the upgrade-currency reward and compares against the next level. Every
 * payload is merged by class into pooled header widgets. refreshColors picks the color set from
 * the balance data and reapplies the backgrounds, and the header pattern reads the chosen colors
 * on every draw.
 */
package com.dralevia.zombieoutpost.ui.widgets.extracontent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.OfferData;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.customScreens.ASMOfferPage;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMDescriptorIcon;
import com.dralevia.zombieoutpost.ui.widgets.offer.ShopOfferValueWidget;

import java.util.Locale;

public class ASMOfferInLineWidget extends ExtraContentWidget {

    private TextureRegion pattern;
    /**
     * Kept unchanged when refreshColors gets an id that matches no constant, so a bad id leaves
     * the previous colors in place.
     */
    private OfferColor offerColor = OfferColor.GOLDEN; //Consider default value as GOLDEN

    private ILabel rewardAmountLabel;
    private Image mainRewardIcon;

    private IncreaseRow lvlIncreaseRow;
    private IncreaseRow mulIncreaseRow;

    /**
     * Pooled reward widgets currently shown in the header; setData returns them all to rewardPool
     * before rebuilding.
     */
    private final Array<RewardWidget> widgets = new Array<>();

    /**
     * One header widget per payload class, so several payloads of the same type share a single
     * icon whose summed count is kept in rewardCountMap.
     */
    private final ObjectMap<Class<? extends ARewardPayload>, RewardWidget> rewardWidgetMap
            = new ObjectMap<>();
    private final ObjectIntMap<Class<? extends ARewardPayload>> rewardCountMap
            = new ObjectIntMap<>();

    private final Pool<RewardWidget> rewardPool = new Pool<RewardWidget>() {
        @Override
        protected RewardWidget newObject() {
            return new RewardWidget();
        }
    };
    /**
     * Row of per-type reward widgets placed at the right end of the header.
     */
    private final Table rewardIconsTable;

    private Table rewardViewTable;

    private TextOffsetButton getButton;

    private final Table header, lowerContent;

    private final SpineActor spineActor;

    private final ShopOfferValueWidget valueWidget;

    private final Table mainRewardTable;

    public ASMOfferInLineWidget() {
        pad(10f);

        rewardIconsTable = new Table();
        rewardIconsTable.defaults().size(256, 116f).space(25f);
        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

        valueWidget = new ShopOfferValueWidget();

        Table valueTable = new Table();
        valueTable.setFillParent(true);
        valueTable.setTouchable(Touchable.disabled);
        // The negative padding pushes the value badge past the card's bottom-left corner, so it
        // overlaps the border.
        valueTable.add(valueWidget).expand().bottom().left().pad(-35f).size(226);

        // mainRewardTable and valueTable are added as loose fill-parent actors, so they overlay
        // the header and lower content instead of taking rows; added last, they draw on top.
        mainRewardTable = constructMainRewardView();

        header = constructHeaderTable();
        Table infoTable = constructInfoTable();

        lowerContent = new Table();
        lowerContent.add(infoTable).expand().right().padRight(58f);

        defaults().growX();
        add(header).height(140);
        row();
        add(lowerContent).height(330f);

        addActor(mainRewardTable);
        addActor(valueTable);
    }

    private Table constructMainRewardView() {
        mainRewardIcon = new Image();
        mainRewardIcon.setScaling(Scaling.fit);

        rewardAmountLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());

        rewardViewTable = new Table();

        Table amountTable = new Table();
        amountTable.setFillParent(true);
        amountTable.add(rewardAmountLabel).expand().bottom().right().padTop(-12f);

        Table rewardIconTable = new Table();
        rewardIconTable.add(rewardViewTable).size(300f).padLeft(30f).padTop(60f);
        rewardIconTable.addActor(amountTable);

        Table root = new Table();
        root.setFillParent(true);
        root.add(rewardIconTable).expand().left().padLeft(50f);

        return root;
    }

    private Table constructHeaderTable() {
        TextureRegion headerTexture = API.get(Resources.class).getRegion("ui-offer-header");
        // The header region is also kept as the tile that the header's drawBackground repeats.
        pattern = headerTexture;

        int bgWidth = headerTexture.getRegionWidth();
        int bgHeight = headerTexture.getRegionHeight();

        final float patternOffset = 50f;
        Table headerTable = new Table() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                super.drawBackground(batch, parentAlpha, x, y);

                // tile the header pattern across the width, tinted with the offer color
                int startIndex = 0;
                // Only whole tiles are drawn. Example: width 1000 with a 200-wide region gives
                // 1000 / 250 = 4 tiles at x offsets 0, 250, 500 and 750, and the rest of the strip
                // is left untiled.
                int iterations = (int) (getWidth() / (bgWidth + patternOffset));
                for (int i = startIndex; i < iterations; i++) {
                    Color patternColor = offerColor.pattern;
                    // The tint uses the current offerColor on every frame with parentAlpha, so a
                    // color refresh and any fade both apply without rebuilding the header.
                    batch.setColor(patternColor.r, patternColor.g, patternColor.b, parentAlpha);

                    batch.draw(pattern, x + i * (bgWidth + patternOffset), y, bgWidth, bgHeight);
                }

                // Resets the batch color so later draws in the same batch are not tinted with the
                // pattern color.
                batch.setColor(Color.WHITE);
            }
        };

        headerTable.add(rewardIconsTable).expandX().right().padRight(12f);

        return headerTable;
    }

    private Table constructInfoTable() {
        Table infoTable = new Table();

        lvlIncreaseRow = new IncreaseRow();
        // Both labels receive a level format key; initIncreaseStats later fills each one through
        // format with a one-based level.
        lvlIncreaseRow.from.setText(I18NKeys.MISSIONS_LV_N.getKey());
        lvlIncreaseRow.to.setText(I18NKeys.MISSIONS_LV_N.getKey());

        mulIncreaseRow = new IncreaseRow();

        Table upgradesTable = new Table();
        upgradesTable.defaults().size(500f, 62f).spaceTop(60f);
        upgradesTable.add(lvlIncreaseRow);
        upgradesTable.row();
        upgradesTable.add(mulIncreaseRow);

        getButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_32, MiscUtils.keyToUpperCase(I18NKeys.GET.getKey()));
        getButton.setTextColorAsBackground();
        getButton.getLabelCell().pad(0f);

        infoTable.add(upgradesTable);
        infoTable.add(getButton).size(265, 160).spaceLeft(60f);

        return infoTable;
    }

    public void setData(OfferData offerData, Manager<?> currentManager, boolean mainOffer) {
        // Widgets go back to the pool and the table is emptied before anything else, so no freed
        // widget stays on screen; both maps are cleared before the loop starts counting again.
        rewardPool.freeAll(widgets);
        widgets.clear();
        rewardIconsTable.clearChildren();

        setValueWidget(offerData);
        setButtonListener(offerData, currentManager);

        rewardWidgetMap.clear();
        rewardCountMap.clear();

        RewardPayload reward = offerData.getReward();
        ManagerData data = currentManager.getData();

        for (ARewardPayload rewardPayload : reward.getRewards()) {


            // In a main offer only the manager card whose data equals the current manager's drives
            // the main view; other cards are still counted by processReward.
            if(mainOffer) {
                if (rewardPayload instanceof ManagerCardPayload) {
                    ManagerCardPayload payload = (ManagerCardPayload) rewardPayload;
                    Manager<?> manager = ASMRushController.get().getManagerSystem().getManager(payload.getName());
                    if (manager.getData().equals(data)) {

                        rewardAmountLabel.setText("x" + rewardPayload.getCount());

                        initManagerView(payload);
                    }
                }
            }

            if(!mainOffer) {
                if (rewardPayload instanceof UpgradeCurrencyPayload) {
                    UpgradeCurrencyPayload payload = (UpgradeCurrencyPayload) rewardPayload;

                    // initCurrencyView overwrites this text with the payload's real count.
                    rewardAmountLabel.setText("x" + rewardPayload.getCount());

                    initCurrencyView(payload);
                }
            }

            //general reward processing
            processReward(rewardPayload);
        }

        if(!mainOffer) {
            // Non-main offers compare the current level with the next one; for example, a stored
            // level of 4 shows Lv 5 to Lv 6.
            initIncreaseStats(currentManager, currentManager.getLevel() + 1);
        }
    }

    private void setValueWidget(OfferData offerData) {
        int offerValue = offerData.getOfferValue();
        // A value of exactly 100 hides the badge; any other value is shown. The orange color type
        // is set in both cases.
        if (offerValue == 100) {
            valueWidget.setVisible(false);
        }
        else {
            valueWidget.setVisible(true);
            valueWidget.setValue(offerValue);
        }

        valueWidget.setColorType(ShopOfferValueWidget.OfferColorType.ORANGE);
    }

    private void setButtonListener(OfferData offerData, Manager<?> manager) {
        getButton.setOnClick(() -> {
            GameUI.get().closeEverything();

            ASMOfferPage page = PageManager.get(ASMOfferPage.class);

            // The hide callback is registered before the page is shown, so closing the offer page
            // reopens the info dialog for the same manager that the card was built for.
            page.setOnHide(() -> {
                DialogManager.get(ASMManagerInfoDialog.class).show(manager);
            });

            page.setOfferData(offerData, offerData.getTrackIndex());

            PageManager.show(ASMOfferPage.class);
        });
    }

    private void processReward(ARewardPayload rewardPayload) {
        final int maxCount;
        // Manager cards add their max count, while other payloads add their plain count. Example:
        // two payloads of the same class with counts 50 and 30 give a widget created with 50 and
        // then set to 80.
        if (rewardPayload instanceof ManagerCardPayload) {
            maxCount = ((ManagerCardPayload) rewardPayload).getMaxCount();
        } else {
            maxCount = rewardPayload.getCount();
        }

        Class<? extends ARewardPayload> cls = rewardPayload.getClass();
        // getAndIncrement adds maxCount to the class's running total, starting from 0; the
        // returned old value is not needed.
        rewardCountMap.getAndIncrement(cls, 0, maxCount);

        if (!rewardWidgetMap.containsKey(cls)) {
            int current = rewardCountMap.get(cls, 0);
            RewardWidget rewardWidget = rewardPool.obtain();

            rewardWidget.setBackground(Squircle.SQUIRCLE_40.getDrawable(offerColor.border));
            rewardWidget.setData(rewardPayload, current);

            rewardWidgetMap.put(cls, rewardWidget);
            rewardIconsTable.add(rewardWidget);
        } else if (rewardPayload instanceof UndecidedItemPayload) {
            rewardWidgetMap.get(cls).setData(rewardPayload, rewardCountMap.get(cls, 0));
        } else {
            rewardWidgetMap.get(cls).setCount(rewardCountMap.get(cls, 0));
        }
    }

    private void initManagerView(ManagerCardPayload payload) {
        initIncreaseStats(payload);

        String managerName = payload.getName();
        // The prefab path is read from the save state's copy of the manager, by the payload's
        // name.
        String prefabPath = ASMRushController.get().getSaveState().getState().getManager(managerName).getData().getPrefabPath();

        spineActor.setFromAssetRepository(prefabPath, ASMRushController.get().getModel().getMapName());
        spineActor.getSkeletonData();

        spineActor.setSpineScale(200f, 150f, 0);

        rewardViewTable.clearChildren();
        rewardViewTable.add(spineActor).grow();

        AnimationState state = spineActor.getState();
        // Tracks are cleared before looping "idle" on track 0, so an animation from a previously
        // shown manager does not carry over.
        state.clearTracks();
        state.setAnimation(0, "idle", true);

        // The content of rewardViewTable changed size, so the whole chain is invalidated to force
        // a relayout.
        mainRewardTable.invalidateHierarchy();
    }

    private void initIncreaseStats(ManagerCardPayload payload) {
        payload.getName();

        ObjectMap<String, ManagerData> managerLookup = ASMRushController.get().getBalance().getManagerLookup();
        String payloadManagerName = payload.getName();
        ManagerData data = managerLookup.get(payloadManagerName);
        Manager manager = ASMRushController.get().getManagerSystem().getManager(payloadManagerName);
        int currentLevel = manager.getLevel();
        int currentCards = manager.getCards();
        // Predicts the level after the cards are added. Example: a payload of 10 cards for a
        // manager holding 5 passes 15 cards, along with the current level and the balance data, to
        // getPossibleLevelAfterUpgrades.
        int possibleNewCards = payload.getCount() + currentCards;

        int possibleLevelAfterUpgrades = ASMRushController.get().getManagerSystem().getPossibleLevelAfterUpgrades(data, currentLevel, possibleNewCards);
        initIncreaseStats(manager, possibleLevelAfterUpgrades);
    }

    private void initIncreaseStats(Manager<?> manager, int newLevel) {
        ManagerData data = manager.getData();
        int currentLevel = manager.getLevel();

        CharSequence managerStatCurrent = data.getValueTextWithX(currentLevel);
        mulIncreaseRow.from.setText(managerStatCurrent);
        CharSequence managerStatNew = data.getValueTextWithX(newLevel);
        mulIncreaseRow.to.setText(managerStatNew);

        // Displayed levels are one more than the stored level, for both the current and the new
        // level.
        lvlIncreaseRow.from.format(currentLevel + 1);
        lvlIncreaseRow.to.format(newLevel + 1);

        mulIncreaseRow.valueIcon.setManager(manager);
    }

    private void initCurrencyView(UpgradeCurrencyPayload payload) {
        rewardAmountLabel.setText("x" + payload.getRealCount());

        mainRewardIcon.setDrawable(payload.getIcon());

        rewardViewTable.clearChildren();
        rewardViewTable.add(mainRewardIcon).grow().pad(25f);

        mainRewardTable.invalidateHierarchy();
    }

    public void refreshColors() {
        String inlineOfferColorID = ASMRushController.get().getBalance().getInlineOfferColorID();
        try {
            // Locale.US keeps uppercasing independent of the device locale. A null or unknown id
            // throws, is caught, and leaves offerColor as it was, while the backgrounds below are
            // still reapplied.
            offerColor = OfferColor.valueOf(inlineOfferColorID.toUpperCase(Locale.US));
        } catch (Exception e) {
            System.err.println("Wrong color value");
        }

        setBackground(Squircle.SQUIRCLE_50.getDrawable(offerColor.border));
        header.setBackground(Resources.getDrawable("ui-white-squircle-40-top", offerColor.header));
        lowerContent.setBackground(Resources.getDrawable("ui-white-squircle-bottom-40", offerColor.inner));
    }

    /**
     * Header tile showing a reward type's icon and amount on a white inner squircle; instances are
     * reused through rewardPool.
     */
    private static class RewardWidget extends Table {

        private final Image icon;
        private final ILabel amount;

        RewardWidget() {
            pad(10f);

            amount = Labels.make(GameFont.BOLD_28, Color.valueOf("#48403d"));

            this.icon = new Image();
            this.icon.setScaling(Scaling.fit);
            Table innerTable = new Table();
            innerTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(ColorLibrary.WHITE.getColor()));
            innerTable.add(icon).size(77f);
            innerTable.add(amount).spaceLeft(6f);

            add(innerTable).grow();
        }

        public void setCount(int count) {
            amount.setText(count);
        }

        public void setData(ARewardPayload payload, int count) {

            if(payload instanceof UndecidedItemPayload) {
                // Only the first reward of the consume payload is read. Its scalable soft-currency
                // real count is multiplied by count, for example 1.5K times 3 shows 4.5K, and the
                // pooled BigNumber is freed once the text is set.
                ARewardPayload paymentPayload = ((UndecidedItemPayload) payload).getConsumePayload().getRewards().first();
                if(paymentPayload instanceof ScalableSCPayload) {
                    ScalableSCPayload scalablePayment = (ScalableSCPayload) paymentPayload;

                    BigNumber realCount = BigNumber.pool();
                    scalablePayment.getRealCount(realCount);

                    realCount.multiply(count);

                    amount.setText(realCount.getFriendlyString());

                    realCount.free();

                    icon.setDrawable(Currency.SC.getDrawable());
                }

            } else {
                amount.setText(count);
                icon.setDrawable(payload.getIcon());
            }
        }
    }

    /**
     * Row laid out as from, arrow, to; valueIcon overlays the left edge, and the -52 padding (half
     * its 104 size) centers it on that edge.
     */
    private static class IncreaseRow extends Table {

        private final ILabel from;
        private final ILabel to;

        private final ASMDescriptorIcon valueIcon;

        public IncreaseRow() {
            Image icon = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);

            from = Labels.make(GameFont.STROKED_22, Color.valueOf("#f4e7de"));
            from.setAlignment(Align.center);

            to = Labels.make(GameFont.STROKED_22, Color.valueOf("#96f094"));
            to.setAlignment(Align.center);

            setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#75706b")));

            padLeft(15f).padRight(15f).defaults().expandX();

            valueIcon = new ASMDescriptorIcon();

            Table valueIconTable = new Table();
            valueIconTable.setFillParent(true);
            valueIconTable.add(valueIcon).size(104f).expand().left().padLeft(-52f);

            add(from).padBottom(7f).width(220f);
            add(icon).size(60, 55);
            add(to).padBottom(7f).width(220f);

            addActor(valueIconTable);
        }
    }

    /**
     * Each constant lists its header, inner, border and pattern colors in that order, matching the
     * constructor arguments.
     */
    private enum OfferColor {

        GREEN(Color.valueOf("#529f5b"), Color.valueOf("#b2d6b5"), Color.valueOf("#33823c"), Color.valueOf("#45934e")),
        GOLDEN(Color.valueOf("#ffb847"), Color.valueOf("#ffdc97"), Color.valueOf("#d77f1f"), Color.valueOf("#e9a436")),
        BLUE(Color.valueOf("#1683d7"), Color.valueOf("#77bbf0"), Color.valueOf("#106eb3"), Color.valueOf("#0e74c1")),
        PURPLE(Color.valueOf("#ac75c6"), Color.valueOf("#d3b2e4"), Color.valueOf("#8854a2"), Color.valueOf("#a069bb"));

        final Color header, inner, border, pattern;

        OfferColor(Color header, Color inner, Color border, Color pattern) {
            this.header = header;
            this.inner = inner;
            this.border = border;
            this.pattern = pattern;
        }
    }
}
