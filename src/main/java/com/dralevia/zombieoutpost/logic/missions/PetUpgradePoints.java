/*
 * Holds a mutable list of pet upgrade points; Lombok generates the getter, setter, equality and
 * string form from that one field.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.utils.Array;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class PetUpgradePoints {
    @Setter
    private Array<PetUpgradePoint> points = new Array<>();
}
