package com.dralevia.zombieoutpost.logic.readers;

import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.UnifiedRewardsData;

public class UnifiedRewardReaderUtils {

    /**
     * Insertion order is kept, so the last key is the newest version.
     */
    private final OrderedMap<Integer, AUnifiedRReader> asmReadersMap = new OrderedMap<>();
    private final UnifiedRewardReader unifiedReader = new UnifiedRewardReader();
    private final AUnifiedRReader asmFallbackReader;

    //default constructor to populate map with appropriate readers for every version
    public UnifiedRewardReaderUtils() {
        asmReadersMap.put(1, new RReaderV1());
        asmReadersMap.put(2, new RReaderV2());
        asmReadersMap.put(3, new RReaderV3());

        // Version 1 also serves any version that has no reader.
        asmFallbackReader = asmReadersMap.get(1);
    }

    /**
     * non-versionable parser
     *
     * @param rewardsData
     * @param unifiedXML
     */
    public void loadUnifiedFromXML(UnifiedRewardsData rewardsData, XmlReader.Element unifiedXML) {
        unifiedReader.setRewardsData(rewardsData);
        unifiedReader.read(unifiedXML);
    }

    /**
     * same as #loadUnifiedFromXML but with room / extra data
     * @param rewardsData
     * @param unifiedXML
     * @param roomXML
     */
    public void loadUnifiedFromXML(UnifiedRewardsData rewardsData, XmlReader.Element unifiedXML, XmlReader.Element roomXML){
        unifiedReader.setRewardsData(rewardsData);
        // Both elements write into the same data, so barriers from one can receive requirements
        // from the other. Values the room element sets replace the unified ones.
        unifiedReader.read(unifiedXML);
        unifiedReader.read(roomXML);
    }

    /**
     * versionable parser
     *
     * @param rewardsData core data
     * @param element     actual xml
     */
    public void loadASMFromXml(UnifiedRewardsData rewardsData, XmlReader.Element element) {

        // A missing version attribute means version 1.
        int version = element.getIntAttribute("version", 1);

        //fallback in any other case
        AUnifiedRReader reader = asmReadersMap.get(version, asmFallbackReader);
        // Reader instances are shared across calls, so the target data is rebound on every load.
        reader.setRewardsData(rewardsData);
        reader.read(element);
        // Defaults are filled only after all steps have run.
        rewardsData.populateDefaultValuesIfEmpty();
    }

    /**
     * use latest available reader to parse extra information outside of versioned xml element
     * @param rewardsData core data
     * @param specialXML extra xml info unavailable in versioned tags
     */
    public void loadASMExtraFromXml(UnifiedRewardsData rewardsData, XmlReader.Element specialXML){
        // This picks the last inserted version, currently V3, so a newer reader must be put last
        // in the constructor.
        AUnifiedRReader reader = asmReadersMap.get(asmReadersMap.orderedKeys().get(asmReadersMap.size - 1), asmFallbackReader);
        reader.setRewardsData(rewardsData);
        reader.read(specialXML);
    }


}
