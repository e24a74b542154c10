/*
 * Implemented by anything that can supply a DropStrategy on request.
 */
package com.dralevia.zombieoutpost.data;

public interface HasDropStrategy {

    DropStrategy getDropStrategy();

}
