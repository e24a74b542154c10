/*
 * Request body carrying one message id, with accessors, equals, hashCode and toString generated by
 * Lombok's @Data.
 */
package com.dralevia.engine.inbox;

import lombok.Data;

@Data
public class InboxMessageIdBody {
    String messageId;
}
