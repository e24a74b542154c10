package com.dralevia.zombieoutpost.data.gears;

/**
 * Three tag constants written in lowercase, so valueOf accepts only lowercase names.
 */
public enum PeacefulGearTags {
    token,
    special,
    consumable
}
