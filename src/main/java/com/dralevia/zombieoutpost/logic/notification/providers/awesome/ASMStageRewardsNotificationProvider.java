/*
 * Raises a single notification while the ASM controller reports claimable stage rewards, and
 * recounts whenever the ASM stage changes. Its minimum priority is PURPLE.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.awesome.ASMStageChangedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public class ASMStageRewardsNotificationProvider extends ANotificationProvider implements EventListener, IASMLteNotificationProvider {

    public ASMStageRewardsNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        this.minPriority = INotificationProvider.Priority.PURPLE;
    }

    @Override
    public void updateNotificationCount() {
        ASMRushController controller = ASMRushController.get();
        // Count is only 0 or 1; a null controller gives 0 without calling
        // hasClaimableStageRewards.
        this.notificationCount = (controller != null && controller.hasClaimableStageRewards()) ? 1 : 0;
    }

    @EventHandler
    public void onASMLteStageChanged(ASMStageChangedEvent event) {
        // Within this class, stage changes are the only trigger for a recount.
        NotificationsManager.updateNotificationState(this);
    }
}
