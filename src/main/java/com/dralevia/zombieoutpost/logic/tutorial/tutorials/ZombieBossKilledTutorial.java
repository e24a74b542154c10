/*
 * Runs a one-step tutorial after the zombie boss fight at global encounter 5. When the boss dies
 * on that encounter while the looting page is shown, it stops any manual loot, refunding one loot
 * shovel. It then plays conversation "zombie_boss_killed_1", cinematic "cinematic-3" and
 * conversation "zombie_boss_killed_2" in turn, and finally sets step 1. If a dialog is open when
 * the boss dies, bossKilledFlowArmed defers the start until a DialogClosed event finds no dialog
 * open. evaluate completes the tutorial at once for players already past the boss encounter.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEnemyKilledEvent;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.cutScenes.CinematicScreen;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

public class ZombieBossKilledTutorial extends AbstractTutorial {

    /** Global encounter index at which the zombie boss is fought. */
    public static final int ZOMBIE_BOSS_ENCOUNTER = 5;

    /**
     * True while the flow waits for open dialogs to close. It is cleared when the flow starts,
     * when a dialog close finds the looting page gone or hidden, or when the last conversation
     * ends.
     */
    private boolean bossKilledFlowArmed;

    @Override
    protected String getName() {
        return "zombie_boss_killed_tutorial";
    }

    @Override
    protected void evaluate() {
        // Strictly greater: index 6 counts as already seen and completes the tutorial, while index
        // 5 means the boss fight is still ahead or in progress.
        boolean isAfterBoss = LiveFightSystem.getGlobalEncounterIndex() > ZOMBIE_BOSS_ENCOUNTER;

        if(isAfterBoss) {
            // this one was already seen, immediately mark the tutorial as completed
            setStep(getCompleteStep());
            return;
        }
    }

    @Override
    protected int getCompleteStep() {
        return 1;
    }

    private void startConversation_1() {
        ConversationScreen.play("zombie_boss_killed_1");
    }

    private void startConversation_2() {
        ConversationScreen.play("zombie_boss_killed_2");
    }

    private void startCinematic() {
        // The method reference chains the second conversation to the end of the cinematic.
        CinematicScreen.play("cinematic-3", this::startConversation_2);
    }

    private void cancelManualLootAndRefundShovel() {
        LootingSystem lootingSystem = API.get(LootingSystem.class);

        // Only a manual loot is stopped and refunded; an auto loot keeps running and nothing is
        // granted.
        if(lootingSystem.isLooting() && !lootingSystem.isAutoLooting()) {
            lootingSystem.stopLoot();
            CurrencyPayload payload = new CurrencyPayload();
            payload.setType(CustomCurrency.LOOT_SHOVEL);
            payload.setCurrencyAmount(1);
            payload.setOrigin("zombie_boss_killed_tutorial");
            payload.setOriginType("tutorial_refund");
            // Grants a fixed single LOOT_SHOVEL, tagged with this tutorial as its origin.
            payload.silentGrant();
        }
    }

    private void startBossKilledFlowOrArmForDialogClose() {
        // Starting a conversation over an open dialog is avoided; onDialogClosed retries once
        // dialogs are gone.
        if (DialogManager.isAnyOpen()) {
            bossKilledFlowArmed = true;
            return;
        }
        // The fight is set idle only on the path that actually starts the first conversation.
        LiveFightSystem.get().setIdle();
        bossKilledFlowArmed = false;
        startConversation_1();
    }

    @EventHandler
    public void onBossKilled(LiveFightEnemyKilledEvent event) {
        // The flow runs only while the tutorial is still at step 0, so later kills are ignored
        // once it completes.
        if(getStep() != 0) return;

        if(PageManager.pageExists(LootingPage.class)) {
            LootingPage lootingPage = PageManager.get(LootingPage.class);

            // should always be true but anyway
            if (lootingPage.isShown()) {
                // Every enemy kill raises this event; only a boss kill at exactly encounter 5
                // qualifies.
                if (event.getLiveFighter().isBoss() && LiveFightSystem.getGlobalEncounterIndex() == ZOMBIE_BOSS_ENCOUNTER) {
                    // The refund happens immediately, even when the conversation itself is only
                    // armed for later.
                    cancelManualLootAndRefundShovel();
                    startBossKilledFlowOrArmForDialogClose();
                }
            }
        }
    }

    @EventHandler
    public void onDialogClosed(DialogClosed dialogClosed) {
        if (!bossKilledFlowArmed) return;
        // Closing one dialog can leave others open; the flag stays set until the last one closes.
        if (DialogManager.isAnyOpen()) return;
        if(PageManager.pageExists(LootingPage.class)) {
            LootingPage lootingPage = PageManager.get(LootingPage.class);
            if (lootingPage.isShown()) {
                startBossKilledFlowOrArmForDialogClose();
                return;
            }
        }
        // If the looting page is no longer shown, the pending flow is dropped while the step stays
        // 0.
        bossKilledFlowArmed = false;
    }

    @EventHandler
    public void onConversationEndEvent(ConversationEndEvent conversationEndEvent) {
        // Conversation ids chain the steps: the end of part 1 starts the cinematic, and the end of
        // part 2 completes the tutorial.
        if (conversationEndEvent.getId().equals("zombie_boss_killed_1")) {
            startCinematic();
        } else if (conversationEndEvent.getId().equals("zombie_boss_killed_2")) {
            bossKilledFlowArmed = false;
            setStep(1);
        }
    }
}
