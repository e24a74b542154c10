/*
 * Lombok @Data holder for the gem count a deep link grants.
 */
package com.dralevia.engine.logic.data;

import lombok.Data;

/**
 * Contains all the data that can come from deep links
 */
@Data
public class DeepLinkData {
    private int gemsToGive;
}
