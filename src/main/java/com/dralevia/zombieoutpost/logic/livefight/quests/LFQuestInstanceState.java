/*
 * The two states a quest instance can be in: ACTIVE, or COMPLETE_READY_TO_CLAIM.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests;

public enum LFQuestInstanceState {
    ACTIVE,
    COMPLETE_READY_TO_CLAIM
}
