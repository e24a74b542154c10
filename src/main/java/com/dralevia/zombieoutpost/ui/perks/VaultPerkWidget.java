/*
 * Base for the vault perk tiles: a pressable table that keeps the perk it was built for and a
 * fit-scaled icon image. setPerk takes either a data object or an id looked up in GameData. It
 * sets the icon from the perk's icon resource name and makes a click open the perk upgrade dialog
 * for that perk. Subclasses create their own widgets and call buildContent from their
 * constructors.
 */
package com.dralevia.zombieoutpost.ui.perks;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PermanentPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.dialogs.PermanentPerkUpgradeDialog;

public abstract class VaultPerkWidget extends PressableTable {

    protected PermanentPerkData perkData;

    protected Image icon;

    public PermanentPerkData getPerkData() {
        return perkData;
    }

    public VaultPerkWidget(PermanentPerkData perkData) {
        super();

        this.perkData = perkData;

        icon = new Image();
        icon.setScaling(Scaling.fit);
    }

    /**
     * Neither overload changes perkData, so getPerkData keeps returning the constructor's perk;
     * the local name icon hides the field, hence the iconImage alias.
     */
    public void setPerk(PermanentPerkData permanentPerkUpgradeDialog) {
        Image iconImage = icon;

        String icon = permanentPerkUpgradeDialog.getIcon();
        iconImage.setDrawable(Resources.getDrawable("" + icon));

        setOnClick(() -> {
            PermanentPerkUpgradeDialog.show(permanentPerkUpgradeDialog);
        });
    }

    public void setPerk(String perkId) {
        PermanentPerkData permanentPerkUpgradeDialog = GameData.get().getPermanentPerkData(perkId);

        Image iconImage = icon;

        String icon = permanentPerkUpgradeDialog.getIcon();
        iconImage.setDrawable(Resources.getDrawable("" + icon));

        setOnClick(() -> {
            PermanentPerkUpgradeDialog.show(permanentPerkUpgradeDialog);
        });
    }

    protected void buildContent() {
    }
}
