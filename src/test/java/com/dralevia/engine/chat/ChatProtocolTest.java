/*
 * Round-trips chat protocol buffers messages through their byte form. Commands and notifications
 * carry their body as a nested message serialized into a bytes field. A reader parses the outer
 * message first, then parses the payload by the type named in commandType or notificationType. The
 * second test pins down field presence: hasX reports whether a field was set, even when its value
 * is empty.
 */
package com.dralevia.engine.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralevia.engine.chat.protobuf.ChatProtocol;
import com.google.protobuf.ByteString;

import org.junit.Test;

public class ChatProtocolTest {

    @Test
    public void commandAndAckSurviveTheWire() throws Exception {
        // The room request is serialized to a ByteString and placed in the command's payload; the
        // command itself does not record the payload's message type.
        ChatProtocol.JoinRoomRequest join = ChatProtocol.JoinRoomRequest.newBuilder().setRoomName("global-en").build();
        ChatProtocol.Command command = ChatProtocol.Command.newBuilder()
                .setUid(42L)
                .setCommandType(ChatProtocol.CommandType.JOIN_ROOM)
                .setPayload(join.toByteString())
                .build();

        // A full encode and decode, as a receiver would see it.
        ChatProtocol.Command received = ChatProtocol.Command.parseFrom(command.toByteArray());
        assertEquals(ChatProtocol.CommandType.JOIN_ROOM, received.getCommandType());
        // The payload is parsed as JoinRoomRequest because the command type says JOIN_ROOM.
        assertEquals("global-en", ChatProtocol.JoinRoomRequest.parseFrom(received.getPayload()).getRoomName());

        // Three levels of nesting: the auth response sits in the ack's response, and the ack sits
        // in the notification's payload.
        ChatProtocol.AuthResponsePacket auth = ChatProtocol.AuthResponsePacket.newBuilder().addBlockedUsers("troll").build();
        ChatProtocol.CommandAck ack = ChatProtocol.CommandAck.newBuilder()
                .setUid(42L).setSuccess(true).setResponse(auth.toByteString()).build();
        ChatProtocol.Notification notification = ChatProtocol.Notification.newBuilder()
                .setNotificationType(ChatProtocol.NotificationType.ACK)
                .setPayload(ack.toByteString())
                .build();

        // Parses from a ByteString rather than a byte array, the other parseFrom overload.
        ChatProtocol.Notification parsed = ChatProtocol.Notification.parseFrom(ByteString.copyFrom(notification.toByteArray()));
        assertEquals(ChatProtocol.NotificationType.ACK, parsed.getNotificationType());
        // Each inner level is parsed separately from the bytes field of the level above.
        ChatProtocol.CommandAck parsedAck = ChatProtocol.CommandAck.parseFrom(parsed.getPayload());
        assertEquals(42L, parsedAck.getUid());
        assertTrue(parsedAck.hasResponse());
        assertEquals("troll", ChatProtocol.AuthResponsePacket.parseFrom(parsedAck.getResponse()).getBlockedUsers(0));
    }

    /**
     * handleAck calls onSuccess() for an ack without a response and registers a gift only for a
     * message with one: both rest on field presence surviving serialization.
     */
    @Test
    public void absentOptionalFieldsStayAbsent() throws Exception {
        // An ack built without setResponse must decode with hasResponse false.
        ChatProtocol.CommandAck ack = ChatProtocol.CommandAck.parseFrom(
                ChatProtocol.CommandAck.newBuilder().setUid(7L).setSuccess(true).build().toByteArray());
        assertFalse(ack.hasResponse());

        // A response set to zero bytes still counts as set, so presence, not length, tells the two
        // cases apart.
        ChatProtocol.CommandAck emptyResponse = ChatProtocol.CommandAck.parseFrom(
                ChatProtocol.CommandAck.newBuilder().setResponse(ByteString.EMPTY).build().toByteArray());
        assertTrue(emptyResponse.hasResponse());

        ChatProtocol.ChatMessageStructure plain = ChatProtocol.ChatMessageStructure.parseFrom(
                ChatProtocol.ChatMessageStructure.newBuilder().setUid("m1").setContent("hi").build().toByteArray());
        assertFalse(plain.hasGiftId());
        // An empty gift id likewise decodes as present, so readers must test hasGiftId rather than
        // compare against an empty string.
        ChatProtocol.ChatMessageStructure gift = ChatProtocol.ChatMessageStructure.parseFrom(
                ChatProtocol.ChatMessageStructure.newBuilder().setUid("m2").setGiftId("").build().toByteArray());
        assertTrue(gift.hasGiftId());
    }
}
