/*
 * Lists the three specializations, each with its id, icon drawable name, two hex color strings and
 * a long value kept as openAnimSfx. fromId finds a type by its id.
 */
package com.dralevia.zombieoutpost.specialization.data;

public enum SpecializationType {
    GUNNER("gunner", "player-specialization-widgets-mini-icon-gunner", "#ffd428", "#fffc66", 2936986592l),
    SURVIVOR("survivor", "player-specialization-widgets-mini-icon-survivor", "#ff4e25", "#fbc97b", 3289993831l),
    DENIER("denier", "player-specialization-widgets-mini-icon-denier", "#47eaed", "#a9feea", 908212662l);


    /**
     * The long literal for each constant is autoboxed into the Long parameter.
     */
    private SpecializationType(String id, String iconPath, String color, String infoBackgroundColor, Long openAnimSfx) {
        this.id = id;
        this.iconPath = iconPath;
        this.color = color;
        this.infoBackgroundColor = infoBackgroundColor;
        this.openAnimSfx = openAnimSfx;
    }

    public String getId() {
        return id;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getColor() {
        return color;
    }

    public String getInfoBackgroundColor() {
        return infoBackgroundColor;
    }

    public Long getOpenAnimSfx() {
        return openAnimSfx;
    }

    final String id;
    final String iconPath;
    final String color;
    final String infoBackgroundColor;
    final Long openAnimSfx;

    /**
     * Linear scan with exact, case-sensitive matching; it returns null for a null or unknown id.
     */
    public static SpecializationType fromId(String id) {
        if(id == null) return null;
        for(SpecializationType type : SpecializationType.values()) {
            if(type.getId().equals(id)) return type;
        }
        return null;
    }
}
