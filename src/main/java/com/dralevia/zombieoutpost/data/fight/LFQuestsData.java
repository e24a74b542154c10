/*
 * Loads live-fight campaigns and their quest templates from JSON, and resolves quest references
 * against them. read() clears every index, then keeps each campaign whose id is non-blank and not
 * yet seen. Each kept campaign's templates are indexed by the reference "campaignId.questId", and
 * also by plain id when only one campaign uses that id. Lookups take either a qualified reference
 * or a bare id, and a bare id matches only when exactly one campaign holds it. Each template keeps
 * its raw JSON and a reward payload, and copyForRuntime makes a per-use copy of it.
 */
package com.dralevia.zombieoutpost.data.fight;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestType;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.ILFQuest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class LFQuestsData implements Json.Serializable {
    /**
     * References split at the first dot, so "c1.q.x" parses as campaign "c1" and quest "q.x".
     */
    private static final String QUEST_REFERENCE_SEPARATOR = ".";
    private static final Logger log = LoggerFactory.getLogger(LFQuestsData.class);
    private final Array<LFCampaignModel> campaigns = new Array<>();
    private final ObjectMap<String, LFCampaignModel> campaignMap = new ObjectMap<>();
    /**
     * Templates by plain quest id; ids that occur in more than one campaign are left out.
     */
    private final ObjectMap<String, LFQuestModel> questTemplateMap = new ObjectMap<>();
    /**
     * Keyed by qualified reference; this holds every template with a non-blank id, including those
     * whose plain id is ambiguous.
     */
    private final ObjectMap<String, QuestTemplateReference> questTemplateReferenceMap = new ObjectMap<>();
    /**
     * Remembers plain ids already dropped for ambiguity, so a third campaign using the same id
     * cannot re-add it to questTemplateMap.
     */
    private final ObjectSet<String> ambiguousQuestTemplateIds = new ObjectSet<>();

    @Override
    public void write(Json json) {
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        campaigns.clear();
        campaignMap.clear();
        questTemplateMap.clear();
        questTemplateReferenceMap.clear();
        ambiguousQuestTemplateIds.clear();

        // With null data every index stays empty after the clears above.
        if (jsonData == null) return;

        JsonValue campaignsValue = jsonData.get("campaigns");
        if (campaignsValue == null || !campaignsValue.isArray()) {
            log.warn("LF quests data has no valid 'campaigns' array.");
            return;
        }

        readCampaigns(json, campaignsValue);
    }

    private void readCampaigns(Json json, JsonValue campaignsValue) {
        for (JsonValue campaignValue : campaignsValue) {
            // readValue calls LFCampaignModel.read through Json.Serializable, so template parsing
            // and id generation happen inside this call.
            LFCampaignModel campaign = json.readValue(LFCampaignModel.class, campaignValue);
            if (campaign == null || campaign.getId() == null || campaign.getId().trim().isEmpty()) {
                log.warn("Skipping LF campaign with missing id.");
                continue;
            }

            // The first campaign with a given id wins; a later duplicate is neither listed nor
            // indexed.
            if (campaignMap.containsKey(campaign.getId())) {
                log.warn("Duplicate LF campaign id '{}' ignored.", campaign.getId());
                continue;
            }

            campaigns.add(campaign);
            campaignMap.put(campaign.getId(), campaign);
            indexCampaignTemplates(campaign);
        }
    }

    private void indexCampaignTemplates(LFCampaignModel campaign) {
        String campaignId = campaign.getId();
        for (LFQuestModel questTemplate : campaign.getQuestTemplates()) {
            String questId = questTemplate.getId();
            if (questId == null || questId.trim().isEmpty()) continue;

            // Every template is indexed by its campaign-qualified reference.
            String qualifiedReference = toQualifiedQuestReference(campaignId, questId);
            questTemplateReferenceMap.put(qualifiedReference, new QuestTemplateReference(campaignId, questId, questTemplate));

            // The plain-id map only keeps ids that are unique across campaigns.
            if (ambiguousQuestTemplateIds.contains(questId)) {
                continue;
            }

            if (!questTemplateMap.containsKey(questId)) {
                questTemplateMap.put(questId, questTemplate);
            } else {
                questTemplateMap.remove(questId);
                ambiguousQuestTemplateIds.add(questId);
            }
        }
    }

    public LFCampaignModel getCampaignById(String campaignId) {
        return campaignMap.get(campaignId);
    }

    public LFQuestModel getTemplateById(String questRef) {
        QuestTemplateReference reference = resolveTemplateReference(questRef);
        return reference == null ? null : reference.getQuestTemplate();
    }

    /**
     * A qualified reference is a single map lookup. A bare id scans the campaigns in load order
     * and returns null as soon as a second campaign holds it. Each call builds a new reference
     * object.
     */
    public QuestTemplateReference resolveTemplateReference(String rawQuestRef) {
        if (rawQuestRef == null) return null;

        String questRef = rawQuestRef.trim();
        if (questRef.isEmpty()) return null;

        QuestReferenceParts parts = splitQuestReference(questRef);
        // Null for malformed input such as ".q" or "c.".
        if (parts == null) return null;

        if (parts.isQualified()) {
            // The key is rebuilt from trimmed parts, so " c.q " resolves the same as "c.q".
            String qualifiedReference = toQualifiedQuestReference(parts.getCampaignId(), parts.getQuestId());
            return questTemplateReferenceMap.get(qualifiedReference);
        }

        QuestTemplateReference result = null;
        for (LFCampaignModel campaign : campaigns) {
            LFQuestModel questTemplate = campaign.getQuestTemplateById(parts.getQuestId());
            if (questTemplate == null) continue;
            if (result != null) {
                return null;
            }
            result = new QuestTemplateReference(campaign.getId(), parts.getQuestId(), questTemplate);
        }

        return result;
    }

    /**
     * A qualified reference is never ambiguous. The loop stops at the second campaign that matches
     * the id.
     */
    public boolean isQuestIdAmbiguous(String questRef) {
        if (questRef == null) return false;

        String normalized = questRef.trim();
        if (normalized.isEmpty() || isQualifiedQuestReference(normalized)) {
            return false;
        }

        int matchCount = 0;
        for (LFCampaignModel campaign : campaigns) {
            if (campaign.getQuestTemplateById(normalized) != null) {
                matchCount++;
                if (matchCount > 1) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isQualifiedQuestReference(String questRef) {
        QuestReferenceParts parts = splitQuestReference(questRef);
        return parts != null && parts.isQualified();
    }

    public static String toQualifiedQuestReference(String campaignId, String questId) {
        return campaignId + QUEST_REFERENCE_SEPARATOR + questId;
    }

    /**
     * "c1.q1" gives ("c1", "q1"); "q1" gives (null, "q1"); blank input or a dot at either end
     * gives null.
     */
    public static QuestReferenceParts splitQuestReference(String rawQuestRef) {
        if (rawQuestRef == null) return null;

        String questRef = rawQuestRef.trim();
        if (questRef.isEmpty()) return null;

        int separatorIndex = questRef.indexOf(QUEST_REFERENCE_SEPARATOR);
        if (separatorIndex < 0) {
            return new QuestReferenceParts(null, questRef);
        }

        // A dot at the first or last position would leave one side empty.
        if (separatorIndex == 0 || separatorIndex >= questRef.length() - 1) {
            return null;
        }

        String campaignId = questRef.substring(0, separatorIndex).trim();
        String questId = questRef.substring(separatorIndex + QUEST_REFERENCE_SEPARATOR.length()).trim();
        if (campaignId.isEmpty() || questId.isEmpty()) {
            return null;
        }

        return new QuestReferenceParts(campaignId, questId);
    }

    /**
     * The payload is tagged with a fixed origin and origin type, so rewards from these quests
     * carry the same label.
     */
    private static RewardPayload createRewardPayload(JsonValue rewardValue) {
        if (rewardValue == null) return null;
        RewardPayload rewardPayload = new RewardPayload(rewardValue);
        rewardPayload.setOriginType("lf_quest");
        rewardPayload.setOrigin("lf_quest");
        return rewardPayload;
    }

    @AllArgsConstructor
    @Getter
    public static class QuestReferenceParts {
        private final String campaignId;
        private final String questId;

        /**
         * A blank campaign id counts as a bare reference.
         */
        public boolean isQualified() {
            return campaignId != null && !campaignId.trim().isEmpty();
        }
    }

    @AllArgsConstructor
    @Getter
    public static class QuestTemplateReference {
        private final String campaignId;
        private final String questId;
        private final LFQuestModel questTemplate;

        public String getQualifiedQuestId() {
            return LFQuestsData.toQualifiedQuestReference(campaignId, questId);
        }
    }

    @Getter
    @Setter
    public static class LFCampaignModel implements Json.Serializable {
        private String id;
        /**
         * Both stay at -1 when the JSON leaves them out.
         */
        private int minMissionLevel = -1;
        private int maxMissionLevel = -1;
        private final Array<LFQuestModel> questTemplates = new Array<>();
        private final ObjectMap<String, LFQuestModel> templateMap = new ObjectMap<>();

        @Override
        public void write(Json json) {
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            // The id is read first because generated template ids are built from it.
            id = jsonData.getString("id", null);
            minMissionLevel = jsonData.getInt("minMissionLevel", minMissionLevel);
            maxMissionLevel = jsonData.getInt("maxMissionLevel", maxMissionLevel);
            questTemplates.clear();
            templateMap.clear();

            JsonValue templatesValue = jsonData.get("questTemplates");
            if (templatesValue == null || !templatesValue.isArray()) {
                return;
            }

            // The index advances only for kept templates. Campaign "c" with templates [no id, "a",
            // no id] yields "c_quest_0", "a", "c_quest_2". A generated id that equals an explicit
            // id is dropped as a duplicate.
            int autoGeneratedIndex = 0;
            for (JsonValue templateValue : templatesValue) {
                LFQuestModel questTemplate = json.readValue(LFQuestModel.class, templateValue);
                if (questTemplate == null) continue;

                if (questTemplate.getId() == null || questTemplate.getId().trim().isEmpty()) {
                    questTemplate.setId(id + "_quest_" + autoGeneratedIndex);
                }

                if (templateMap.containsKey(questTemplate.getId())) {
                    log.warn("Duplicate LF quest template id '{}' in campaign '{}'. Keeping first.",
                            questTemplate.getId(),
                            id);
                    continue;
                }

                questTemplates.add(questTemplate);
                templateMap.put(questTemplate.getId(), questTemplate);
                autoGeneratedIndex++;
            }
        }

        /**
         * Rebuilds the map after questTemplates is changed directly. Blank ids are skipped and the
         * first template with a given id wins; unlike read, no ids are generated.
         */
        public void rebuildTemplateMap() {
            templateMap.clear();
            for (LFQuestModel questTemplate : questTemplates) {
                if (questTemplate.getId() == null || questTemplate.getId().trim().isEmpty()) continue;
                if (!templateMap.containsKey(questTemplate.getId())) {
                    templateMap.put(questTemplate.getId(), questTemplate);
                }
            }
        }

        public LFQuestModel getQuestTemplateById(String questId) {
            return templateMap.get(questId);
        }
    }

    @Setter
    @Getter
    public static class LFQuestModel implements Json.Serializable {
        private LFQuestType type;
        private String id;
        private String templateJson;
        private String rewardJson;
        private RewardPayload rewardPayload;
        private ILFQuest logic;

        @Override
        public void write(Json json) {
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            // Read with fromId from the "type" string, which is null when the key is absent.
            type = LFQuestType.fromId(jsonData.getString("type", null));
            id = jsonData.getString("id", null);
            // Keeps the whole template object as JSON text, reward included.
            templateJson = jsonData.toString();
            // The reward sits under key "r"; without it both rewardJson and rewardPayload are
            // null.
            JsonValue rewardValue = jsonData.get("r");
            rewardJson = rewardValue != null ? rewardValue.toString() : null;
            rewardPayload = createRewardPayload(rewardValue);
        }

        /**
         * The copy shares the same rewardPayload object and leaves logic null, so each runtime
         * copy gets its own logic.
         */
        public LFQuestModel copyForRuntime() {
            LFQuestModel copy = new LFQuestModel();
            copy.type = type;
            copy.id = id;
            copy.templateJson = templateJson;
            copy.rewardJson = rewardJson;
            copy.rewardPayload = rewardPayload;
            return copy;
        }
    }
}
