/*
 * Effect of a synergy: fight boosts and global mission boosts, both parsed by
 * MissionBoostsRegistry. It can also build a combined text description.
 */
package com.dralevia.zombieoutpost.pets.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.MissionBoostsRegistry;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostData;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;

public class PetSynergyEffect {
   private final Array<FightBoostData> fightBoosters = new Array<>();
   private final Array<IMissionBooster> globalBoosters = new Array<>();

   public Array<FightBoostData> getFightBoosters() {
      return fightBoosters;
   }

   public Array<IMissionBooster> getGlobalBoosters() {
      return globalBoosters;
   }

   public void reset() {
      fightBoosters.clear();
      globalBoosters.clear();
   }

   /**
    * Clears both lists first, so loading again replaces the boosts instead of adding to them.
    */
   public void load(JsonValue jsonValue) {
      reset();
      JsonValue global = jsonValue.get("global");
      MissionBoostsRegistry.readGlobalBoosts(global, globalBoosters);

      JsonValue fight = jsonValue.get("fight");
      MissionBoostsRegistry.readFightBoosts(fight, fightBoosters);
   }

   /**
    * The result is the shared MiscUtils.builder3 buffer, not a copy. PetSynergyReq.getDescription
    * clears the same buffer, so callers must use or copy this text before any other code uses
    * builder3. Fight boost descriptions come first, then global ones, joined with no separator.
    */
   public CharSequence getDescription() {
      CharArray builder = MiscUtils.builder3;
      builder.clear();

      for (FightBoostData fightBooster : fightBoosters) {
         CharSequence description = fightBooster.getDescription();
         builder.append(description);
      }

      for (IMissionBooster globalBooster : globalBoosters) {
         CharSequence description = globalBooster.getDescription();
         builder.append(description);
      }

      return builder;
   }
}
