/*
 * Pairs a local and a remote identifier; Lombok generates accessors, equality and the constructor.
 */
package com.dralevia.engine.resources.remote;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class IdentifierVersionWrapper {
    private String localIdentifier;
    private String remoteIdentifier;
}
