/*
 * Reads a list of scripted conversations from JSON and finds them by id. Each conversation holds
 * an ordered list of steps. Each step names the left and right participants, which side speaks,
 * the line of text and an optional speaker title. Reading goes top-down: the outer read hands each
 * entry to Json, which calls the nested read methods. Only reading is filled in.
 */
package com.dralevia.zombieoutpost.data.conversations;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import lombok.Data;
import lombok.Getter;

@Data
public class ConversationData implements Json.Serializable {
    private int version;

    private Array<ConversationModel> conversations = new Array<>();

    @Override
    public void write(Json json) {
        // Not implemented
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // A file without a version field is treated as version 1.
        version = jsonData.getInt("version", 1);

        // Clearing first means reading into a reused instance replaces its conversations rather
        // than appending to them.
        conversations.clear();
        JsonValue conversationsValue = jsonData.get("conversations");
        // A missing conversations key leaves the list empty instead of failing.
        if (conversationsValue != null) {
            for (JsonValue conversationValue : conversationsValue) {
                ConversationModel conversation = json.readValue(ConversationModel.class, conversationValue);
                conversations.add(conversation);
            }
        }
    }

    public static class ConversationModel implements Json.Serializable {
        @Getter
        private String id;

        @Getter
        private final Array<ConversationStep> steps = new Array<>();

        @Override
        public void write(Json json) {
            // Not implemented
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            id = jsonData.getString("id");

            // Steps are cleared and refilled in file order, which is the order in which they are
            // stored.
            steps.clear();
            JsonValue stepsValue = jsonData.get("steps");
            if (stepsValue != null) {
                for (JsonValue stepValue : stepsValue) {
                    ConversationStep step = json.readValue(ConversationStep.class, stepValue);
                    steps.add(step);
                }
            }
        }
    }

    @Getter
    public static class ConversationStep implements Json.Serializable {
        private String left;
        private String right;
        private boolean leftSpeaking;
        private String text;
        private String speakerTitle;

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            left = jsonData.getString("left", null);
            right = jsonData.getString("right", null);
            // The speaker defaults to left; any value other than exactly "left", such as "right"
            // or "Left", makes the step right-speaking.
            leftSpeaking = jsonData.getString("speaker", "left").equals("left");
            text = jsonData.getString("text", null);
            speakerTitle = jsonData.getString("title", null);
        }

        public boolean isRightSpeaking() {
            return !leftSpeaking;
        }
    }

    /**
     * Linear scan in load order; the first match wins, and null is returned when no conversation
     * has the given id.
     */
    public ConversationModel getConversationById(String id) {
        for (ConversationModel conversation : conversations) {
            if (conversation.getId().equals(id)) {
                return conversation;
            }
        }
        return null;
    }


}
