/*
 * Carries a new FCM token to listeners. quickFire takes a pooled instance, sets the token and
 * fires it, and fireEvent then returns the instance to its pool.
 */
package com.dralevia.engine.events;

import com.dralevia.engine.api.API;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @brief event stands for a new fcm token for the application
 */

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class FCMTokenUpdatedEvent extends Event {

    private String fcmToken;

    public static void quickFire(String token) {
        FCMTokenUpdatedEvent event = API.get(EventModule.class).obtainFreeEvent(FCMTokenUpdatedEvent.class);

        event.setFcmToken(token);

        API.get(EventModule.class).fireEvent(event);
    }
}
