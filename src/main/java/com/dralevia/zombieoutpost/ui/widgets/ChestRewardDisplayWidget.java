/*
 * Shows what a chest can give: a chest Spine animation on top, then a guaranteed-rewards segment
 * and a bonus-rewards segment below it. initChestData plays the chest's intro, empties both
 * segments and sorts each blueprint or undecided-item reward of the chest into one of them,
 * building one row widget per reward; rewards of other payload types get no row. The bonus segment
 * is hidden when nothing lands in it. ChestRewardSegmentWidget holds a titled container of rows,
 * WinChestRewardWidget draws a single exact item or coin pack, and the two rarity subclasses
 * restyle the shared rarity info widgets with chest-specific fonts, icons and sizes.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.RandomBlueprintPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.gear.BlueprintRarityInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.PeacefulGearRarityInfoWidget;

import java.util.Locale;

public class ChestRewardDisplayWidget extends com.dralevia.zombieoutpost.ui.widgets.BorderedTable {

    /**
     * Chest last passed to initChestData; null until the first call.
     */
    private ChestData chestData;
    private final SpineActor spineActor;
    private final ChestRewardSegmentWidget guaranteedRewardBlock;
    private final ChestRewardSegmentWidget bonusRewardBlock;

    public ChestRewardSegmentWidget getGuaranteedRewardBlock() {
        return this.guaranteedRewardBlock;
    }

    public ChestRewardSegmentWidget getBonusRewardBlock() {
        return this.bonusRewardBlock;
    }

    public ChestData getChestData() {
        return this.chestData;
    }

    public ChestRewardDisplayWidget () {
        // Rounded white panel with a light border; the pressed scale is set to 1, the same size as
        // at rest.
        super(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()), Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("c2b8b0")));

        setPressedScale(1f);
        spineActor = new SpineActor();
        // The actor draws through the UI's shared skeleton renderer.
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

        Table chestTable = new Table();
        // growY plus bottom keeps the chest standing on the floor of its 385-high row.
        chestTable.add(spineActor).growY().bottom();

        guaranteedRewardBlock = new ChestRewardSegmentWidget(I18NKeys.CHEST_REWARD_GUARANTEED);
        bonusRewardBlock = new ChestRewardSegmentWidget(I18NKeys.CHEST_REWARD_BONUS, true);

        // Each cell spans the full width and rows stack from the top: chest row 385 high,
        // guaranteed segment at least 370, bonus segment at least 280 with a 30 gap above it.
        this.top().defaults().growX();
        this.add(chestTable).height(385);
        this.row();
        this.add(guaranteedRewardBlock).minHeight(370);
        this.row();
        this.add(bonusRewardBlock).minHeight(280).spaceTop(30);
    }

    /**
     * Only scale and vertical offset can be changed; the horizontal offset stays 0.
     */
    public void setSpine(float scale, float y) {
        spineActor.setSpineScale(scale, 0, y);
    }

    /**
     * Only the reward rows are removed; segment titles live outside the containers and stay, so a
     * second initChestData does not append to the previous chest's rows.
     */
    private void clearAll() {
        guaranteedRewardBlock.getContainer().clearChildren();
        bonusRewardBlock.getContainer().clearChildren();
    }


    /**
     * Can be called again for another chest; the previous rows are dropped and the intro animation
     * restarts.
     */
    public void initChestData(ChestData chestData) {
        this.chestData = chestData;

        spineActor.setFromAssetRepository(chestData.getSpineName());
        // Plays the appear animation once, without looping.
        spineActor.playAnimation("chest-appears", false);

        clearAll();


        // Counts only rewards sent to the bonus segment; guaranteed rewards never raise it.
        int nonEmpty = 0;

        for (ARewardPayload reward : chestData.getRewards()) {
            if (reward instanceof RandomBlueprintPayload) {
                RandomBlueprintPayload randomBlueprintPayload = (RandomBlueprintPayload) reward;
                // A blueprint is guaranteed when its probability is exactly 100 or its minimum
                // count is positive; for example probability 40 with min count 1 goes to
                // guaranteed, while probability 40 with min count 0 goes to bonus.
                if(randomBlueprintPayload.getProbability() == 100 || randomBlueprintPayload.getMinCount() > 0) {
                    guaranteedRewardBlock.addReward(randomBlueprintPayload);
                } else {
                    bonusRewardBlock.addReward(randomBlueprintPayload);
                    nonEmpty++;
                }
            } else if (reward instanceof UndecidedItemPayload) {
                UndecidedItemPayload undecidedItemPayload = (UndecidedItemPayload) reward;
                // This probability is a fraction, so it is scaled by 100 first and only 1.0 counts
                // as certain; a positive fixed count also makes it guaranteed, while 0.25 with
                // fixed count 0 goes to bonus.
                if(undecidedItemPayload.getAdditionalItemsProbability() * 100 == 100 || undecidedItemPayload.getFixedItemCount() > 0) {
                    guaranteedRewardBlock.addReward(undecidedItemPayload);
                } else {
                    bonusRewardBlock.addReward(undecidedItemPayload);
                    nonEmpty++;
                }
            }
        }

        // Hides the bonus segment when it got no rows; the guaranteed segment stays visible even
        // when empty.
        bonusRewardBlock.setVisible(nonEmpty > 0);
    }


    /**
     * One titled block of the chest panel: a title row over a container that gets one row per
     * added reward.
     */
    public static class ChestRewardSegmentWidget extends Table {
        /**
         * Reward rows, each full width, 111 high and 30 apart.
         */
        private final Table container;
        /**
         * Exposed so callers can change the container's padding or expansion.
         */
        private final Cell<Table> containerCell;

        public Table getContainer() {
            return this.container;
        }

        public Cell<Table> getContainerCell() {
            return this.containerCell;
        }

        public ChestRewardSegmentWidget(I18NKeys i18NKeys) {
            this(i18NKeys, false);
        }

        /**
         * Shiny segments get a colored layer behind a shiny title in a 100-high row; plain ones
         * get a bold dark label in an 80-high row.
         */
        public ChestRewardSegmentWidget(I18NKeys i18NKeys, boolean shiny) {
            setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#bebab7")));
            Table topPanel = new Table();
            container = new Table();
            container.top().defaults().growX().height(111).space(30);

            if(shiny) {
                // Added with addActor, so the layer sits behind the title outside the table's cell
                // layout.
                topPanel.addActor(new LayerWidget(Resources.getDrawable("ui-white-pixel", Color.valueOf("#ac6d08")), 8));
                topPanel.add(ShinyTitleWidget.MAKE_FOR_CHEST_INFO(i18NKeys.getKey())).grow();
                this.add(topPanel).spaceBottom(30).growX().height(100);
            } else {
                topPanel.add(Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), i18NKeys.getKey()));
                this.add(topPanel).spaceBottom(10).growX().height(80);
            }

            this.row();

            // expand plus top pins the rows to the top when the segment's min height exceeds its
            // content.
            containerCell =  this.add(container).expand().fillX().top().padLeft(10).padRight(10).padBottom(20);
        }

        /**
         * Without an exact item filter the reward is shown as a rarity card; with one it is shown
         * as the single named item. Each call appends exactly one row.
         */
        public void addReward(UndecidedItemPayload rewardPayload) {
            if(rewardPayload.getExactItemFilter() == null) {
                PeacefulGearRarityInfoWidget peacefulGearRarityInfoWidget = new WinChestRewardPeacefulGearRarityInfoWidget();
                peacefulGearRarityInfoWidget.setData(rewardPayload);
                container.add(peacefulGearRarityInfoWidget);
            } else {
                WinChestRewardWidget winChestRewardWidget = new WinChestRewardWidget();
                winChestRewardWidget.setData(rewardPayload);
                container.add(winChestRewardWidget);
            }

            container.row();
        }

        public void addReward(RandomBlueprintPayload rewardPayload) {
            WinChestBlueprintRarityInfoWidget widget = new WinChestBlueprintRarityInfoWidget();
            // The override below picks the blueprint icon and the accent background from the
            // payload's rarity filter.
            widget.setRarity(rewardPayload.getRarityFilter());
            widget.setData(rewardPayload);
            container.add(widget);

            container.row();
        }
    }

    /**
     * Row for one exact item: a centered count column, a wrapping description, and an icon floated
     * over the left padding.
     */
    public static class WinChestRewardWidget extends Table {
        private final ILabel countLabel;
        private final Image icon;

        private final ILabel descriptionLabel;

        public WinChestRewardWidget() {
            countLabel = (Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor()));
            countLabel.setAlignment(Align.center);
            icon = new Image();
            icon.setScaling(Scaling.fit);

            descriptionLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#49403d"));
            descriptionLabel.setWrap(true);

            // The 135 left pad leaves room for the icon, which is added with addActor and
            // therefore placed by hand instead of by the table layout.
            this.padLeft(135);
            this.add(countLabel).width(135).padBottom(10).spaceLeft(55);
            this.add(descriptionLabel).growX().padBottom(5).spaceLeft(10);
            addActor(icon);
        }

        public void setCount(CharSequence count) {
            this.countLabel.setText(count);
        }

        public void setDescription(CharSequence text) {
            this.descriptionLabel.setText(text);
        }

        /**
         * The size is set explicitly because the icon is not sized by the layout.
         */
        public void setIcon(Drawable drawable, int w, int h) {
            this.icon.setDrawable(drawable);
            this.icon.setSize(w, h);
        }

        /**
         * Expects the exact item filter to name an entry in the game's item map; a missing entry
         * leaves itemData null.
         */
        public void setData(UndecidedItemPayload rewardPayload) {
            GameData gameData = GameData.get();
            PeacefulGearItemData itemData = gameData.getItemMap().get(rewardPayload.getExactItemFilter());

            // Coin packs are recognized by name prefix, and the first reward of their consume
            // payload must be a ScalableSCPayload for the cast to succeed.
            if(itemData.getName().startsWith("coin-pack-item")) {
                // Borrowed from the pool; its text is turned into a String before the number is
                // freed at the end of this branch.
                BigNumber coinCount = BigNumber.pool();
                ScalableSCPayload payload = (ScalableSCPayload) itemData.getConsumePayload().getRewards().first();
                payload.getRealCount(coinCount);
                setIcon(Resources.getDrawable("ui-shop-coin-pack"), 130, 147);
                setCount(coinCount.getFriendlyString(0, true, false).toString());
                setDescription(API.get(Localization.class).getTranslatedKey(I18NKeys.COINS.getKey()));
                coinCount.free();
            } else {
                // With any fixed count the chance stays 100; otherwise it is chance × 100 × extra
                // count, capped at 100, e.g. 0.3 × 100 × 2 = 60, while 0.6 × 100 × 2 = 120 becomes
                // 100.
                float probability = 100;
                if(rewardPayload.getFixedItemCount() < 1) {
                    probability = rewardPayload.getAdditionalItemsProbability() * 100 * rewardPayload.getAdditionalItemCount();
                    if(probability > 100) {
                        probability = 100;
                    }
                }

                CharSequence amount;

                // A fixed count is shown as a number; otherwise the row shows the percentage
                // computed above.
                if(rewardPayload.getFixedItemCount() > 0) {
                    if(rewardPayload.getExactItemFilter() == null) { // when gear is guaranteed, make clear that "1" item is not guaranteed, but items count is
                        amount = API.get(Localization.class).format(I18NKeys.OR_MORE_COUNT.getKey(), rewardPayload.getFixedItemCount());
                    } else {
                        amount = String.valueOf(rewardPayload.getFixedItemCount());
                    }
                } else {
                    amount = MiscUtils.simplifyFloat(probability) + "%";
                }

                // Nudges the icon 15 right inside the reserved left padding.
                this.icon.setX(15f);
                this.setCount(amount);
                this.setIcon(itemData.getDrawable(), 100, 110);
                this.setDescription(itemData.getTitle());
            }
        }

    }

    /**
     * Blueprint rarity card for chest rows, with smaller fonts, content padded 80 from the left
     * and a 140×145 icon offset slightly down and left.
     */
    public static class WinChestBlueprintRarityInfoWidget extends BlueprintRarityInfoWidget {
        public WinChestBlueprintRarityInfoWidget() {
            super(GameFont.STROKED_22, GameFont.BOLD_20);
            getContentCell().padLeft(80);
            getDropChanceLabelCell().width(110).spaceLeft(5);
            icon.setPosition(-10, -5);
            icon.setSize(140, 145);
        }

        @Override
        public void setRarity(PeacefulRarity rarity) {
            this.rarity = rarity;
            icon.setDrawable(Resources.getDrawable("ui-shop-blueprint-icon-" + rarity.name().toLowerCase(Locale.ENGLISH)));
            RarityStyle rarityStyle = rarity.getStyle();
            content.setBackground(Resources.getDrawable("ui-white-pixel", rarityStyle.getAccentColor()));
        }
    }

    /**
     * Gear rarity card for chest rows; same layout as the blueprint card but with a 120×125 icon
     * shifted only downward.
     */
    public static class WinChestRewardPeacefulGearRarityInfoWidget extends PeacefulGearRarityInfoWidget {
        public WinChestRewardPeacefulGearRarityInfoWidget() {
            super(GameFont.STROKED_22, GameFont.BOLD_20);
            getContentCell().padLeft(80);
            getDropChanceLabelCell().width(110).spaceLeft(5);
            icon.setY(-5);
            icon.setSize(120, 125);
        }

        @Override
        public void setRarity(PeacefulRarity rarity) {
            this.rarity = rarity;
            // Uses the gear item card drawable for the rarity, lowercased in English for the same
            // reason as above.
            icon.setDrawable(Resources.getDrawable("ui-shop-gear-item-card-" + rarity.name().toLowerCase(Locale.ENGLISH)));
            RarityStyle rarityStyle = rarity.getStyle();
            content.setBackground(Resources.getDrawable("ui-white-pixel", rarityStyle.getAccentColor()));
        }
    }

}
