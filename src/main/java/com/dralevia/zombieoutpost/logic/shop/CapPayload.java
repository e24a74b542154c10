/*
 * Reward payload that adds harbor pass caps; the amount comes from the constructor or from the XML
 * element text.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.funds.HarborPassController;
import com.dralevia.zombieoutpost.logic.funds.HarborPassCurrency;

public class CapPayload extends ARewardPayload {

    private int capCount;

    public int getCapCount() {
        return capCount;
    }

    public CapPayload () {
    }

    public CapPayload(int count) {
        this.capCount = count;
    }

    @Override
    public void loadFrom (XmlReader.Element xml) {
        super.loadFrom(xml);
        capCount = Integer.parseInt(xml.getText());
    }

    @Override
    public void silentGrant () {
        // Granting does nothing while the harbor pass fund is disabled or has no controller.
        if (!FundsManager.isFundEnabled(FundsManager.FundType.HARBOR_PASS)) {
            return;
        }

        // The cast relies on the HARBOR_PASS fund type returning a HarborPassController.
        HarborPassController controller = (HarborPassController) FundsManager.FundType.HARBOR_PASS.getController();

        if (controller != null) {
            // getCount returns capCount, so this adds exactly the loaded amount.
            controller.addCaps(getCount());
        }
    }

    @Override
    public void grantReward (Runnable onComplete) {
        onComplete.run();
    }

    @Override
    public String getMiniText () {
        return String.valueOf(capCount);
    }

    @Override
    public String getTitle () {
        // Returns the key string from I18NKeys itself, not a text looked up through Localization.
        return I18NKeys.CAPS.getKey();
    }

    @Override
    public Drawable getMiniDrawable () {
        return HarborPassCurrency.CAP.getDrawable();
    }

    @Override
    public int getCount () {
        return capCount;
    }

}
