/*
 * Parses the quest text of an XML element into three tracks of ASM quests, one quest per track on
 * each line. Each line holds up to three quoted entries of the form type,params:reward, and an
 * entry's position in the line picks its track. Reward codes that start with q are looked up in
 * the custom payload map, so setCustomQuestPayloads must run before load.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;

public class ASMQuestsData {

    // 3 arrays as 3 tracks
    private Array<Array<ASMQuest>> questTracks = new Array<>();

    private ObjectMap<String, RewardPayload> customQuestData = new ObjectMap<>();

    public Array<Array<ASMQuest>> getQuestTracks() {
        return questTracks;
    }

    public void load(XmlReader.Element root) {
        for (int i = 0; i < 3; i++) {
            questTracks.add(new Array<>());
        }

        String text = root.getText();

        String[] questLines = text.split("\n");
        for (String questLine : questLines) {
            questLine = questLine.trim();

            // Example: "earn,1000:b","unlock,3:s","cards,5:q1" splits into three entries. The
            // leftover quotes at both ends are stripped below, giving earn,1000 with reward b for
            // track 0.
            String[] questGroup = questLine.split("\",\"");
            int tierCounter = 0;
            for (String quest : questGroup) {
                //remove \"
                quest =quest.replace("\"", "");
                String[] questRewardSplit = quest.split(":");
                String questData = questRewardSplit[0];
                String rewardData = questRewardSplit[1];

                String[] questParams = questData.split(",");

                String questType = questParams[0];

                Array<ASMQuest> track = questTracks.get(tierCounter);


                // A q code that is missing from the map yields null, so the chest for that tier
                // string is used, which is bronze.
                ASMQuest asmQuest = ASMQuest.makeFor(questType, questParams, rewardData, rewardData.startsWith("q") ? customQuestData.get(rewardData) : null);
                if(asmQuest == null) {
                    throw new NullPointerException("could not generate quest for: "+ quest + ", check your B file");
                }
                track.add(asmQuest);
                tierCounter++;
            }
        }
    }

    public void setCustomQuestPayloads(ObjectMap<String, RewardPayload> data) {
        customQuestData = data;
    }
}
