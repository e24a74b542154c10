package com.dralevia.zombieoutpost.logic.quests.asm;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.CharArray;
import com.dralevia.zombieoutpost.events.awesome.ASMTCAddedEvent;

import org.junit.Test;

/**
 * An ASM quest's progress as ASMQuestSystem keeps it: written to the track's repository on each
 * progress update and read back into the quest made from the same entry when the map loads again.
 */
public class ASMQuestSaveTest {

    private static String saved(ASMQuest quest) {
        // the track repository holds the text of what the quest wrote
        CharArray repository = new CharArray();
        repository.append(quest.writeStringData());
        return repository.toString();
    }

    @Test
    public void collectedItemsSurviveAReload() {
        AsmCollectQuest quest = (AsmCollectQuest) ASMQuest.makeFor("collect", new String[]{"collect", "10"}, "b", null);
        quest.read("");
        quest.onCurrencyUpdated(null);
        quest.onCurrencyUpdated(null);
        quest.onCurrencyUpdated(null);

        AsmCollectQuest reloaded = (AsmCollectQuest) ASMQuest.makeFor("collect", new String[]{"collect", "10"}, "b", null);
        reloaded.read(saved(quest));
        assertEquals("progress after the reload", "3/10", reloaded.getProgressText().toString());
    }

    @Test
    public void aLargeEarnedAmountSurvivesAReloadUnrounded() {
        AsmTCQuest quest = (AsmTCQuest) ASMQuest.makeFor("earnTC", new String[]{"earnTC", "10000000"}, "b", null);
        quest.read("");
        ASMTCAddedEvent event = new ASMTCAddedEvent();
        event.getDiff().set(1234567);
        quest.onASMTCAddedEvent(event);

        AsmTCQuest reloaded = (AsmTCQuest) ASMQuest.makeFor("earnTC", new String[]{"earnTC", "10000000"}, "b", null);
        reloaded.read(saved(quest));
        assertEquals("earned after the reload", 1234567L, reloaded.current.toNativeLong());
    }
}
