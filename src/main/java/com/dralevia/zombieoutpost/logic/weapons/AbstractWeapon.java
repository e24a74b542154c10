/*
 * Builds weapons from XML elements. generateInstance resolves the element's class attribute to a
 * subclass in the logic.weapons package under the app package, instantiates it reflectively and
 * calls initFrom. Subclasses extend initFrom to read their own attributes after the base name,
 * damage and cooldown, and they supply a fighter style and the attack effect.
 */
package com.dralevia.zombieoutpost.logic.weapons;

import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;

@Deprecated
public abstract class AbstractWeapon {

    private String name;
    private float baseDamage;
    private float coolDown;

    public String getName() {
        return name;
    }

    public float getBaseDamage() {
        return baseDamage;
    }

    public float getCoolDown() {
        return coolDown;
    }

    public static AbstractWeapon generateInstance(XmlReader.Element weaponElement) {
        String clazz = weaponElement.getAttribute("class");
        try {
            final Class weaponClass = ClassReflection.forName(BUILD_CONFIG_DATA.getAppPackage() + ".logic.weapons." + clazz);
            // Any failure is caught below, including an unknown class name, a subclass without a
            // usable no-argument constructor, or a class that is not an AbstractWeapon. It is
            // rethrown as an unchecked RuntimeException that carries only the original message.
            AbstractWeapon activeSkill = (AbstractWeapon) ClassReflection.newInstance(weaponClass);
            activeSkill.initFrom(weaponElement);
            return activeSkill;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    protected void initFrom(XmlReader.Element weaponElement) {
        this.name = weaponElement.getAttribute("name");
        // When the attributes are absent, damage defaults to 1 and cooldown to 0.2.
        this.baseDamage = weaponElement.getFloatAttribute("damage", 1f);
        this.coolDown = weaponElement.getFloatAttribute("cooldown", 0.2f);
    }

    public abstract FighterStyle getType();

    public abstract void onAttack(Person self, Person other);
}
