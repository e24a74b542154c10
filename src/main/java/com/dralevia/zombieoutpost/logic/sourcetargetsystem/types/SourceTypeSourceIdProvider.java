/*
 * Supplies the string id that identifies a source type.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.types;

public interface SourceTypeSourceIdProvider {
    String getSourceId();
}
