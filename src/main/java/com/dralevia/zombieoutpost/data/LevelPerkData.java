/*
 * Level perk read from XML that unlocks in one of two ways: paying unlockPrice or winning the
 * rescue fight named by unlockRescue. For rescue perks it builds a RescueData whose reward grants
 * this perk and whose character list comes from the characters the perk's booster adds. Boosters
 * it generates are flagged as level perks, and getPerkType reports which route applies.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.boosters.AddCharacterBooster;
import com.dralevia.zombieoutpost.logic.boosters.AddMultiCharactersBooster;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.shop.LevelPerkPayload;
import lombok.Getter;

@Getter
public class LevelPerkData extends PerkData {


    public enum PerkType {
        COST, RESCUE,
    }


    /** this is the unlock price for this perk if any **/
    BigNumber unlockPrice ;

    /** this is the rescue payload for this perk if any **/
    private RescueData rescueData;

    /** optional type attribute of this perk, if any **/
    private String type;

    private final String title;


    public LevelPerkData(XmlReader.Element element, int level) {
        super(element, level);

        boolean hasUnlockPrice = element.hasAttribute("unlockPrice");
        boolean hasUnlockRescueData = element.hasAttribute("unlockRescue");

        // Both attributes present or both absent throws, so construction leaves exactly one of
        // unlockPrice and rescueData set.
        if(hasUnlockPrice && hasUnlockRescueData) {
            throw new GdxRuntimeException("Can't have both price and rescue");
        }
        if(!hasUnlockPrice && !hasUnlockRescueData) {
            throw new GdxRuntimeException("Should have either unlock cost or rescue data");
        }

        if(hasUnlockPrice) {
            unlockPrice = new BigNumber(element.getAttribute("unlockPrice"));
        }

        type = element.getAttribute("type", null);

        if(hasUnlockRescueData) {
            // This runs after super has set up the perk, because constructRescueData reads
            // this.name and generates a booster.
            rescueData = constructRescueData(element.getAttribute("unlockRescue"));
        }

        // Without a default, getAttribute throws when title is missing.
        title = element.getAttribute("title");


    }

    private RescueData constructRescueData(String unlockRescue) {
        RewardPayload rescuePayload = new RewardPayload();
        rescuePayload.getRewards().add(new LevelPerkPayload(this.name));

        rescuePayload.setOriginType("reward");
        rescuePayload.setOrigin("rescue-fight");

        Array<String> characters = new Array<>();

        // The booster is generated only to read which characters it adds; any other booster type
        // leaves the list empty.
        PerkBooster booster = generateBoosterInstance();
        if (booster instanceof AddCharacterBooster) {
            characters.add(MiscUtils.getStringBeforeNumber(
                    ((AddCharacterBooster) booster).getCharacter()));
        } else if (booster instanceof AddMultiCharactersBooster) {
            for (String character : ((AddMultiCharactersBooster) booster).getCharacters()) {
                characters.add(MiscUtils.getStringBeforeNumber(character));
            }
        }
        return new RescueData(unlockRescue, rescuePayload, characters);
    }

    /**
     * On a cost perk this also makes getPerkType return RESCUE, since rescueData is checked first.
     */
    public void reconstructRescueData(String newUnlockRescueBoss) {
        this.rescueData = constructRescueData(newUnlockRescueBoss);
    }

    @Override
    public PerkBooster generateBoosterInstance() {
        PerkBooster booster = super.generateBoosterInstance();
        booster.setLevelPerk(true);

        return booster;
    }

    public PerkType getPerkType() {
        // Null is returned only when neither is set, which the constructor rules out.
        if(rescueData != null) {
            return PerkType.RESCUE;
        } else if (unlockPrice != null) {
            return PerkType.COST;
        }
        return null;
    }

    public RescueEnemyFightData getRescueEnemyFightData() {
        if(getPerkType() != PerkType.RESCUE) return null;
        return GameData.get().getLevelData().getRescueEnemyDataMap().get(this.rescueData.getRescueBossId());
    }


    /**
     * Groups the boss id to beat, the reward that grants the perk and the character names taken
     * from the perk's booster.
     */
    @Getter
    public static class RescueData {
        private String rescueBossId;
        private RewardPayload rescueReward;
        private Array<String> rescueCharacterNames;

        public RescueData(String rescueBossId, RewardPayload rescueReward, Array<String> characters) {
            this.rescueBossId = rescueBossId;
            this.rescueReward = rescueReward;
            rescueCharacterNames = characters;
        }
    }


}
