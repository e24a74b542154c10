/*
 * Turns a remote configuration JSON document into a version pair and a list of blocks, each
 * holding named raw JSON configs, through libGDX Json.Serializable callbacks. Json calls read on
 * the outer object, which reads "blocks" into Block instances, whose read in turn reads
 * "block_configs" into BlockConfig instances. Missing strings default to "unknown". write does
 * nothing, so these classes only deserialize.
 */
package com.dralevia.engine.aqremoteconfig;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AQRemoteConfig implements Json.Serializable {

    private static final Logger log = LoggerFactory.getLogger(AQRemoteConfig.class);
    private String calver;
    private String bundleVersion;
    private Array<Block> blocks = new Array<>();
    public String getCalver() {
        return calver;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    public Array<Block> getBlocks() { return blocks; }

    @Override
    public void read(Json json, JsonValue jsonData) {
        this.calver = jsonData.getString("calver", "unknown");
        this.bundleVersion = jsonData.getString("bundle_version", "unknown");
        try {
            // If the blocks array fails to parse, the error is logged and blocks keeps its earlier
            // value, an empty Array for a fresh instance, so the version fields are still usable.
            this.blocks = json.readValue("blocks", Array.class, Block.class, jsonData);
        } catch (Exception e) {
            log.error("Error reading AQRemoteConfig blocks", e);
        }
    }

    @Override
    public void write(Json json) {

    }


    public static class BlockConfig implements Json.Serializable{
        private String name;
        private JsonValue jsonConfig;

        public String getName() {
            return name;
        }

        public JsonValue getJsonConfig() {
            return jsonConfig;
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            this.name = jsonData.getString("name", "unknown");
            // Kept as the raw JsonValue, null when "json_config" is absent, leaving callers to
            // interpret its shape.
            this.jsonConfig = jsonData.get("json_config");
        }

        @Override
        public void write(Json json) {

        }
    }

    public static class Block implements Json.Serializable{
        private String type;
        private String blockCalver;
        private Array<BlockConfig> blockConfigs = new Array<>();

        public String getType() {
            return type;
        }

        public String getBlockCalver() {
            return blockCalver;
        }

        public Array<BlockConfig> getBlockConfigs() {
            return blockConfigs;
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            this.type = jsonData.getString("type", "unknown");
            this.blockCalver = jsonData.getString("block_calver", "unknown");
            try {
                // A parse failure here is logged and leaves this block's configs at their earlier
                // value, without failing the enclosing blocks array.
                this.blockConfigs = json.readValue("block_configs", Array.class, BlockConfig.class, jsonData);
            } catch (Exception e) {
                log.error("Error parsing BlockConfigs", e);
            }
        }

        @Override
        public void write(Json json) {

        }
    }
}
