/*
 * Lays out reward widgets, one per reward in a RewardPayload, inside a WidgetsContainer, and can
 * add a dots widget when some rewards are left out. initFromXML reads the layout options into
 * fields and then calls initFromPayload. initFromPayload can be called again later to rebuild the
 * row from another payload with the same options. Widgets come from the shared widget pool or from
 * scene library templates wrapped in RewardWidgetPresenter, which fills one template from a single
 * reward.
 */
package com.dralevia.zombieoutpost.ui.uix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.sceneuix.AUIXPresenter;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXParentElement;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXImage;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.RewardClaimedStateContainer;

public class UIXRewardsRow extends UIXTable implements UIXParentElement<UIXTable> {

    /**
     * Holds only library-based presenters, so that the next rebuild can return them to the scene
     * library and the pool. Pooled container widgets are not tracked here.
     */
    private Array<RewardWidgetPresenter> presenters = new Array<>();
    private final WidgetsContainer<Table> tableWidgetsContainer = new WidgetsContainer<>();
    private String widgetId;
    private boolean clickable;
    private int widgetSize, widgetSpace;
    private int maxCount;
    private boolean reserveCells;
    private boolean hasDots;
    private int maxCols;
    private PressableTable dots;


    public int getWidgetSize() {
        return widgetSize;
    }

    public int getWidgetSpace() {
        return widgetSpace;
    }


    public WidgetsContainer<Table> getTableWidgetsContainer() {
        return tableWidgetsContainer;
    }

    public PressableTable getDots() {
        return dots;
    }

    @Override
    public void initFromXML(UIXScene sceneRef, XmlReader.Element meta) throws UIXException {
        // sceneRef must be set before initFromPayload, which uses it to make and free library
        // items. Every layout field is also read first, because initFromPayload depends on all of
        // them.
        this.sceneRef = sceneRef;
        RewardPayload payload = new RewardPayload(meta);

        widgetId = meta.getAttribute("widget", null);
        clickable = meta.getBooleanAttribute("clickable", true);
        widgetSize = meta.getIntAttribute("widgetSize", 160);
        widgetSpace = meta.getIntAttribute("widgetSpace", 20);
        // maxCount defaults to no limit. maxCols defaults to 10 only when reserveCells is set, and
        // is otherwise unlimited.
        maxCount = meta.getIntAttribute("maxCount", Integer.MAX_VALUE);

        reserveCells = meta.getBooleanAttribute("reserveCells", false);
        hasDots = meta.getBooleanAttribute("dots", false);
        maxCols = meta.getIntAttribute("maxCols", reserveCells ? 10 : Integer.MAX_VALUE);

        initFromPayload(payload);

        initSelfAttributes(this, sceneRef, meta);
    }

    public void initFromPayload(RewardPayload payload) {
        // Removes the container and any dots from this table, because both are added again at the
        // end of the rebuild.
        clearChildren();
        // Presenters are only created when a widget id is set. Each one goes back to the scene
        // library and then to the widget pool, and the list is then emptied so that none is freed
        // twice.
        if (widgetId != null) {
            for (RewardWidgetPresenter presenter : presenters) {
                sceneRef.freeLibraryItem((UIXParentElement) presenter.elem());
                Pooling.WIDGET_POOL.free(presenter);
            }
            presenters.clear();
        }

        tableWidgetsContainer.freeChildren();
        tableWidgetsContainer.defaults().size(widgetSize).space(widgetSpace);
        tableWidgetsContainer.setWidgetPerRow(maxCols);
        tableWidgetsContainer.reserveCells(reserveCells);


        if (dots != null) {
            Pooling.WIDGET_POOL.free(dots);
            dots = null;
        }

        int i = 0;
        for (ARewardPayload rewardpayload : payload.getRewards()) {
            // i is compared before it is incremented, so at most maxCount rewards are shown. With
            // maxCount 3, rewards 0 to 2 are added and the loop stops on the fourth.
            if (i++ == maxCount) break;
            // A null id or RegularRewardWidget selects a pooled ClaimableRewardContainer in
            // progress state. The simple name RewardClaimedStateContainer selects that pooled
            // widget, and any other id is treated as a scene library template.
            if (widgetId != null && !"RegularRewardWidget".equals(widgetId)) {
                if (RewardClaimedStateContainer.class.getSimpleName().equals(widgetId)) {
                    final RewardClaimedStateContainer stateContainer = Pooling.WIDGET_POOL.obtain(RewardClaimedStateContainer.class);
                    stateContainer.setReward(rewardpayload);
                    tableWidgetsContainer.add(stateContainer);
                    if (!clickable) {
                        stateContainer.setTouchable(Touchable.disabled);
                    }
                } else {
                    // The presenter is recorded so the next rebuild can free it; its view, not the
                    // presenter itself, is what goes into the grid.
                    final RewardWidgetPresenter presenter = sceneRef.makeFromLibrary(widgetId, RewardWidgetPresenter.class, true);
                    presenter.apply(rewardpayload);
                    presenters.add(presenter);
                    tableWidgetsContainer.add(presenter.view());

                    if (clickable) {
                        final ARewardPayload reward = rewardpayload;
                        // apply has already attached a click listener. It is cleared here and
                        // replaced by one bound to this iteration's captured reward.
                        presenter.view().clearListeners();
                        presenter.view().addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                UIUtils.getOnRewardClickRunnable(presenter.view(), reward, false).run();
                            }
                        });
                    }
                }
            } else {
                ClaimableRewardContainer claimableRewardContainer = Pooling.WIDGET_POOL.obtain(ClaimableRewardContainer.class);
                claimableRewardContainer.setProgressState();
                claimableRewardContainer.setReward(rewardpayload);
                tableWidgetsContainer.add(claimableRewardContainer);
                if (!clickable) {
                    claimableRewardContainer.setTouchable(Touchable.disabled);
                }
            }
            
        }
        add(tableWidgetsContainer).grow();
        // Dots appear only when enabled and the payload holds more rewards than maxCount, e.g. 5
        // rewards with maxCount 3. With the default maxCount of Integer.MAX_VALUE they never show.
        if (hasDots && (payload.getRewards().size > maxCount)) {
            dots = Pooling.WIDGET_POOL.obtain(ARewardWidget.RewardWidgetDots.class);
            add(dots).size(130).padLeft(16);
        }
    }

    /**
     * Presenter for one reward, built from a library template that is expected to hold views named
     * numLbl, icon, background, star1, star2 and star3.
     */
    public static class RewardWidgetPresenter extends AUIXPresenter<UIXTable, ARewardPayload> {

        public static Color regularBg = Color.valueOf("#acacac");

        static {
            // Registers a factory when the class is first initialised, so the widget pool can
            // create presenters of this type.
            Pooling.WIDGET_POOL.addPool(RewardWidgetPresenter::new, RewardWidgetPresenter.class);
        }

        @Override
        public void apply(ARewardPayload payload) {
            UIXLabel numLbl = findView("numLbl", UIXLabel.class);
            UIXImage icon = findView("icon", UIXImage.class);
            UIXTable bg = findView("background", UIXTable.class);

            // MiscUtils.builder is a shared buffer, so it is reset before the count text is
            // composed; a count of 5 gives x5.
            MiscUtils.builder.setLength(0);
            MiscUtils.builder.append("x").append(payload.getCount());
            numLbl.setText(MiscUtils.builder);

            // The stars are hidden on every apply, which also hides any left visible when a
            // presenter is reused.
            findView("star1", Actor.class).setVisible(false);
            findView("star2", Actor.class).setVisible(false);
            findView("star3", Actor.class).setVisible(false);

            icon.setDrawable(payload.getIcon());

            if (payload instanceof ChestPayload) {
                String name = ((ChestPayload) payload).getName();

                GameData gameData = API.get(GameData.class);

                // Chest backgrounds take the pastel colour of the chest's rarity, looked up by
                // chest name in the game data.
                Color pastelRarityColor = ColorLibrary.getPastelRarityColor(gameData.getChestMap().get(name).getRarity());
                bg.setBackground(API.get(Resources.class).obtainDrawable(Squircle.SQUIRCLE_35.getRegionName(), pastelRarityColor));
            } else if (payload instanceof UndecidedItemPayload) {
                UndecidedItemPayload undecidedItemPayload = (UndecidedItemPayload) payload;
                String exactItemFilter = undecidedItemPayload.getExactItemFilter();

                GameData gameData = API.get(GameData.class);
                PeacefulGearItemData peacefulGearItemData = gameData.getItemMap().get(exactItemFilter);

                // When the exact item filter names no known item, regularBg is used instead of a
                // rarity colour.
                if (peacefulGearItemData == null) {
                    bg.setBackground(API.get(Resources.class).obtainDrawable(Squircle.SQUIRCLE_35.getRegionName(), regularBg));
                } else {
                    Color pastelRarityColor = ColorLibrary.getPastelRarityColor(peacefulGearItemData.getRarity());
                    bg.setBackground(API.get(Resources.class).obtainDrawable(Squircle.SQUIRCLE_35.getRegionName(), pastelRarityColor));
                }
            } else if (payload instanceof MilitaryGearPayload) {
                MilitaryGearPayload gearPayload = (MilitaryGearPayload) payload;

                icon.setDrawable(gearPayload.getItem().getIcon());

                RarityStyle style = gearPayload.getItem().getRarity().getStyle();

                bg.setBackground(API.get(Resources.class).obtainDrawable(Squircle.SQUIRCLE_35.getRegionName(), style.getAccentColor()));
                // Military gear always shows x1, replacing the payload count written above.
                numLbl.setText("x1");
            } else {
                bg.setBackground(API.get(Resources.class).obtainDrawable(Squircle.SQUIRCLE_35.getRegionName(), regularBg));
            }

            // Existing listeners are cleared first, so a reused view does not keep handlers bound
            // to an earlier reward.
            view().clearListeners();
            view().setTouchable(Touchable.enabled);
            view().addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    UIUtils.getOnRewardClickRunnable(view(), payload, false).run();
                }
            });
        }
    }
}
