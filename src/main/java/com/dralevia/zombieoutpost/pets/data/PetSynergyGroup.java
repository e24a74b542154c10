/*
 * A named set of pet synergies loaded from JSON. Each entry in "steps" becomes a PetSynergy that
 * points back to this group, kept in JSON order. An optional "extra" object adds one more effect
 * that depends on owning a given book, herb or drone part. getExtraEffectDescription turns that
 * item's title and the effect text into one localized line. getDrawable picks the group icon from
 * the first step's requirement.
 */
package com.dralevia.zombieoutpost.pets.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetSynergyGroup {
    private static final Logger log = LoggerFactory.getLogger(PetSynergyGroup.class);

    private final Array<PetSynergy> synergies = new Array<>();
    private final PetSynergyExtraEffectReq extraEffectReq = new PetSynergyExtraEffectReq();
    private final PetSynergyEffect extraEffect = new PetSynergyEffect();
    private final String title;

    public PetSynergyGroup(JsonValue jsonValue) {
        title = jsonValue.getString("title");
        JsonValue syngStep = jsonValue.get("steps");

        // Steps are added in JSON order, and each one gets this group as its parent.
        for (JsonValue step : syngStep) {
            PetSynergy synergy = new PetSynergy(this);
            synergy.load(step);
            this.synergies.add(synergy);
        }

        // Without "extra", extraEffectReq is never loaded, so its type and id stay null and
        // extraEffect stays empty.
        JsonValue extra = jsonValue.get("extra");
        if (extra != null) {
            extraEffectReq.load(extra.get("req"));
            extraEffect.load(extra);
        }
    }

    public Array<PetSynergy> getSynergies() {
        return synergies;
    }

    public String getTitle() {
        return title;
    }

    public PetSynergyExtraEffectReq getExtraEffectReq() {
        return extraEffectReq;
    }

    public PetSynergyEffect getExtraEffect() {
        return extraEffect;
    }

    /**
     * Looks up the required item's title in the manager matching its type and translates it. That
     * name and the effect text then fill the IF_YOU_ALSO_HAVE_X_EQUIP_INFO pattern, for example
     * "book title" plus the boost text.
     */
    public CharSequence getExtraEffectDescription() {
        Localization localization = API.get(Localization.class);

        String ifYouHave = I18NKeys.IF_YOU_ALSO_HAVE_X_EQUIP_INFO.getKey();
        CharSequence effectDescription = extraEffect.getDescription();

        return switch (extraEffectReq.getType()) {
            case BOOK -> {
                String bookName = localization.getTranslatedKey(BooksManager.getItemData(extraEffectReq.getId()).getTitle()).toString();
                yield localization.format(ifYouHave, bookName, effectDescription);
            }
            case HERB -> {
                String herbName = localization.getTranslatedKey(FarmManager.getItemData(extraEffectReq.getId()).getTitle()).toString();
                yield localization.format(ifYouHave, herbName, effectDescription);
            }
            case DRONE_PART -> {
                String partName = localization.getTranslatedKey(DronesManager.getPartData(extraEffectReq.getId()).getTitle()).toString();
                yield localization.format(ifYouHave, partName, effectDescription);
            }
            // Falls back to the bare effect text without the condition.
            default -> effectDescription;
        };
    }

    /**
     * The first step decides the icon: a family requirement uses that family's icon, and anything
     * else uses the general synergy icon. The group needs at least one step, because Array.first
     * throws on an empty array.
     */
    public Drawable getDrawable() {

        PetSynergyReq req = synergies.first().getRequirement();
        if (req.getType() == PetSynergyReq.ReqType.FAMILY_AMOUNT) {
            return PetsManager.getFamilyData(req.getFamilyId()).getDrawable();
        } else {
            return Resources.getDrawable("global/pets/synergy/ui-synergy-icon-general");
        }
    }
}
