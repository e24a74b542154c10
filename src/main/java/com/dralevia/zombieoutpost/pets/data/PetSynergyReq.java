/*
 * Requirement of a synergy step. It is either a minimum count of pets from one family ("family"
 * plus "amount") or a list of specific pet ids ("ids"). load enforces that exactly one form is
 * given. getType infers the form from the id list, and getDescription renders it as localized
 * text.
 */
package com.dralevia.zombieoutpost.pets.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class PetSynergyReq {

   private String familyId;
   private int familyRequirement;
   private final Array<String> requiredIds = new Array<>();

   public Array<String> getRequiredIds() {
      return requiredIds;
   }

   public String getFamilyId() {
      return familyId;
   }

   public int getFamilyRequirement() {
      return familyRequirement;
   }

   public void reset() {
      requiredIds.clear();
      familyId = null;
      familyRequirement = 0;
   }

   /**
    * Only requiredIds is cleared here, not familyId or the amount. PetSynergy.load calls reset
    * first, so no stale values carry over.
    */
   public void load(JsonValue jsonValue) {
      requiredIds.clear();
      JsonValue family = jsonValue.get("family");
      JsonValue ids = jsonValue.get("ids");

      boolean hasFamilyId = family != null;
      boolean hasRequiredIds = ids != null;


      // Both keys present, or neither present, is rejected with IllegalArgumentException.
      if (hasFamilyId && hasRequiredIds) {
         throw new IllegalArgumentException("requirement cannot have both familyId and requiredIds");
      }

      if (!hasFamilyId && !hasRequiredIds) {
         throw new IllegalArgumentException("requirement must specify either familyId or requiredIds");
      }

      if (hasFamilyId) {
         this.familyId = family.asString();
         // "amount" is required with "family": getInt without a default throws when the key is
         // missing.
         this.familyRequirement = jsonValue.getInt("amount");
      } else {
         for (JsonValue idJsonValue : ids) {
            requiredIds.add(idJsonValue.asString());
         }
      }
   }

   /**
    * The type is not stored. Any ids present means SPECIFIC, and an empty list is read as
    * FAMILY_AMOUNT.
    */
   public ReqType getType() {
      if (requiredIds.notEmpty()) {
         return ReqType.SPECIFIC;
      }
      return ReqType.FAMILY_AMOUNT;
   }

   /**
    * Writes into the shared MiscUtils.builder3 buffer, which PetSynergyEffect.getDescription also
    * uses, and returns that buffer. A family requirement of 3 renders as "3 " followed by the
    * translated family title.
    */
   public CharSequence getDescription() {
      CharArray builder = MiscUtils.builder3;
      builder.clear();

      ReqType type = getType();
      Localization localization = API.get(Localization.class);

      if (type == ReqType.FAMILY_AMOUNT) {
         PetFamilyData familyData = PetsManager.getFamilyData(familyId);
         builder.append(familyRequirement).append(" ").append(localization.getTranslatedKey(familyData.getTitle()));
      } else if (type == ReqType.SPECIFIC) {
         // Specific pets are joined by " + " with none after the last one, so three ids give "A +
         // B + C".
         for (int i = 0; i < requiredIds.size; i++) {
            PetItemData itemData = PetsManager.getItemData(requiredIds.get(i));
            builder.append(localization.getTranslatedKey(itemData.getTitle()));
            if (i < requiredIds.size - 1) {
               builder.append(" + ");
            }
         }
      }

      return builder;
   }

   public enum ReqType {
      SPECIFIC,
      FAMILY_AMOUNT
   }
}
