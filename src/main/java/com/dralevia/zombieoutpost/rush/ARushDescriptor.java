/*
 * Abstract base type for rush descriptors; it declares no members, so subclasses supply all data.
 */
package com.dralevia.zombieoutpost.rush;

public abstract class ARushDescriptor {
}
