/*
 * Builds scene2d table rows that present a reward payload: a square reward icon on the left and
 * text specific to the payload type on the right. createWidget finds the row class registered for
 * the payload's runtime class and takes an instance from the libGDX Pools. It then tints the row's
 * left background, fills the icon through ARewardWidget and fills the text through setData. Each
 * RewardRow subclass builds its labels once, in constructTextContent, which the base constructor
 * calls. Later setData calls only change text, colors and child actors. The skin row also keeps a
 * static scratch array of pooled stat pairs that every SkinRewardRow shares.
 */
package com.dralevia.zombieoutpost.ui.dialogs.news;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.shop.AvatarPayload;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.FramePayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.TitlePayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.fight.StatBadge;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class RewardRowFactory {

    /**
     * The lookup matches the exact class only, so a subclass of a registered payload type is not
     * found and createWidget throws for it. Each row class must have a no-arg constructor, because
     * Pools creates instances by reflection when its pool is empty.
     */
    protected final static ObjectMap<Class<? extends ARewardPayload>, Class<? extends RewardRow<?>>> payloadToWidgetMap = new ObjectMap<>();

    static {
        payloadToWidgetMap.put(UndecidedItemPayload.class, PeacefulRewardRow.class);
        payloadToWidgetMap.put(CharacterPayload.class, CharacterRewardRow.class);
        payloadToWidgetMap.put(AvatarPayload.class, AvatarRewardRow.class);
        payloadToWidgetMap.put(MilitaryGearItemSkinPayload.class, SkinRewardRow.class);
        payloadToWidgetMap.put(TitlePayload.class, TitleRewardRow.class);
        payloadToWidgetMap.put(FramePayload.class, FrameRewardRow.class);
    }

    public static <T extends ARewardPayload> RewardRow<T> createWidget(Class<T> payloadClass, Color backgroundComponentColor) {
        Class<? extends RewardRow<?>> rowClass = payloadToWidgetMap.get(payloadClass);
        if (rowClass != null) {
            // The unchecked cast holds only because each registered row class is parameterised by
            // the payload class it is paired with. A row taken from the pool may still show an
            // earlier payload until the caller fills it again.
            RewardRow<T> rewardRow = (RewardRow<T>) Pools.obtain(rowClass);
            rewardRow.setBackgroundComponentColor(backgroundComponentColor);
            return rewardRow;
        }

        // This is reached for any payload class that is not a key in the map, including a subclass
        // of one that is.
        throw new IllegalArgumentException("No widget for payload type: " + payloadClass.getSimpleName());
    }

    public static <T extends ARewardPayload> RewardRow<T> createWidget(T payload) {
        // The default tint for the left background, used when the caller gives no color.
        return createWidget(payload, Color.valueOf("#2396e0"));
    }

    public static <T extends ARewardPayload> RewardRow<T> createWidget(T payload, Color backgroundComponentColor) {
        // The runtime class, not the static type T, chooses the row, so a null payload fails here
        // with a NullPointerException.
        Class<T> payloadType = (Class<T>) payload.getClass();
        RewardRow<T> rewardRow = createWidget(payloadType, backgroundComponentColor);
        // The icon block and the text are filled independently, and both replace whatever a
        // recycled row showed before.
        rewardRow.constructRewardBlock(payload);
        rewardRow.setData(payload);
        return rewardRow;
    }

    public static abstract class RewardRow<T extends ARewardPayload> extends PressableTable {

        private Table rewardWrapper;
        protected Container<Table> rewardBlock;

        public RewardRow() {
            setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()));
            setPressedScale(1f);

            rewardWrapper = new Table();

            rewardBlock = new Container<>();
            rewardBlock.fill();


            //construct text content
            Table infoTable = new Table();
            infoTable.top();
            infoTable.defaults().growX();
            // This runs inside the base constructor, before the subclass's field initializers. A
            // subclass must therefore not give initializers to fields that constructTextContent
            // assigns, or those initializers would overwrite the labels it just built.
            constructTextContent(infoTable);

            Table contentTable = new Table();
            contentTable.pad(22, 47, 24, 20);
            // The content table is added as a plain actor that fills the parent, not as a cell. It
            // overlays the whole row, while rewardWrapper sits behind it in the only cell as a
            // 400-wide tinted strip on the left.
            contentTable.setFillParent(true);
            // The reward icon gets a fixed 200 by 200 cell. With the 47 left padding it falls
            // inside the 400-wide strip.
            contentTable.add(rewardBlock).size(200f);
            contentTable.add(infoTable).grow().spaceLeft(50f);

            add(rewardWrapper).width(400f).growY().expand().left();
            addActor(contentTable);
        }

        public final void constructRewardBlock(T payload) {
            // A fresh widget is obtained for every call, and setActor replaces the one shown
            // before. Special drawing is turned off for the row.
            ARewardWidget rewardWidget = ARewardWidget.obtain(payload);
            rewardWidget.setDrawSpecial(false);
            rewardBlock.setActor(rewardWidget);
        }

        public void setBackgroundComponentColor(Color color) {
            // Only the left strip is tinted. The white squircle background set in the constructor
            // stays as it is.
            rewardWrapper.setBackground(Resources.getDrawable("ui-inbox-reward-item-bg", color));
        }


        public abstract void constructTextContent(Table textContainer);

        public abstract void setData(T payload);
    }

    public static class PeacefulRewardRow extends RewardRow<UndecidedItemPayload> {

        private ILabel nameLabel;
        private ILabel rarityLabel;
        private ILabel xProfitIncreaseLabel;

        @Override
        public void constructTextContent(Table textContainer) {
            nameLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"));
            rarityLabel = Labels.make(GameFont.STROKED_24);


            Table profitIncreaseBadge = constructProfitIncreaseBadge();

            textContainer.add(nameLabel);
            textContainer.row();
            textContainer.add(rarityLabel);
            textContainer.row();
            // fill(false) and left() stop the badge from stretching across the width that growX in
            // the info table's defaults would give it.
            textContainer.add(profitIncreaseBadge).fill(false).left().spaceTop(5f);
        }

        private Table constructProfitIncreaseBadge() {
            Table badge = new Table();
            badge.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#cdc2ba8e")));
            badge.pad(7);
            badge.defaults().space(6);

            Image increaseImage = new Image(Resources.getDrawable("ui-revenue-increase-icon"), Scaling.fit);
            badge.add(increaseImage).size(90f);
            // This label's text is fixed. Only xProfitIncreaseLabel changes per payload.
            badge.add(Labels.make(GameFont.BOLD_24, Color.valueOf("#534a48"), I18NKeys.PROFIT_INCREASE.getKey()));
            xProfitIncreaseLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#96f094"));
            badge.add(xProfitIncreaseLabel);

            return badge;
        }

        @Override
        public void setData(UndecidedItemPayload payload) {
            String itemFilter = payload.getExactItemFilter();
            // The item is looked up by its exact filter string, and every line below needs it to
            // be present.
            PeacefulGearItemData peacefulGearItemData = GameData.get().getPeacefulGearGameData().getItemMap().get(itemFilter);

            // setup name
            nameLabel.setText(peacefulGearItemData.getTitle());

            // setup rarity
            PeacefulRarity rarity = peacefulGearItemData.getRarity();
            rarityLabel.setText(rarity.getStyle().getTitle());
            // The rarity both names the label and picks its pastel color, so two items of the same
            // rarity look the same here.
            rarityLabel.setColor(ColorLibrary.getPastelRarityColor(rarity));

            //setup increase percent
            int rarityProfitBonus = API.get(GameData.class).getPcb().getItemProfitPercent(rarity, 0);
            // MiscUtils turns the integer into percent text for the badge.
            xProfitIncreaseLabel.setText(MiscUtils.getPercentBuilder(rarityProfitBonus).toString());
        }
    }

    public static class CharacterRewardRow extends RewardRow<CharacterPayload> {

        private ILabel nameLabel;

        @Override
        public void constructTextContent(Table textContainer) {
            nameLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#f4e7de"));
            // Only the name changes per payload. The type caption is fixed when the row is built,
            // and the same holds for the avatar, frame and title rows.
            ILabel typeLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#e5ad4b"), I18NKeys.CHARACTER.getKey());

            textContainer.add(nameLabel);
            textContainer.row();
            textContainer.add(typeLabel);
        }

        @Override
        public void setData(CharacterPayload payload) {
            nameLabel.setText(payload.getTitle());
        }
    }

    public static class AvatarRewardRow extends RewardRow<AvatarPayload> {

        private ILabel nameLabel;

        @Override
        public void constructTextContent(Table textContainer) {
            nameLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"));
            ILabel typeLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#e5ad4b"), I18NKeys.AVATAR.getKey());

            textContainer.add(nameLabel);
            textContainer.row();
            textContainer.add(typeLabel);
        }

        @Override
        public void setData(AvatarPayload payload) {
            nameLabel.setText(payload.getTitle());
        }
    }

    public static class FrameRewardRow extends RewardRow<FramePayload> {

        private ILabel nameLabel;

        @Override
        public void constructTextContent(Table textContainer) {
            nameLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"));
            ILabel typeLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#e5ad4b"), I18NKeys.FRAME.getKey());

            textContainer.add(nameLabel);
            textContainer.row();
            textContainer.add(typeLabel);
        }

        @Override
        public void setData(FramePayload payload) {
            nameLabel.setText(payload.getTitle());
        }
    }

    public static class TitleRewardRow extends RewardRow<TitlePayload> {

        private ILabel nameLabel;

        @Override
        public void constructTextContent(Table textContainer) {
            nameLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"));
            ILabel typeLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#e5ad4b"), I18NKeys.TITLE.getKey());

            textContainer.add(nameLabel);
            textContainer.row();
            textContainer.add(typeLabel);
        }

        @Override
        public void setData(TitlePayload payload) {
            nameLabel.setText(payload.getTitle());
        }
    }

    public static class SkinRewardRow extends RewardRow<MilitaryGearItemSkinPayload> {

        /**
         * One array is shared by every SkinRewardRow. What fillSortedMiscStats returns stays valid
         * only until the next call from any instance.
         */
        private final static Array<MissionsManager.StatValuePair> pairArray = new Array<>();

        // texts
        private ILabel nameLabel;
        private ILabel partOfTheSetLabel;
        private Container<Actor> partOfTheSetLabelContainer;
        private Table statsContainer;

        /**
         * The two badges are built once and reused, so a skin shows at most two stats.
         */
        private Array<StatBadge> statBadges = new Array<>();

        /**
         * This runs after the base constructor has already called constructTextContent, so
         * statsContainer exists but has no badges yet.
         */
        public SkinRewardRow() {
            statBadges.add(new StatBadge(Color.valueOf("#43a6f2"), Color.valueOf("#2e8bd3")));
            statBadges.add(new StatBadge(Color.valueOf("#b792c9"), Color.valueOf("#836194")));
        }

        @Override
        public void constructTextContent(Table textContainer) {
            nameLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"));
            partOfTheSetLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f1db99"));
            statsContainer = new Table();
            statsContainer.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#cdc2ba8e")));
            statsContainer.pad(15, 20, 15, 20);
            statsContainer.defaults().space(6);
            partOfTheSetLabelContainer = new Container<>();
            partOfTheSetLabelContainer.fill();


            textContainer.add(nameLabel);
            textContainer.row();
            textContainer.add(partOfTheSetLabelContainer);
            textContainer.row();
            textContainer.add(statsContainer).fill(false).left().spaceTop(5f);
        }

        @Override
        public void setData(MilitaryGearItemSkinPayload payload) {
            nameLabel.setText(payload.getTitle());

            MilitaryGearSkinGroupData skinGroupData = GameData.get().getMilitaryGearSkinGroupBySkin(payload.getSkinName());
            // A skin outside any group shows no set line: the container holds no actor, so that
            // row takes no space.
            if (skinGroupData != null) {
                partOfTheSetLabelContainer.setActor(partOfTheSetLabel);
                partOfTheSetLabel.setText(skinGroupData.getTitle());
            } else {
                partOfTheSetLabelContainer.setActor(null);
            }

            // The stats come from the skin data, not from the group, so two skins in one set can
            // show different badges.
            updateStats(payload.getSkinData().getStatsMap());
        }

        private void updateStats(ObjectFloatMap<MStat> statsMap) {

            // clearChildren removes the badges from the previous payload so that reused badges are
            // not added twice. The badge objects themselves are kept.
            statsContainer.clearChildren();
            Array<MissionsManager.StatValuePair> pairArray = fillSortedMiscStats(statsMap);

            // With no positive stats the container stays in the layout with its background and
            // padding, but holds no badges.
            if (pairArray.isEmpty()) return;

            // With three positive stats, only the first two in sorted order get badges. With one,
            // only the first badge is filled and added.
            for (int i = 0; i < Math.min(statBadges.size, pairArray.size); i++) {
                StatBadge badge = statBadges.get(i);

                MissionsManager.StatValuePair statValuePair = pairArray.get(i);
                badge.setBonusData(statValuePair.getStat(), statValuePair.getValue());
                statsContainer.add(badge).height(60f);
            }
        }


        private static Array<MissionsManager.StatValuePair> fillSortedMiscStats(ObjectFloatMap<MStat> statsMap) {

            // The previous call's pairs go back to the pool before the array is cleared. If the
            // order were reversed, the references would be lost without being freed.
            for (MissionsManager.StatValuePair pair : pairArray) {
                Pools.free(pair);
            }
            pairArray.clear();


            for (ObjectFloatMap.Entry<MStat> entry : statsMap) {
                MStat stat = entry.key;
                float value = entry.value;
                // Zero and negative values are skipped, so they never take a badge slot.
                if (value <= 0.000f) continue;

                MissionsManager.StatValuePair pair = Pools.obtain(MissionsManager.StatValuePair.class);
                pair.setStat(stat);
                // The stored value is divided by 100 before it reaches the badge, so a stored 25
                // becomes 0.25.
                pair.setValue(value / 100f);
                pairArray.add(pair);
            }
            // The array is sorted in StatValuePair's natural order, and that order decides which
            // two stats receive the badges.
            pairArray.sort();

            return pairArray;
        }
    }
}
