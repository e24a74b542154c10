/*
 * A renovation station in ASM mode that works as a perk booster, tracking its level, held cards
 * and the cards and currency spent on renovation. setData must come first, since the name, id,
 * icon and costs all read the data's index. upgrade raises the level and re-simulates boosters,
 * and execute then applies profit and speed multipliers to the station's slot while the game is in
 * ASM navigation. writeObject and readJson save and restore the four counters under short keys.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.stations;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.AsmStationUpgradeEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMLteRenovationCardSource;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ASMStationData;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import lombok.Getter;
import lombok.Setter;

public class ASMStation<T extends ASMStationData> extends PerkBooster {

    @Getter
    T data;
    @Getter
    @Setter
    protected int level = 0;
    @Getter
    @Setter
    protected int cards;

    @Getter
    @Setter
    private int ucSpentForRenovation = 0;

    @Getter
    @Setter
    private int cardsSpentForRenovation = 0;

    private String stationName;
    private String slotName;


    /**
     * Left empty because station settings come from the data object passed to setData, not from
     * perk XML.
     */
    @Override
    public void loadFromPerkXml(XmlReader.Element xmlData) {

    }

    public void setData(T data) {
        this.data = data;
        // The id is the hash of the generated name, so index 2 gives id
        // "asm-station-2".hashCode().
        setId(getStationName().hashCode());
        setName(getStationName());
    }

    /**
     * The name is built once and cached, so calls after the first return the stored string.
     */
    public String getStationName() {
        if(stationName == null) {
            stationName = "asm-station-" + data.getIndex();
        }
        return stationName;
    }

    /**
     * The slot name is looked up in the current level data on first use and then cached.
     */
    private String getSlotName() {
        if(slotName == null) {
            slotName = GameData.get().getCurrentLevelData().getSlotNameByIndex(data.getIndex());
        }
        return slotName;
    }

    public CharSequence getTypeName() {
        // Shown numbers are one-based: index 0 displays as station 1.
        return API.get(Localization.class).format(I18NKeys.STATION_N.getKey(), data.getIndex()+1);
    }



    /**
     * Cards are added through the renovate system rather than this field directly, and then a
     * card-source analytics event is fired.
     */
    public void addCards(String iapCurrency, String usdAmount, int cardsAmount) {
        ASMRushController.get().getRenovateSystem().addCards(this, cardsAmount);
        ASMLteRenovationCardSource.fire(stationName, iapCurrency, usdAmount, cardsAmount);
    }

    public void addUCSpentForRenovation(int addedAmount) {
        this.ucSpentForRenovation += addedAmount;
    }

    /**
     * The renovate system does the deduction, while this counter keeps a running total of cards
     * spent.
     */
    public void spendCards(int spendAmount) {
        ASMRushController.get().getRenovateSystem().spendCards(this, spendAmount);
        this.cardsSpentForRenovation += spendAmount;
    }

    public void upgrade() {
        this.level++;

        // Re-simulating right after the level change lets the new level's multipliers take effect
        // at once.
        API.get(BoosterManager.class).reSimulate();
        AsmStationUpgradeEvent.fireLevelUp(data.getIndex());

    }

    // check
    public boolean canAffordCards() {
        return this.cards >= getRequiredCardsForLevelUp();
    }

    public boolean canAffordUc() {
        return ASMRushController.get().getSaveState().getState().canAffordCurrency(getRequiredCurrencyForLevelUp());
    }

    public boolean canAffordUpgrade() {
        return canAffordCards() && canAffordUc();
    }

    // required
    public int getRequiredCardsForLevelUp() {
        return ASMRushController.get().getRenovateSystem().getRequiredCardsForUpgrade(data, level);
    }

    public int getRequiredCurrencyForLevelUp() {
        // The cost is indexed by the current level, so level must stay below the array's length or
        // the lookup throws.
        return data.getCurrToLevel()[level];
    }

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner boosterOwner) {
        // A level-0 station adds no boost, and none is added outside ASM navigation.
        if(level == 0) return;

        boolean inAsm = API.get(Navigation.class).getState() == Navigation.NavigationState.ASM;
        if(!inAsm) return;

        // This slot name comes from the rush controller's level data, not from the cached GameData
        // lookup.
        final String slotName = ASMRushController.get().getLevelData().getSlotNameByIndex(data.getIndex());

        // The BigNumber is borrowed from a pool and returned once the boost is reported.
        BigNumber bnMul = BigNumber.pool();
        data.getProfitMulByLevel(level, bnMul);
        reporter.boostBN(GameParams.ITEM_PROFIT_MUL.get(slotName), bnMul);
        bnMul.free();

        float speedMul = data.getSpeedMulByLevel(level);

        reporter.boost(GameParams.SLOT_SPEED_MUL.get(slotName), speedMul);
    }

    /**
     * These keys must match the ones read in readJson.
     */
    public void writeObject(Json json) {
        json.writeValue("l", getLevel());
        json.writeValue("c", getCards());
        json.writeValue("cs", getCardsSpentForRenovation());
        json.writeValue("ucs", getUcSpentForRenovation());
    }

    public void readJson(JsonValue jsonValue) {
        // Any missing key reads as 0, so a save without station data loads as a fresh level-0
        // station.
        level = jsonValue.getInt("l", 0);
        cards = jsonValue.getInt("c", 0);

        cardsSpentForRenovation = jsonValue.getInt("cs", 0);
        ucSpentForRenovation = jsonValue.getInt("ucs", 0);
    }

    @Override
    public String getIconOverride() {
        // A pooled CharArray builds the path; index 0 yields "asm/ui-asm-renovation-slot-1".
        CharArray charArray = Pools.obtain(CharArray.class);
        charArray.setLength(0);
        charArray.append("asm/ui-asm-renovation-slot-").append((data.getIndex()+1));
        String iconPath = charArray.toString();
        Pools.free(charArray);

        return iconPath;
    }

    public Drawable getProducingIcon() {
        // Resolves the icon of the slot bound to this station in the current level.
        return Resources.getDrawable(GameData.get().getCurrentLevelData().getSlotByName(getSlotName()).getIcon()  );
    }
}
