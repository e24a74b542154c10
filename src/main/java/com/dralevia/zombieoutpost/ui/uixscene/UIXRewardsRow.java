/*
 * Lays out a row of reward widgets from a RewardPayload, built once from XML attributes and
 * rebuildable later through initFromPayload. initFromXML stores the layout options in fields, then
 * calls initFromPayload. That call frees the presenters and dots left from the previous build,
 * configures the widgets container, and adds one widget per reward up to maxCount. The widget id
 * picks the kind of widget: none gives leaderboard widgets, "RegularRewardWidget" gives claimable
 * widgets, and any other id makes presenters from the scene library. RewardWidgetPresenter fills
 * each library view with the count, icon, rarity-coloured background, stars and a click handler.
 */
package com.dralevia.zombieoutpost.ui.uixscene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.sceneuix.AUIXPresenter;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXImage;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.EquipOverridePayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PressableTable;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearRarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.asm.ASMLeaderboardRewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.asm.ClaimableRewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.asm.RegularRewardWidget;

public class UIXRewardsRow extends UIXTable {

    /**
     * Holds the library presenters made by the last build, so the next build can return them to
     * the scene library and the pool; claimable and leaderboard widgets are never added here.
     */
    private Array<RewardWidgetPresenter> presenters = new Array<>();

    private int maxCols;
    private boolean hasDots;
    private boolean clickable;
    private String widgetId;
    private int widgetSize;
    private int maxCount;
    private boolean reserveCells;
    private PressableTable dots;

    private final WidgetsContainer<Table> tableWidgetsContainer = new WidgetsContainer<>();

    public WidgetsContainer<Table> getTableWidgetsContainer() {
        return tableWidgetsContainer;
    }

    public PressableTable getDots() {
        return dots;
    }

    @Override
    public void initFromXML(UIXScene sceneRef, XmlReader.Element elementLevel) throws UIXException {
        // sceneRef is set first because initFromPayload uses it to make and free library items.
        this.sceneRef = sceneRef;
        RewardPayload payload = new RewardPayload(elementLevel);

        widgetId = elementLevel.getAttribute("widget", null);
        clickable = elementLevel.getBooleanAttribute("clickable", true);
        widgetSize = elementLevel.getIntAttribute("widgetSize", 160);
        maxCount = elementLevel.getIntAttribute("maxCount", Integer.MAX_VALUE);
        reserveCells = elementLevel.getBooleanAttribute("reserveCells", false);
        hasDots = elementLevel.getBooleanAttribute("dots", false);
        // Without a maxCols attribute, reserving cells caps each row at 10 columns; otherwise a
        // row has no column limit.
        maxCols = elementLevel.getIntAttribute("maxCols", reserveCells ? 10 : Integer.MAX_VALUE);

        // The option fields must be filled before this call, since initFromPayload reads them;
        // later calls from outside reuse the options read here.
        initFromPayload(payload);

        initSelfAttributes(sceneRef, elementLevel);
    }

    public void initFromPayload(RewardPayload payload) {
        clearChildren();

        if (widgetId != null) {
            for (RewardWidgetPresenter presenter : presenters) {
                sceneRef.freeLibraryItem(presenter.elem());
                Pools.free(presenter);
            }
            presenters.clear();
        }


        tableWidgetsContainer.clearChildren();
        // Defaults are set before any widget is added so that each new cell takes the widget size
        // and the 20-unit spacing.
        tableWidgetsContainer.defaults().size(widgetSize).space(20);
        tableWidgetsContainer.setWidgetPerRow(maxCols);
        tableWidgetsContainer.reserveCells(reserveCells);

        // The dots come from a pool. They are returned and nulled here and obtained again only if
        // this build needs them.
        if (dots != null) {
            Pools.free(dots);
            dots = null;
        }

        int rewardsAdded = 0;
        for (ARewardPayload reward : payload.getRewards()) {
            // With maxCount 3 and five rewards, three widgets are added and the loop stops at the
            // fourth; with the default Integer.MAX_VALUE it never stops early.
            if (rewardsAdded == maxCount) {
                break;
            }
            rewardsAdded++;
            if (widgetId != null) {
                if ("RegularRewardWidget".equals(widgetId)) {
                    ClaimableRewardWidget w = ClaimableRewardWidget.make(reward.getClass());
                    w.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#acacac")));
                    w.getRewardWidget().getCountLabelCell().expand().bottom().padBottom(5).padRight(-3);
                    w.getRewardWidget().setData(reward);
                    tableWidgetsContainer.add(w);
                    if (!clickable) {
                        w.setTouchable(Touchable.disabled);
                    }
                } else {
                    final RewardWidgetPresenter presenter = sceneRef.makeFromLibrary(widgetId, RewardWidgetPresenter.class, true);
                    // apply sets the view touchable and adds its own click listener, so the
                    // disabling below must come after it to take effect.
                    presenter.apply(reward);
                    presenters.add(presenter);
                    tableWidgetsContainer.add(presenter.view());
                    if (!clickable) {
                        presenter.view().setTouchable(Touchable.disabled);
                    }
                    // The listener added in apply is cleared and replaced by one that runs the
                    // same reward-click runnable for this reward.
                    if (clickable) {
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
                ASMLeaderboardRewardWidget widget = ASMLeaderboardRewardWidget.MAKE(reward);
                widget.setColors(Color.valueOf("#f1f3f5"));
                if (!clickable) {
                    widget.setTouchable(Touchable.disabled);
                }
                tableWidgetsContainer.add(widget);
            }
        }

        add(tableWidgetsContainer).grow();
        // Dots appear only when they are enabled and rewards were cut off: five rewards with
        // maxCount 3 add a 130-unit dots cell with 16 units of left padding.
        if (hasDots && payload.getRewards().size > maxCount) {
            dots = Pools.obtain(RegularRewardWidget.RewardWidgetDots.class);
            add(dots).size(130).padLeft(16);
        }
    }

    public static class RewardWidgetPresenter extends AUIXPresenter<UIXTable, ARewardPayload> {

        /**
         * Shared gray background used for any reward that has no rarity colour, including
         * undecided items missing from the item map.
         */
        public static Color regularBg = Color.valueOf("#acacac");

        @Override
        public void apply(ARewardPayload payload) {
            UIXLabel numLbl = findView("numLbl", UIXLabel.class);
            UIXImage icon = findView("icon", UIXImage.class);
            UIXTable background = findView("background", UIXTable.class);

            // The shared builder is cleared before use, so the label shows "x" and the count, for
            // example "x5", with no leftover text.
            MiscUtils.builder.setLength(0);
            MiscUtils.builder.append("x").append(payload.getCount());
            numLbl.setText(MiscUtils.builder);

            // All stars are hidden first, so only the equip-override branch can show one.
            findView("star1", Actor.class).setVisible(false);
            findView("star2", Actor.class).setVisible(false);
            findView("star3", Actor.class).setVisible(false);

            icon.setDrawable(payload.getIcon());

            // A chest's background colour is the pastel colour of its rarity, looked up by the
            // chest's name in the game data's chest map.
            if (payload instanceof ChestPayload) {
                String chestName = ((ChestPayload) payload).getName();
                ChestData chestData = API.get(GameData.class).getChestMap().get(chestName);
                Color color = ColorLibrary.getPastelRarityColor(chestData.getRarity());
                background.setBackground(API.get(Resources.class).obtainDrawable(Squircle.SQUIRCLE_35.getRegionName(), color));
            } else if (payload instanceof UndecidedItemPayload) {
                // The exact item filter is used as the key into the item map; if no item is found,
                // the regular gray background is used.
                String exactItemFilter = ((UndecidedItemPayload)payload).getExactItemFilter();
                PeacefulGearItemData item = (PeacefulGearItemData) API.get(GameData.class).getItemMap().get(exactItemFilter);
                if(item != null) {
                    Color color = ColorLibrary.getPastelRarityColor(item.getRarity());
                    background.setBackground(API.get(Resources.class).obtainDrawable(Squircle.SQUIRCLE_35.getRegionName(), color));
                } else {
                    background.setBackground(API.get(Resources.class).obtainDrawable(Squircle.SQUIRCLE_35.getRegionName(), regularBg));
                }
            } else if (payload instanceof EquipOverridePayload) {
                EquipOverridePayload equipOverridePayload = (EquipOverridePayload) payload;
                // An equip override replaces the icon set above with the item's own icon and
                // always shows the count as "x1".
                icon.setDrawable(equipOverridePayload.getItem().getIcon());
                MilitaryGearRarityStyle rarityStyle = equipOverridePayload.getItem().getRarity().getMilitaryGearRarityStyle();
                background.setBackground(API.get(Resources.class).obtainDrawable(Squircle.SQUIRCLE_35.getRegionName(), rarityStyle.getBackgroundColor()));
                numLbl.setText("x1");

                // Exactly one star actor is shown when the rarity has 1, 2 or 3 stars; any other
                // star count shows none.
                if (equipOverridePayload.getItem().getRarity().getStars() == 1) {
                    findView("star1", Actor.class).setVisible(true);
                }
                if (equipOverridePayload.getItem().getRarity().getStars() == 2) {
                    findView("star2", Actor.class).setVisible(true);
                }
                if (equipOverridePayload.getItem().getRarity().getStars() == 3) {
                    findView("star3", Actor.class).setVisible(true);
                }
            } else {
                background.setBackground(API.get(Resources.class).obtainDrawable(Squircle.SQUIRCLE_35.getRegionName(), regularBg));
            }

            // Listeners are cleared before the click handler is added, so calling apply again on
            // the same view does not stack handlers.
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
