/*
 * Declares four callbacks an implementing object supplies: refreshing its data, removing itself,
 * taking a Person and hiding quickly.
 */
package com.dralevia.zombieoutpost.game.gamelogic.bubbles;

import com.dralevia.zombieoutpost.game.gamelogic.people.Person;

public interface Attachable{

	void updateData();

	void removeAttachable();

	void attachPerson(Person person);

	void quickHide();
}
