/*
 * Holds a support user's identity: the id is fixed at construction, while name, email and metadata
 * are set through chainable methods that each assign one field and return the same instance, so
 * unset fields stay null.
 */
package com.brivino;

import java.util.Map;

/**
 * This class holds user information
 */
public class BrivinoUser {
    private String userId;
    private String userName;
    private String email;
    private Map<String, String> metadata;

    public BrivinoUser(String userId) {
        this.userId = userId;
    }

    public BrivinoUser email(String email) {
        this.email = email;
        return this;
    }

    public BrivinoUser userName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * The map is kept as passed in.
     */
    public BrivinoUser metadata(Map<String, String> metadata) {
        this.metadata = metadata;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }


}
