/*
 * Defines the content items an inbox message can show: text, titles, banners, prize and reward
 * payloads, and buttons. Each item is built straight from its JSON object. Every JsonValue
 * constructor passes the JSON up to ContentItem, which calls the subclass's load, so fields are
 * filled during construction. ButtonsContent groups Button items read from a JSON array and can be
 * copied into a pooled instance.
 */
package com.dralevia.engine.inbox;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;

import lombok.Getter;
import lombok.Setter;

public class NewsData {
    public static class Button extends ContentItem {
        @Getter
        private String id;

        @Getter
        private String url;

        @Getter
        @Setter
        private Actor attachedActor; // the actor that is attached to the button

        public Button(JsonValue jsonValue) {
            super(jsonValue);
        }

        @Override
        protected void load(JsonValue jsonValue) {
            type = jsonValue.getString("type", "");
            id = jsonValue.getString("id", null);
            url = jsonValue.getString("url", null);
            attachedActor = null;
        }
    }

    public static class ButtonsContent extends ContentItem {
        @Getter
        private Array<Button> buttons;

        protected ButtonsContent(JsonValue jsonValue) {
            super(jsonValue);
        }

        /**
         * Pools.obtain in copy builds instances through this no-arg constructor. It runs no load,
         * so buttons stays null until load or copy sets it.
         */
        public ButtonsContent() {

        }

        @Override
        public void load(JsonValue jsonValue) {
            buttons = new Array<>();

            // Any value other than a JSON array gives an empty button list.
            if(jsonValue.isArray()) {
                for(JsonValue buttonValue : jsonValue) {
                    Button button = new Button(buttonValue);
                    buttons.add(button);
                }

            }
        }

        public ButtonsContent copy() {
            ButtonsContent buttonsContent = Pools.obtain(ButtonsContent.class);
            // The list is new but holds the same Button objects, so attached actors are shared
            // with the original.
            buttonsContent.buttons = new Array<>(buttons);
            return buttonsContent;
        }
    }

    public static class RewardContent extends ContentItem {
        @Getter
        private String payload;

        @Getter
        private String rewardType;

        public RewardContent(JsonValue jsonValue) {
            super(jsonValue);
        }

        @Override
        protected void load(JsonValue jsonValue) {
            type = jsonValue.getString("type");
            payload = jsonValue.getString("payload", "");
            rewardType = jsonValue.getString("rewardType", "");
        }
    }

    public static class BannerContent extends ContentItem {
        @Getter
        private String imgUrl;

        public BannerContent(JsonValue jsonValue) {
            super(jsonValue);
        }

        @Override
        protected void load(JsonValue jsonValue) {
            type = jsonValue.getString("type");
            imgUrl = jsonValue.getString("imgUrl", "");
        }
    }

    public static class PrizesContent extends ContentItem {
        @Getter
        private String payload;

        public PrizesContent(JsonValue jsonValue) {
            super(jsonValue);
        }

        @Override
        protected void load(JsonValue jsonValue) {
            type = jsonValue.getString("type");
            payload = jsonValue.getString("payload", "");
        }
    }

    public static class TextContent extends ContentItem {
        @Getter
        private String text;

        public TextContent(JsonValue jsonValue) {
            super(jsonValue);
        }

        @Override
        protected void load(JsonValue jsonValue) {
            type = jsonValue.getString("type");
            text = jsonValue.getString("text", "");
        }
    }

    public static class TitleComponent extends ContentItem {
        @Getter
        private String title;

        public TitleComponent(JsonValue jsonValue) {
            super(jsonValue);
        }

        @Override
        protected void load(JsonValue jsonValue) {
            type = jsonValue.getString("type");
            title = jsonValue.getString("title", "");
        }
    }

    public abstract static class ContentItem {
        @Getter
        protected String type;

        public ContentItem() {
        }

        public ContentItem(JsonValue jsonValue) {
            // load runs from the superclass constructor, before the subclass's field initializers.
            // A subclass field given an initializer would therefore overwrite what load set, and
            // the subclasses here declare none.
            load(jsonValue);
        };
        protected abstract void load(JsonValue jsonValue);
    }



}
