/*
 * Records the mode of the latest lost fight from several game-specific loss events, then runs
 * evaluateTriggers right away. isTriggerRequirementMet checks that record against each lost-fight
 * trigger in the campaign's trigger group. Only registerFightLose writes these private fields, and
 * it never clears them. Once hasLostFight is set it stays true, and lostFightMode holds only the
 * most recent loss.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.lost.fight;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.events.ArenaFightEvent;
import com.dralevia.zombieoutpost.events.ArenaFightOverEvent;
import com.dralevia.zombieoutpost.events.EndlessGraveyardFightLoseEvent;
import com.dralevia.zombieoutpost.events.MissionFightLoseEvent;
import com.dralevia.zombieoutpost.events.ZombieHuntFightLoseEvent;
import com.dralevia.zombieoutpost.events.libraryrun.LibraryRunFightLoseEvent;
import com.dralevia.zombieoutpost.events.petrun.PetRunFightLoseEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPlayerKilledEvent;

public class LostFightOfferTriggerHandler extends AOfferTriggerHandler {

    /**
     * Set by the first registered loss and never set back to false.
     */
    private boolean hasLostFight;
    private FightMode lostFightMode;

    @EventHandler
    public void onLiveFightPlayerKilled(LiveFightPlayerKilledEvent event) {
        // The loss must be recorded before evaluateTriggers, because matching reads these fields
        // during that call.
        registerFightLose(FightMode.LIVE_FIGHT);
        evaluateTriggers();
    }

    @EventHandler
    public void onArenaFightOver(ArenaFightOverEvent event) {
        // This event fires for every arena result, but only a LOSE is recorded and evaluated.
        if (event.getArenaFightResult() == ArenaFightEvent.ArenaFightResult.LOSE) {
            registerFightLose(FightMode.ARENA);
            evaluateTriggers();
        }
    }

    @EventHandler
    public void onMissionFightLose(MissionFightLoseEvent event) {
        registerFightLose(FightMode.MISSION);
        evaluateTriggers();
    }

    @EventHandler
    public void onZombieHuntFightLose(ZombieHuntFightLoseEvent event) {
        registerFightLose(FightMode.ZOMBIE_HUNT);
        evaluateTriggers();
    }

    @EventHandler
    public void onEndlessGraveyardFightLose(EndlessGraveyardFightLoseEvent event) {
        registerFightLose(FightMode.ENDLESS_GRAVEYARD);
        evaluateTriggers();
    }

    @EventHandler
    public void onLibraryRunFightLose(LibraryRunFightLoseEvent event) {
        registerFightLose(FightMode.LIBRARY_RUN);
        evaluateTriggers();
    }

    @EventHandler
    public void onPetRunFightLose(PetRunFightLoseEvent event) {
        registerFightLose(FightMode.PET_RUN);
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData data) {
        OfferTriggerGroupData triggerGroup = OffersManager.get().getTriggerManager().getGroupData(data.getTriggerGroupId());

        if(triggerGroup == null) return false;

        // Triggers of other types in the group are skipped.
        for(AOfferTriggerData trigger : triggerGroup.getTriggers()) {
            if(trigger instanceof LostFightOfferTriggerData) {
                // The first available trigger that matches is marked, the group's cooldowns are
                // consumed, and true is returned at once.
                if(isTriggerAvailable(trigger) && ((LostFightOfferTriggerData) trigger).matches(hasLostFight, lostFightMode)) {


                    markMatchedTrigger(trigger);
                    consumeTriggerGroupCooldowns(triggerGroup);
                    return true;
                }
            }
        }

        return false;
    }


    private void registerFightLose(FightMode mode) {
        // Null or UNKNOWN modes leave the earlier record unchanged.
        if(mode == null || mode == FightMode.UNKNOWN) return;
        hasLostFight = true;
        lostFightMode = mode;
    }

}
