/*
 * Carries no data beyond the Event base, so its class alone identifies it.
 */
package com.dralevia.engine.events;

public class AttFlowCompleted extends Event {
}
