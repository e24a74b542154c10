/*
 * Immutable, serializable value describing one notification kind: its name, channel and numeric
 * id, title, description, whether it can be toggled, and a row description.
 */
package com.dralevia.engine.platform;

import java.io.Serializable;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor
@Data
@ToString
public class NotificationType implements Serializable {

    private final String name;
    private final String channelId;
    private final int notificationId;
    private final String title;
    private final String description;
    private final boolean toggleable;
    private final String rowDescription;
}
