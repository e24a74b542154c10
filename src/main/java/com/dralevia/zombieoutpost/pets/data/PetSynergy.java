/*
 * One step of a synergy group. It pairs a requirement with the effect granted when that
 * requirement is met, and keeps a back-reference to the owning group.
 */
package com.dralevia.zombieoutpost.pets.data;

import com.badlogic.gdx.utils.JsonValue;

public class PetSynergy {
   private final PetSynergyReq requirement = new PetSynergyReq();
   private final PetSynergyEffect effect = new PetSynergyEffect();
   private final PetSynergyGroup parentGroup;

   public PetSynergy(PetSynergyGroup parentGroup) {
      this.parentGroup = parentGroup;
   }

   public PetSynergyReq getRequirement() {
      return requirement;
   }

   public PetSynergyEffect getEffect() {
      return effect;
   }

   public PetSynergyGroup getParentGroup() {
      return parentGroup;
   }

   /**
    * Both parts are reset before loading. The requirement comes from the "req" child, while the
    * effect reads "global" and "fight" from this same object.
    */
   public void load(JsonValue jsonValue) {
      requirement.reset();
      effect.reset();

      requirement.load(jsonValue.get("req"));
      effect.load(jsonValue);
   }
}
