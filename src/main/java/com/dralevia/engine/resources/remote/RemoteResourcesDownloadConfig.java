/*
 * Holds a retry count; Lombok generates its getter, setter and equality.
 */
package com.dralevia.engine.resources.remote;

import lombok.Data;

@Data
public class RemoteResourcesDownloadConfig {
    private int retryCount;
}
