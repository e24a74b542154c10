/*
 * Single-step change applied to a bundle by the degrade service.
 */
package com.dralevia.zombieoutpost.pets.logic.tinder;

import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;

public interface DegradeAction {
    void apply(Bundle bundle);
}
