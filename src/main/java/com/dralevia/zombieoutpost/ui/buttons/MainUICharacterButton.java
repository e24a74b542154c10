/*
 * An avatar widget used as a main-layout button; a click opens the avatar selection page and
 * passes it a page class to open afterwards. On construction it registers with the event module,
 * fills itself from the saved missions player data, and switches to the VIP view if VIP is
 * unlocked. Mission level-ups and avatar changes reload that data. VIP level-up events only switch
 * to the VIP view. The list and weight fields are held for the IMainLayoutButton interface and are
 * not read here.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.payments.VIPLevelUpEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerAvatarChangedEvent;
import com.dralevia.zombieoutpost.logic.offers.VIPOfferSystem;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.missions.AvatarSelectPage;
import com.dralevia.zombieoutpost.ui.main.AFullScreenPage;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerMissionsCharacterAvatarWidget;

public class MainUICharacterButton extends PlayerMissionsCharacterAvatarWidget implements EventListener, IMainLayoutButton {

    /**
     * Read when the button is clicked, not when it is built, so a value set after construction
     * still reaches the avatar page; if it was never set, null is passed on.
     */
    private Class<? extends AFullScreenPage> pageToOpenLater;
    private DynamicTableList list;
    private int weight;

    public void setPageToOpenLater (Class <? extends AFullScreenPage> pageToOpenLater) {
        this.pageToOpenLater = pageToOpenLater;
    }

    @Override
    public DynamicTableList getList() {
        return list;
    }

    @Override
    public void setList(DynamicTableList list) {
        this.list = list;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }


    public MainUICharacterButton() {

        // Registering here means the handlers below keep firing for as long as the event module
        // holds this widget.
        API.<EventModule>get(EventModule.class).registerEventListener(this);
        this.setOnClick(()-> {
            GameUI.showPage(AvatarSelectPage.class).setPageToOpenLater(this.pageToOpenLater);
        });

        updateData();

        setOnlineStatusReportingEnabled(false);
        this.onlineStatusOverlay.setVisible(true);

    }

    private void updateData () {
        SaveData saveData = API.get(SaveData.class);

        setData(saveData.get().getMissionsData().getMissionGlobalPlayerData());

        VIPOfferSystem vipOfferSystem = API.get(VIPOfferSystem.class);
        // This class only ever applies the VIP view, both here and on VIP level-up, and never
        // reverts it.
        if (vipOfferSystem.isVIPUnlocked()) {
            setVipView();
        }
    }


    @EventHandler
    public void onMissionLevelUp(MissionsLevelUpEvent event) {
        updateData();
    }

    @EventHandler
    public void onAvatarChanged(PlayerAvatarChangedEvent event) {
        updateData();
    }

    @EventHandler
    public void onVipEvent (VIPLevelUpEvent vipLevelUpEvent) {
        setVipView();
    }
}
