/*
 * Plays the result of upgrading an exotic gear item: the selected tokens and gear items fly into
 * the item being upgraded, and then labels announce the upgrade, the item's name and its profit
 * increase. show fetches the shared screen instance, shows it and passes the data to setFromData.
 * setFromData returns the last run's containers to the widget pool and builds new ones from the
 * selections. It records the level the item will reach and hands the widgets to the inherited
 * startAnimation. When that animation calls onMainAnimationEnd, the screen raises the displayed
 * level and fades in its result widgets.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.actiondata.ExoticGearUpgradeData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.widgets.containers.TradeGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.AItemDataInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.TokenInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.TradeGearInventoryContainer;

public class ExoticGearUpgradeScreen extends GearCreationScreen<Table> {

    /**
     * Pooled containers for the current selections. They stay in use while the animation runs and
     * go back to WIDGET_POOL only at the start of the next setFromData.
     */
    private final Array<Table> componentArray = new Array<>();

    /**
     * One long-lived widget for the item being upgraded, reused on every show instead of being
     * pooled.
     */
    private final TradeGearContainer upgradingContainer = new TradeGearContainer();

    /**
     * Level displayed after the upgrade. It is written in setFromData and read in
     * onMainAnimationEnd, so setFromData must run before the animation ends.
     */
    private int nextLevel = 0;


    private final ILabel itemUpgradedLabel =
            Labels.make(GameFont.BOLD_40, ColorLibrary.WHITE.getColor(), I18NKeys.ITEM_UPGRADED.getKey());
    private final ILabel tapToCloseLabel =
            Labels.make(GameFont.BOLD_24, Color.valueOf("#bebab7"), I18NKeys.TAP_TO_CLOSE.getKey());
    private final ILabel itemNameLabel =
            Labels.make(GameFont.STROKED_28, PeacefulRarity.EXOTIC.getStyle().getTextColor());
    private final ProfitIncreaseContainer profitIncreaseContainer = new ProfitIncreaseContainer();

    /**
     * Each call restarts the whole sequence on the same screen instance, replacing whatever the
     * previous call set up.
     */
    public static void show (ExoticGearUpgradeData data) {
        ExoticGearUpgradeScreen screen = CustomScreenManager.get(ExoticGearUpgradeScreen.class);
        screen.show();
        screen.setFromData(data);
    }

    private void setFromData(ExoticGearUpgradeData data) {
        // Frees before clearing, because clearing first would lose the only references to the
        // pooled containers.
        for (Table container: componentArray) {
            Pooling.WIDGET_POOL.free(container);
        }

        componentArray.clear();

        // Each entry maps an item to a count, and one container shows that count: an entry with
        // amount 3 gives a single container labelled 3, not three containers.
        for (ObjectIntMap.Entry<ItemSaveData> entry: data.getSelections()) {
            ItemSaveData itemSaveData = entry.key;
            int amount = entry.value;

            AItemDataInventoryContainer container;

            // Tokens and gear get different container types but the same setData and setAmount
            // calls.
            if (itemSaveData.isToken()) {
                TokenInventoryContainer tokenInventoryContainer = Pooling.WIDGET_POOL.obtain(TokenInventoryContainer.class);
                container = tokenInventoryContainer;
                tokenInventoryContainer.setData(itemSaveData);
                tokenInventoryContainer.setAmount(amount);
            } else { // gear item
                TradeGearInventoryContainer inventoryContainer = Pooling.WIDGET_POOL.obtain(TradeGearInventoryContainer.class);
                container = inventoryContainer;
                inventoryContainer.setData(itemSaveData);
                inventoryContainer.setAmount(amount);
            }

            componentArray.add(container);
        }

        ItemSaveData upgradingSaveData = data.getUpgradingItem();

        upgradingContainer.setData(upgradingSaveData);
        itemNameLabel.setText(upgradingSaveData.getPeacefulGearItemData().getTitle());

        // Example: a saved level of 4 gives nextLevel 5. upgradingContainer keeps showing the
        // saved level until onMainAnimationEnd applies this value.
        nextLevel = (int) upgradingSaveData.getLevel() + 1;

        startAnimation(upgradingContainer, componentArray);
    }

    @Override
    protected void onMainAnimationEnd() {
        super.onMainAnimationEnd();

        // The same steps are used for each result widget. Pending actions from an earlier run are
        // cleared and alpha is set to 0 so the fade starts from invisible. The widget is re-added
        // because startAnimation cleared content's children, then centred using its preferred
        // width.
        itemUpgradedLabel.clearActions();
        itemUpgradedLabel.getColor().a = 0f;
        content.addActor(itemUpgradedLabel);
        // baseItemTable is 325 tall, so an offset of 370 above its bottom edge puts this label
        // just above the item.
        itemUpgradedLabel.setPosition(getWidth() * 0.5f - itemUpgradedLabel.getPrefWidth() * 0.5f, baseItemTable.getY() + 370f);
        itemUpgradedLabel.addAction(CustomActions.fadeIn(0.3f));

        // The new level only appears once the merge animation has finished.
        upgradingContainer.setLevel(nextLevel);

        itemNameLabel.clearActions();
        itemNameLabel.getColor().a = 0f;
        content.addActor(itemNameLabel);
        itemNameLabel.setPosition(getWidth() * 0.5f - itemNameLabel.getPrefWidth() * 0.5f, baseItemTable.getY() - 60f);
        itemNameLabel.addAction(CustomActions.fadeIn(0.3f));


        profitIncreaseContainer.clearActions();
        profitIncreaseContainer.getColor().a = 0f;
        PeacefulGearBalance pcb = GameData.get().getPcb();
        // Compares the old and new level: with nextLevel 5, this reads the percent for level 4 and
        // the next line reads it for level 5.
        int itemProfitPercent = pcb.getItemProfitPercent(PeacefulRarity.EXOTIC, (nextLevel -1));
        int nextItemProfitPercent = pcb.getItemProfitPercent(PeacefulRarity.EXOTIC, nextLevel);
        profitIncreaseContainer.set(itemProfitPercent, nextItemProfitPercent);
        content.addActor(profitIncreaseContainer);
        // Without an alignment argument, this places the container's lower-left corner at the
        // horizontal centre, 210 below baseItemTable.
        profitIncreaseContainer.setPosition(getWidth() * 0.5f, baseItemTable.getY() - 210f);
        profitIncreaseContainer.addAction(CustomActions.fadeIn(0.3f));



        tapToCloseLabel.clearActions();
        tapToCloseLabel.getColor().a = 0f;
        content.addActor(tapToCloseLabel);
        // Fixed height above the screen's bottom edge, independent of baseItemTable.
        tapToCloseLabel.setPosition(getWidth() * 0.5f - tapToCloseLabel.getPrefWidth() * 0.5f, 250f);

        // Pulses forever with a 1.6 s cycle. The loop ends only when clearActions runs on the next
        // show.
        tapToCloseLabel.addAction(Actions.forever(
                Actions.sequence(
                        CustomActions.fadeIn(0.8f),
                        CustomActions.fadeOut(0.8f)
                )
        ));
    }

    /**
     * Header row above a second row holding the old percent, an up arrow and the new percent in
     * green.
     */
    private static class ProfitIncreaseContainer extends Table {

        ILabel beforeLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        ILabel afterLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("95ef94"));

        ProfitIncreaseContainer() {
            ILabel headerLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.PROFIT_INCREASE.getKey());

            Image arrow = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);

            Table table = new Table();

            table.add(beforeLabel).spaceLeft(10f);
            table.add(arrow).size(58f).spaceLeft(5f).padTop(15f);
            table.add(afterLabel).spaceLeft(5f);

            add(headerLabel);
            row();
            add(table).grow();
        }

        /**
         * Takes the profit percentages for the old and new level, each joined with a percent sign.
         * The text stays until the next call.
         */
        void set(int prev, int next) {
            beforeLabel.setText(MiscUtils.append(prev, "%"));
            afterLabel.setText(MiscUtils.append(next, "%"));
        }
    }




}
