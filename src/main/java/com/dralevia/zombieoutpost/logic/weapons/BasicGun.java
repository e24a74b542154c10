/*
 * Ranged weapon variant that always reports the RANGED style. On top of the base name, damage and
 * cooldown, it reads cone angle, bullet count and accuracy from its XML element and exposes them
 * through getters.
 */
package com.dralevia.zombieoutpost.logic.weapons;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;

@Deprecated
public class BasicGun extends AbstractWeapon{

    private float coneAngle;
    private float bulletCount;
    private float accuracy;

    public float getConeAngle() {
        return coneAngle;
    }

    public float getBulletCount() {
        return bulletCount;
    }

    public float getAccuracy() {
        return accuracy;
    }

    @Override
    protected void initFrom(XmlReader.Element weaponElement) {
        // The super call comes first so the base fields are filled before the gun attributes.
        // Absent attributes default to a cone angle of 0, one bullet and accuracy 1.
        super.initFrom(weaponElement);
        this.coneAngle = weaponElement.getFloatAttribute("coneAngle", 0);
        this.bulletCount = weaponElement.getFloatAttribute("bulletCount", 1);
        this.accuracy = weaponElement.getFloatAttribute("accuracy", 1f);
    }

    @Override
    public FighterStyle getType() {
        return FighterStyle.RANGED;
    }

    private Vector2 temp = new Vector2();
    @Override
    public void onAttack(Person self, Person other) {

    }
}
