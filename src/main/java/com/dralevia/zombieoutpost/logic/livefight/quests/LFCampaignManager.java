package com.dralevia.zombieoutpost.logic.livefight.quests;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.fight.LFQuestsData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages which campaign is currently active for the LF quest loop.
 *
 * <p><b>Campaign binding model</b></p>
 * <ul>
 *   <li>Campaigns are auto-bound by a mission-level range
 *       ({@link com.dralevia.zombieoutpost.data.fight.LFQuestsData.LFCampaignModel#getMinMissionLevel()}
 *       / {@link com.dralevia.zombieoutpost.data.fight.LFQuestsData.LFCampaignModel#getMaxMissionLevel()}).</li>
 *   <li>Once the last template of a campaign has been completed, no further template is offered.</li>
 *   <li>{@link #evaluateAutoCampaign()} keeps the active campaign in sync with the player's current
 *       mission level.</li>
 * </ul>
 */
public class LFCampaignManager {

    /**
     * Lookup failures are logged as warnings rather than thrown.
     */
    private static final Logger log = LoggerFactory.getLogger(LFCampaignManager.class);

    private final LiveFightSaveData saveData;

    public LFCampaignManager(final LiveFightSaveData saveData) {
        this.saveData = saveData;
    }

    /**
     * Starts the given campaign explicitly and resets its cursor, unless it is already active.
     */
    public boolean startCampaign(final String campaignId) {
        final LFQuestsData data = GameData.get().getLfQuestsData();
        if (data == null) return false;

        final LFQuestsData.LFCampaignModel campaign = data.getCampaignById(campaignId);
        if (campaign == null) {
            log.warn("Cannot start LF campaign '{}': not found.", campaignId);
            return false;
        }

        // Restarting the already-active campaign keeps its cursor, so progress within it is not
        // reset.
        if (campaignId.equals(saveData.getActiveCampaignId())) {
            return true;
        }

        saveData.setActiveCampaignId(campaignId);
        // A null cursor makes getNextTemplate offer the campaign's first template.
        saveData.setActiveCampaignCursor(null);
        return true;
    }

    /**
     * Stops the given campaign only if it is currently active.
     */
    public void stopCampaign(final String campaignId) {
        // A null id can never match the active id, so it is ignored.
        if (campaignId == null) return;
        if (!campaignId.equals(saveData.getActiveCampaignId())) return;
        stopActiveCampaign();
    }

    public void stopActiveCampaign() {
        saveData.setActiveCampaignId(null);
        saveData.setActiveCampaignCursor(null);
    }

    public void markTemplateCompleted(final String templateId) {
        // The cursor holds the last completed template id, and getNextTemplate offers the one
        // after it. The id is not checked against the active campaign's templates here.
        saveData.setActiveCampaignCursor(templateId);
    }

    /**
     * Synchronises the active campaign with the player's current mission level.
     *
     * <p>Rules:</p>
     * <ol>
     *   <li>If a campaign with declared bounds is active but the player's level has left its range,
     *       stop it.</li>
     *   <li>While the active campaign is still in range (or has no bounds), do nothing.</li>
     *   <li>If no campaign is active, scan all auto-bound campaigns and activate the first one
     *       whose range contains the player's current level.</li>
     * </ol>
     */
    public void evaluateAutoCampaign() {
        final LFQuestsData data = GameData.get().getLfQuestsData();
        if (data == null) {
            // Without quest data no campaign can be resolved, so any active one is cleared.
            stopActiveCampaign();
            return;
        }

        // Negative saved levels count as 0.
        final int playerLevel = Math.max(0, (int) API.get(SaveData.class).get().getMissionsData().getLevel());

        // --- Step 1: close out the current campaign if the player has left its range -----------
        LFQuestsData.LFCampaignModel active = getActiveCampaign();
        // Campaigns without bounds stay active at any level. Only bounded ones can fall out of
        // range.
        if (active != null && isAutoBound(active)) {
            if (!isInRange(active, playerLevel)) {
                stopActiveCampaign();
                active = null;
            }
        }
        // An active campaign that is in range or unbounded is kept, even when another campaign's
        // range also matches.
        if (active != null) return;

        // --- Step 2: activate the first auto-bound campaign covering the player's level --------
        final Array<LFQuestsData.LFCampaignModel> campaigns = data.getCampaigns();
        // When ranges overlap, the order in the data decides which campaign starts.
        for (int i = 0; i < campaigns.size; i++) {
            final LFQuestsData.LFCampaignModel candidate = campaigns.get(i);
            // Unbounded campaigns are never started here. They run only when started explicitly.
            if (!isAutoBound(candidate)) continue;
            if (isInRange(candidate, playerLevel)) {
                startCampaign(candidate.getId());
                return;
            }
        }
    }

    public LFQuestsData.LFCampaignModel getActiveCampaign() {
        final String activeId = saveData.getActiveCampaignId();
        if (activeId == null) return null;

        final LFQuestsData data = GameData.get().getLfQuestsData();
        if (data == null) return null;

        final LFQuestsData.LFCampaignModel campaign = data.getCampaignById(activeId);
        // A saved id that is missing from the data is cleared, so this getter can write save data.
        if (campaign == null) stopActiveCampaign();
        return campaign;
    }

    /**
     * Returns the next template to generate for the active campaign.
     *
     * <p>First call: returns the campaign's first template.
     * Subsequent calls: advance past the cursor.
     * End of list: returns {@code null}.</p>
     */
    public LFQuestsData.LFQuestModel getNextTemplate() {
        final LFQuestsData.LFCampaignModel campaign = getActiveCampaign();
        if (campaign == null) return null;

        final Array<LFQuestsData.LFQuestModel> templates = campaign.getQuestTemplates();
        if (templates.isEmpty()) return null;

        final String cursor = saveData.getActiveCampaignCursor();
        // A blank or whitespace-only cursor counts as not started.
        if (cursor == null || cursor.trim().isEmpty()) {
            return templates.first();
        }

        for (int i = 0; i < templates.size; i++) {
            if (!cursor.equals(templates.get(i).getId())) continue;

            // End of list: no further template.
            return (i + 1 < templates.size) ? templates.get(i + 1) : null;
        }

        // Cursor doesn't match any template (e.g. after a data update).
        // Don't restart from the beginning; leave the campaign off-template.
        log.warn("LF campaign '{}' cursor '{}' no longer matches any template. Keeping campaign off-template instead of restarting from the first quest.",
                campaign.getId(), cursor);
        return null;
    }

    // --- Helpers -----------------------------------------------------------------------------

    /** Returns true when a campaign has at least one declared mission-level bound. */
    private static boolean isAutoBound(final LFQuestsData.LFCampaignModel c) {
        // A negative bound means unset, and 0 is a valid bound. For example, min 5 with max -1
        // covers level 5 and above.
        return c.getMinMissionLevel() >= 0 || c.getMaxMissionLevel() >= 0;
    }

    /** Returns true when {@code playerLevel} falls inside the campaign's declared range. */
    private static boolean isInRange(final LFQuestsData.LFCampaignModel c, final int playerLevel) {
        final int minLevel = c.getMinMissionLevel();
        // Both bounds are inclusive. For example, min 3 and max 7 accept levels 3 through 7.
        if (minLevel >= 0 && playerLevel < minLevel) return false;

        final int maxLevel = c.getMaxMissionLevel();
        if (maxLevel >= 0 && playerLevel > maxLevel) return false;

        return true;
    }
}
