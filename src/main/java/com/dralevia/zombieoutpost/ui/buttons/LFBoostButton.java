/*
 * Shows the main-layout boost icon for live fights, with a countdown under it while a fight-speed
 * or looting-speed boost is running. The icon button is wrapped in the timer table from the base
 * class. A click opens LFBoostDialog. The button registers as a rewarded-ad requester under
 * "lf-fight-speed-boost" but grants nothing itself. Its ad callbacks only refresh the fight-speed
 * and looting notification badges. Every frame it reads both boost managers and pushes the
 * shortest remaining time into the base-class timer.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.ads.RequesterTicket;
import com.dralevia.engine.ads.RewardedAdRequesterInterface;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.boost.LFFLootingSpeedManager;
import com.dralevia.zombieoutpost.logic.livefight.boost.LFFightSpeedBoostManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LFBoostNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LFLootingRvBoostNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LFSpeedBoostNotificationProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.LFBoost.LFBoostDialog;

public class LFBoostButton extends MainLayoutButtonWithTimer<MainUIIconButton> implements RewardedAdRequesterInterface {

    private static final String AD_UNIT_IDENTIFIER = "BOOST";

    // product and ticketReference implementation for Ad Ticket Ad flow
    private String product;
    private RequesterTicket ticketReference;

    @Override
    public String getProduct() {
        return product;
    }

    @Override
    public void setProduct(String product) {
        this.product = product;
    }

    @Override
    public RequesterTicket getTicketReference() {
        return ticketReference;
    }

    @Override
    public void setTicketReference(RequesterTicket ticketReference) {
        this.ticketReference = ticketReference;
    }

    public LFBoostButton() {
        // The inner icon button replaces the default layout with an icon cell that has negative
        // padding, so the image spills past the button edges.
        super(new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-icon-boosts") {
            @Override
            protected void buildInner(Table contentTable) {
                icon = new Image(iconDrawable, Scaling.fit);
                iconCell = contentTable.add(icon).grow().pad(-20, -8, 2, -15);
            }
        }, 154, 156);
        setSize(154, 156);
        // Brings the icon to the front so it draws above the button's other children.
        getButtonWrapper().getIcon().toFront();

        // The notification badge attaches to the wrapped icon button, not to this outer table.
        NotificationsManager.registerButton(LFBoostNotificationProvider.class, this.getButtonWrapper());

        getButtonWrapper().setOnClick(() -> {
            DialogManager.show(LFBoostDialog.class);
        });

        API.get(PlatformUtils.class).Ads().registerRequester(this, "lf-fight-speed-boost", AdUnits.getAdUnit(AD_UNIT_IDENTIFIER));

        // Sets the timer state at once, so a boost that is already running shows its countdown
        // before the first frame.
        syncTimerState();
    }

    @Override
    public void act(float delta) {
        // The timestamp is synced before super.act, so the base-class countdown in the same frame
        // reads the current remaining time.
        syncTimerState();
        super.act(delta);
    }

    @Override
    public void rewardGranted() {
        // nothing to grant here
    }

    @Override
    public void adReady() {
        // A change in ad availability affects both boost offers in the dialog, so both providers
        // are refreshed.
        NotificationsManager.updateNotificationState(LFSpeedBoostNotificationProvider.class);
        NotificationsManager.updateNotificationState(LFLootingRvBoostNotificationProvider.class);
    }

    @Override
    public void adUnavailable() {
        NotificationsManager.updateNotificationState(LFSpeedBoostNotificationProvider.class);
        NotificationsManager.updateNotificationState(LFLootingRvBoostNotificationProvider.class);
    }

    private void syncTimerState() {
        float remainingSeconds = getRemainingSeconds();

        // Zero or negative time removes the timer row and resets the stored timestamp through
        // enableTimer(false).
        if (remainingSeconds <= 0f) {
            enableTimer(false);
            return;
        }

        enableTimer(true);
        // Converts the relative seconds into an absolute wall-clock deadline. For example, 90.5
        // seconds left gives now + 90500 ms.
        setUntilTimestamp(System.currentTimeMillis() + (long) (remainingSeconds * 1000f));
    }

    /**
     * Returns the shortest remaining time among the active boosts, or 0 when neither is active.
     * With fight 120 s and looting 45 s both active, it returns 45.
     */
    private float getRemainingSeconds() {
        LFFightSpeedBoostManager fightSpeedBoostManager = LiveFightSystem.get().getFightSpeedBoostManager();
        boolean fightSpeedEnabled = fightSpeedBoostManager.isActive();
        float fightSpeedRemaining = fightSpeedBoostManager.getRemainingSeconds();

        LFFLootingSpeedManager lootingSpeedBoostManager = LiveFightSystem.get().getLootingSpeedBoostManager();
        boolean lootingSpeedEnabled = lootingSpeedBoostManager.isActive();
        float lootingSpeedRemaining = lootingSpeedBoostManager.getRemainingSeconds();

        if (fightSpeedEnabled && lootingSpeedEnabled) {
            return Math.min(fightSpeedRemaining, lootingSpeedRemaining);
        }

        if (fightSpeedEnabled) {
            return fightSpeedRemaining;
        }

        if (lootingSpeedEnabled) {
            return lootingSpeedRemaining;
        }

        return 0f;
    }
}
