/*
 * A reward whose content depends on the battle-pass week: during a special week it defers to the
 * current special reward from save data, otherwise to a default reward built from its first XML
 * child. Every grant, text and count call chooses again through getPayload.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.InjectablePayloadFactory;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.funds.HarborPassController;

public class SpecialBattlePassPayload extends ARewardPayload {

    private ARewardPayload defaultPayload;

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        // The first child element defines the fallback reward.
        defaultPayload = InjectablePayloadFactory.generateFor(element.getChild(0));
    }

    @Override
    public void silentGrant() {
        getPayload().silentGrant();
    }

    @Override
    public void grantReward(Runnable onComplete) {
        getPayload().grantReward(onComplete);
    }

    @Override
    public String getMiniText() {
        return getPayload().getMiniText();
    }

    @Override
    public Drawable getMiniDrawable() {
        return getPayload().getMiniDrawable();
    }

    @Override
    public int getCount() {
        return getPayload().getCount();
    }

    public ARewardPayload getPayload() {
        // The choice is made on every call rather than stored, so it follows the week at the
        // moment of use.
        if(API.get(HarborPassController.class).isSpecialWeek()) {
            return API.get(SaveData.class).get().getZombiePassSaveData().getCurrentSpecialReward();
        }

        return defaultPayload;
    }
}
