/*
 * Builds a character definition from an XML element, on top of the name, title, rarity and target
 * that the base class parses. The constructor reads flags, comma-separated tags and roles, a
 * weapon instance, an optional avatar cost, a reward payload and stat values. It then derives the
 * character type from the costs, the flags and a fixed list of default names. Unlock state is not
 * stored here: each call reads it from the save data's unlocked-character names.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.gamelogic.people.PersonType;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.weapons.AbstractWeapon;
import lombok.AccessLevel;
import lombok.Getter;

import java.util.Locale;

@Getter
public class CharacterData extends CosmeticsItemData {
    /**
     * isDefault matches names by equals, not identity. These names keep the BASIC type even when
     * they are exclusive, limited or a pass reward.
     */
    private final static Array<String> defaultCharacters = new Array<>();
    static {
        defaultCharacters.clear();
        defaultCharacters.add("mason");
        defaultCharacters.add("glen");
        defaultCharacters.add("ayita");
        defaultCharacters.add("cassidy");
    }

    private static final String FALLBACK_ICON_PATH = "global/profile/avatars/ui-chmini-mason";
    private String prefab;
    private String skinOverride;
    private boolean asm;
    @Getter(AccessLevel.NONE)
    private String iconPath;
    private boolean limited;
    @Getter(AccessLevel.NONE)
    private String descriptionKey;
    private String author;
    private boolean isMissionCharacter;
    private boolean isZombiePassReward;
    private ObjectSet<String> tags;
    private ObjectSet<PersonType> roles;

    @Getter
    private ObjectFloatMap<MStat> ownedStatsMap = new ObjectFloatMap<>();

    @Getter
    private final AbstractWeapon weaponInstance;

    @Getter
    private Cost avatarCost;
    @Getter
    private Cost<ICurrency> missionCurrencyCost;
    private int weight;

    @Getter
    private RewardPayload payload;

    public CharacterData (XmlReader.Element xmlData) {
        super(xmlData);

        // Relies on getName, which the super call has already filled.
        iconPath = "global/characters/ui-full-height-" + getName();

        prefab = xmlData.getAttribute("prefab", null);
        skinOverride = xmlData.getAttribute("skinOverride", null);
        asm = xmlData.getBooleanAttribute("asm", false);
        limited = xmlData.getBooleanAttribute("limited", false);
        if (xmlData.hasAttribute("description")) {
            descriptionKey = xmlData.getAttribute("description", "");
        }
        if (xmlData.hasAttribute("author")) {
            author = xmlData.getAttribute("author", "");
        }
        isMissionCharacter = xmlData.getBooleanAttribute("missionCharacter", false);
        isZombiePassReward = xmlData.getBooleanAttribute("zombiePass", false);

        tags = new ObjectSet<>();
        String string = xmlData.getAttribute("tags", "");
        // An absent or empty tags attribute splits into one empty string, so the set then holds a
        // single "" tag.
        String[] split = string.split(",");
        for (String s : split) {
            tags.add(s.trim());
        }

        roles = new ObjectSet<>();
        string = xmlData.getAttribute("roles", "");
        split = string.split(",");
        for (String s : split) {
            // Each role is trimmed and upper-cased with an English locale to match a PersonType
            // constant, so " ab " is looked up as "AB". A name with no matching constant makes
            // valueOf throw.
            roles.add(PersonType.valueOf(s.trim().toUpperCase(Locale.ENGLISH)));
        }

        weaponInstance = AbstractWeapon.generateInstance(xmlData.getChildByName("weapon"));

        if (xmlData.hasChild("avatarCost")) {
            XmlReader.Element avatarCostData = xmlData.getChildByName("avatarCost");
            String type = avatarCostData.getAttribute("type");
            // The type attribute is required, since getAttribute without a default throws when it
            // is missing. An iap cost sets weight to 9999. A missionCurrency cost uses its amount
            // as the weight, so amount 50 gives weight 50 and a cost of 50 black vouchers. Any
            // other type leaves both costs null.
            if (type.equalsIgnoreCase("iap")) {
                avatarCost = Cost.make(avatarCostData);
                weight = 9999;
            } else if (type.equalsIgnoreCase("missionCurrency")) {
                int amount = avatarCostData.getInt("amount");
                weight = amount;

                missionCurrencyCost = Cost.make(CustomCurrency.BLACK_VOUCHER,
                        amount, false);
            }
        }

        if (xmlData.hasChild("payload")) {
            XmlReader.Element payloadElement = xmlData.getChildByName("payload");
            payload = new RewardPayload(payloadElement);
            payload.setOriginType("character");
            payload.setOrigin("character");
        }

        if (xmlData.hasChild("stats")) {
            // Replaces the default empty map. Only hp and atk are read, and each is stored only
            // when present.
            ownedStatsMap = new ObjectFloatMap<>();
            XmlReader.Element stats = xmlData.getChildByName("stats");
            if (stats.hasAttribute("hp")) {
                ownedStatsMap.put(MStat.HP, stats.getFloat("hp"));
            }
            if (stats.hasAttribute("atk")) {
                ownedStatsMap.put(MStat.ATK, stats.getFloat("atk"));
            }
        }

        // SPECIAL needs a non-default name plus one of: no cost at all, pass reward, or limited. A
        // limited non-default character with an iap cost is SPECIAL, while "mason" with no cost
        // stays BASIC.
        if (isExclusive() || isZombiePassReward || isLimited()) {
            // should be marked special, unless it is a default character
            if (isDefault()) {
                characterType = CharacterType.BASIC;
            } else {
                characterType = CharacterType.SPECIAL;
            }
        } else {
            characterType = CharacterType.BASIC;
        }
    }

    private CharacterType characterType;

    public void setAsm(boolean asm) {
        this.asm = asm;
    }

    @Override
    public boolean isUnlocked () {
        // Looked up by name on every call, so it reflects unlocks recorded after this data was
        // parsed.
        return API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getUnlockedCharacters().contains(getName());
    }
    public boolean isDefault() {
        return defaultCharacters.contains(getName(), false);
    }

    public boolean isExclusive() {
        // True when neither cost was parsed, including when avatarCost has an unrecognised type.
        return avatarCost == null && missionCurrencyCost == null;
    }

    public CharSequence getTranslatedDescription() {
        String descTranslated = "";
        // Without a description attribute the result is an empty string and no lookup happens.
        if (descriptionKey != null) {
            descTranslated = API.get(Localization.class).getTranslatedKey(descriptionKey).toString();
        }
        return descTranslated;
    }

    public enum CharacterType {
        SPECIAL,
        BASIC
    }

    public Drawable getIcon () {
        return Resources.getDrawable(iconPath, Color.WHITE, FALLBACK_ICON_PATH);
    }

}
