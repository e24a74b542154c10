/*
 * Fixed list of downloadable resource categories, each with a string identifier and a
 * ResourceCategoryType. The string identifier is what other code matches on: DownloadState keys
 * its maps by it, and getFromStringIdentifier turns it back into a constant. Several categories
 * share a type, so the type alone does not identify a category.
 */
package com.dralevia.zombieoutpost.resources;

public enum ResourceCategory {

    GLOBAL_DATA("globaldata", ResourceCategoryType.FILES),

    GLOBAL_SOUNDBANKS("global-soundbanks", ResourceCategoryType.SOUNDBANKS),
    GLOBAL_TALOS("global-talos", ResourceCategoryType.TALOS),

    ASM_PREVIEW("asm-preview", ResourceCategoryType.FILES),

    ASM_LOCALIZATION("asm-localization", ResourceCategoryType.LOCALIZATION),
    ASM_DATA("asm-data", ResourceCategoryType.FILES),
    ASM_UI("asm-ui", ResourceCategoryType.UI),
    ASM_TALOS("asm-talos", ResourceCategoryType.TALOS),
    ASM_SOUNDBANKS("asm-soundbanks", ResourceCategoryType.SOUNDBANKS),

    RUSH_SOUNDBANKS("rush-soundbanks", ResourceCategoryType.SOUNDBANKS),

    LOCATION_GLOBAL_DATA("location-globaldata", ResourceCategoryType.FILES),
    LOCATION_GLOBAL_LOCALIZATION("location-global-localization", ResourceCategoryType.LOCALIZATION),

    LOCATION_DATA("location-data", ResourceCategoryType.FILES),
    LOCATION_LOCALIZATION("location-localization", ResourceCategoryType.LOCALIZATION),
    LOCATION_UI("location-ui", ResourceCategoryType.UI),
    LOCATION_TALOS("location-talos", ResourceCategoryType.TALOS),
    LOCATION_SOUNDBANKS("location-soundbanks", ResourceCategoryType.SOUNDBANKS),
    LOCATION_GLOBAL_UI("location-global-ui", ResourceCategoryType.UI),

    RUSH_DESCRIPTOR("rush-descriptor", ResourceCategoryType.FILES),
    RUSH_UI("rush-ui", ResourceCategoryType.UI),
    RUSH_PREVIEW("rush-preview", ResourceCategoryType.FILES),
    RUSH_UIX("rush-uix", ResourceCategoryType.FILES),
    RUSH_LOCALIZATION("rush-localization", ResourceCategoryType.LOCALIZATION),
    RUSH_SPINES("rush-spines", ResourceCategoryType.FILES),

    ROADMAP_DESCRIPTOR("roadmap-descriptor", ResourceCategoryType.FILES),

    ROADMAP_UI("roadmap-ui", ResourceCategoryType.UI),
    ROADMAP_UIX("roadmap-uix", ResourceCategoryType.FILES),
    ROADMAP_LOCALIZATION("roadmap-localization", ResourceCategoryType.LOCALIZATION),
    ROADMAP_SPINES("roadmap-spines", ResourceCategoryType.FILES),
    ROADMAP_SOUNDBANKS("roadmap-soundbanks", ResourceCategoryType.SOUNDBANKS),

    /**
     * Its string identifier is fight-data, so string lookups must use that, not a form of the
     * constant name.
     */
    FIGHT_LOCATION("fight-data", ResourceCategoryType.FILES),
    FIGHT_TALOS("fight-talos", ResourceCategoryType.TALOS),

    FIGHT_GLOBAL("fight-global-data", ResourceCategoryType.FILES),
    ;


    private final ResourceCategoryType type;
    /**
     * Match key for getFromStringIdentifier; each constant has a different value, so a lookup
     * finds at most one.
     */
    public final String stringIdentifier;

    public ResourceCategoryType getType() {
        return type;
    }

    ResourceCategory(String stringIdentifier, ResourceCategoryType type) {
        this.type = type;
        this.stringIdentifier = stringIdentifier;
    }

    /**
     * Linear scan over values() returning the first constant whose identifier equals the argument;
     * an unknown string or null returns null, since equals(null) is false.
     */
    public static ResourceCategory getFromStringIdentifier(String stringIdentifier) {
        for (ResourceCategory category: values()) {
            if (category.stringIdentifier.equals(stringIdentifier)) {
                return category;
            }
        }
        return null;
    }
}
