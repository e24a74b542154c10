/*
 * Base of the manager types: it pairs a data object with per-player state (level and card count)
 * and saves and loads that state as JSON. It forwards card, upgrade, affordability and lock
 * questions to the ASM rush controller's manager system. As a PerkBooster it is applied through
 * the booster system, and subclasses supply the actual boost.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.managers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public abstract class Manager<T extends ManagerData> extends PerkBooster {
    /**
     * Nested manager data
     */
    T data;

    /**
     * -1 means no level yet; readJson also falls back to it.
     */
    protected int level = -1;
    protected int cards;

    /**
     * Set through injectLevelData; StationManager reads it to turn its data index into a slot
     * name.
     */
    protected LevelData levelDataRef;

    public T getData() {
        return data;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCards () {
        return cards;
    }

    public void setCards(int cards) {
        this.cards = cards;
    }

    /**
     * The id is the hash of the data's name, so two data entries with the same name get the same
     * id.
     */
    public void  setData (T data) {
        this.data = data;
        setId(data.getName().hashCode());
        setName(data.getName());
    }

    @Override
    public void loadFromPerkXml(XmlReader.Element el) {

    }

    /**
     * This and the methods below hold no rules of their own; the manager system decides cards,
     * costs, upgrades and locking.
     */
    public void addCards(int cards) {
        ASMRushController.get().getManagerSystem().addCards(this, cards);
    }
    public void upgrade() {
        ASMRushController.get().getManagerSystem().upgradeManager(this);
    }

    public void spendCards(int cards) {
        ASMRushController.get().getManagerSystem().spendCards(this, cards);
    }

    public boolean canAffordCards () {
        return ASMRushController.get().getManagerSystem().canAffordCardsForUpgrade(this);
    }

    public boolean canAffordUpgrade () {
        return ASMRushController.get().getManagerSystem().canAffordUpgrade(this);
    }



    public int getRequiredCardsForLevelUp() {
        return ASMRushController.get().getManagerSystem().getRequiredCardsForUpgrade(this);
    }

    public int getRequiredCurrencyForLevelUp() {
        return ASMRushController.get().getManagerSystem().getRequiredCurrencyForUpgrade(this);
    }

    public boolean isLocked() {
        return ASMRushController.get().getManagerSystem().isLocked(this);
    }

    public boolean isMaxLevel () {
        // A level equal to the data's max possible level already counts as max.
        return level >= data.getMaxPossibleLevel();
    }

    public CharSequence getValueString () {
        return "";
    }

    public PeacefulRarity getRarity() {
        return data.getRarity();
    }

    public void injectLevelData(LevelData levelDataRef) {
        this.levelDataRef = levelDataRef;
    }

    public void writeObject(Json json) {
        json.writeValue("l", getLevel());
        json.writeValue("c", getCards());
    }

    /**
     * Missing keys fall back to -1 for both level and cards.
     */
    public void readJson(JsonValue jsonValue) {
        level = jsonValue.getInt("l", -1);
        cards = jsonValue.getInt("c", -1);
    }

    @Override
    protected Table initBasicIconView(Drawable value) {
        Image imageRarity = new Image(value, Scaling.fillX);
        Table inner = new Table();
        inner.add(imageRarity).grow().pad(-5, -5, 0, -5);
        return inner;
    }
}
