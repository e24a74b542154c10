/*
 * Melee weapon whose attack damages the target by the attacker's damage value through the world's
 * damage system. It then pushes the target straight away from the attacker and posts a hit sound
 * event named after the attacker's character.
 */
package com.dralevia.zombieoutpost.logic.weapons;

import com.badlogic.gdx.math.Vector2;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;

public class BasicMeleeWeapon extends AbstractWeapon{

    @Override
    public FighterStyle getType() {
        return FighterStyle.MELEE;
    }

    private Vector2 temp = new Vector2();
    @Override
    public void onAttack(Person self, Person other) {
        World world = API.get(World.class);
        world.getDamageSystem().damagePerson(other, self.getDamage());
        // temp is reused on every call. The direction from self to other is normalised and then
        // scaled to 1000, so a target directly to the right gets the impulse (1000, 0). If both
        // positions coincide, nor leaves a zero vector and no push is applied.
        temp.set(other.getPosition()).sub(self.getPosition()).nor();
        temp.scl(1000f);
        other.addImpulse(temp.x, temp.y);
        AudioManager.postEventByName(self.getAkGameObject(), self.getCharacterName() + "_hit");
    }
}
