/*
 * Holds one process-wide rush context in a static ContextData. setContextData fills every field
 * and marks it as rush, and the getters read it back. clearContextData nulls the ids, clears the
 * rush flag and sets the type to NONE.
 */
package com.dralevia.engine.logic.data;

import lombok.Getter;
import lombok.Setter;

public class RushContextWrapper {

    /**
     * Until the first set or clear call, type is null rather than NONE and isRush is false.
     */
    private static final ContextData context = new ContextData();

    public static void setContextData(String lteId, String lteName, String bucketId, ContextDataType type) {
        context.setType(type);
        context.setLteId(lteId);
        context.setLteName(lteName);
        context.setBucketId(bucketId);
        context.setRush(true);
    }

    public static String getLteId() {
        return context.getLteId();
    }

    public static String getLteName() {
        return context.getLteName();
    }

    public static String getBucketId() {
        return context.getBucketId();
    }

    public static ContextDataType getType() {
        return context.getType();
    }

    public static void clearContextData() {
        context.setLteId(null);
        context.setLteName(null);
        context.setBucketId(null);
        context.setRush(false);
        context.setType(ContextDataType.NONE);
    }

    public static boolean isRush() {
        return context.isRush();
    }

    @Setter
    @Getter
    private static class ContextData {
        private String lteId;
        private String lteName;
        private String bucketId;
        private boolean isRush;
        private ContextDataType type;

    }


}
