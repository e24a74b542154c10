/*
 * Holds a location's identifier; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.dralevia.zombieoutpost.resources.main;

import lombok.Data;

@Data
public class LocationModel {
    private String locationIdentifier;
}
