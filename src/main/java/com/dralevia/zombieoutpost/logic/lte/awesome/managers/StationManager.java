/*
 * Boosts a single station. While unlocked and in the ASM state, it looks up the slot name for its
 * data index and reports a profit multiplier, plus a speed multiplier when configured, both scoped
 * to that slot. It also tracks automation from two sources, a purchased flag and an externally
 * granted expiry time in epoch milliseconds, and saves both along with level and cards.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.managers;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;

public class StationManager extends Manager<StationManagerData> {
    private boolean isAutomated;
    /**
     * Zero means no external automation, because the current time is always later.
     */
    private long externalAutomateExpiryTimestamp = 0L;

    public long getExternalAutomateExpiryTimestamp() {
        return externalAutomateExpiryTimestamp;
    }

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner target) {
        if(isLocked()) return;
        if(API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) return;

        BigNumber profitMul = BigNumber.pool();
        getData().getMulByLevel(getLevel(), profitMul);
        int index = getData().getIndex();
        // levelDataRef must be injected before execute runs, or this line dereferences null.
        String slotName = this.levelDataRef.getSlotNameByIndex(index);

        reporter.boostBN(GameParams.ITEM_PROFIT_MUL.get(slotName), profitMul);
        profitMul.free();

        if(getData().getSpeedMulList().size > 0) {
            float speedMul = getData().getSpeedMulByLevel(getLevel());
            reporter.boost(GameParams.SLOT_SPEED_MUL.get(slotName), speedMul);
        }
    }

    @Override
    public void loadFromPerkXml(XmlReader.Element el) {
        super.loadFromPerkXml(el);
        setName(getData().getName());
    }

    @Override
    public void writeObject(Json json) {
        super.writeObject(json);
        json.writeValue("a", isAutomated);
        json.writeValue("et", externalAutomateExpiryTimestamp);
    }

    @Override
    public void readJson(JsonValue jsonValue) {
        super.readJson(jsonValue);
        isAutomated = jsonValue.getBoolean("a", false);
        externalAutomateExpiryTimestamp = jsonValue.getLong("et", 0L);
    }

    public boolean canAffordAutoClaim() {
        return canAffordAutoClaim(getLevel());
    }

    /**
     * Returns false once automation is bought. Otherwise the level must reach the data's
     * requirement: with a requirement of 5, level 5 passes and level 4 fails.
     */
    public boolean canAffordAutoClaim(int level) {
        if(isAutomated) return false;

        if(level >= getData().getAutoClaimManagerLevelRequirement()) {
            return true;
        }

        return false;
    }

    /**
     * True if automation was bought, or while the current time has not passed the external expiry.
     */
    public boolean isAutomated() {
        if(isAutomated) return true;

        if (System.currentTimeMillis() > externalAutomateExpiryTimestamp) return false;

        return true;
    }

    public boolean isExternalAutomated() {
        return System.currentTimeMillis() < externalAutomateExpiryTimestamp;
    }

    public void resetExternalAutomation() {
        externalAutomateExpiryTimestamp = 0;
    }

    public void setAutomated() {
        this.isAutomated = true;
    }

    public boolean isAutomationPurchased() {
        return this.isAutomated;
    }

    /**
     * The argument is an absolute expiry time compared with System.currentTimeMillis, not a
     * duration.
     */
    public void externalAutomate(long timestamp) {
        externalAutomateExpiryTimestamp = timestamp;
    }
}
