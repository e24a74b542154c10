/*
 * Holds one asset's request and server-reply fields for JSON exchange; the transient status code
 * and local identifier are skipped by libGDX Json.
 */
package com.dralevia.engine.resources.remote;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@Setter
@ToString
@Getter
public class AssetRequest {
    String category;
    String identifier;
    String hash;
    String downloadURL;
    String status;
    String failureReason;
    transient int statusCode;
    transient String localIdentifier;
}
