/*
 * Grants an amount of the limited-time event currency kept in the ASM rush save state, with a
 * flyout toward the event open button.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class LTECurrencyPayload extends ARewardPayload {

    /**
     * Set by the constructor or parsed from the XML element text; text that is not a number makes
     * loadFrom throw NumberFormatException.
     */
    private int lteCurrencyCount;

    public int getLteCurrencyCount() {
        return lteCurrencyCount;
    }

    public LTECurrencyPayload(int lteCurrencyCount) {
        this.lteCurrencyCount = lteCurrencyCount;
    }

    public LTECurrencyPayload() {
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);
        lteCurrencyCount = Integer.parseInt(element.getText());
    }

    @Override
    public void silentGrant() {
        // With no active rush controller there is nowhere to store the currency, so the grant is
        // dropped silently.
        ASMRushController rushController = ASMRushController.get();
        if (rushController == null) {
            return;
        }

        rushController.getSaveState().addLteCurrencyCount(lteCurrencyCount);
        rushController.reportSaveStateChanged();
    }

    @Override
    public void grantReward(Runnable callback) {
        // The flyout needs a source actor to start from; without one, only the callback runs. Its
        // icon is the same fixed drawable that getMiniDrawable returns.
        if (sourceActor != null) {
            FlyOutCurrency.execute(
                    getMiniDrawable(),
                    sourceActor,
                    GameUI.get().getBaseUILayout().getAsmLteOpenButton(),
                    lteCurrencyCount
            );
        }
        callback.run();
    }

    @Override
    public String getMiniText() {
        return String.valueOf(lteCurrencyCount);
    }

    @Override
    public Drawable getMiniDrawable() {
        return Resources.getDrawable("red-gem");
    }

    @Override
    public int getCount() {
        return lteCurrencyCount;
    }
}
