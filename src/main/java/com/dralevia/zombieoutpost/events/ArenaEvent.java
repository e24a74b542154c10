package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

/**
 * Arena fight analytics event with setter-only fields, each tagged with output names for
 * AppsFlyer, for the tracking event, or for both. The two targets use different event names, arena
 * and arena_fight. The same value can also go out under different names: ownPoints is point_total
 * for AppsFlyer and total_rating for tracking. No fire helper is declared here, so the caller sets
 * the values and dispatches the event itself. Any int field left unset is sent as 0, and any
 * string field as null.
 */
@AppsFlierEvent(eventName = "arena")
@TrackingEvent(eventName = "arena_fight")
public class ArenaEvent extends Event {

    @AppsflierTrackingField(fieldName = "status")
    @TrackingField(fieldName = "status")
    private String status;

    /**
     * Sent only to AppsFlyer, since it has no tracking annotation.
     */
    @AppsflierTrackingField(fieldName = "player_power")
    private String playerPower;

    /**
     * Both targets use the same name, opponent_power, for this value.
     */
    @AppsflierTrackingField(fieldName = "opponent_power")
    @TrackingField(fieldName = "opponent_power")
    private String opponentPower;

    /**
     * This field and character, opponentRank, the opponent rating fields and the season id are
     * tracking-only.
     */
    @TrackingField(fieldName = "opponent_id")
    private String opponentId;

    @AppsflierTrackingField(fieldName = "rank")
    @TrackingField(fieldName = "rank")
    private int rank;

    @TrackingField(fieldName = "character")
    private String character;

    @TrackingField(fieldName = "opponent_rank")
    private int opponentRank;

    /**
     * AppsFlyer-only, like playerPower.
     */
    @AppsflierTrackingField(fieldName = "arena_number")
    private int arenaNumber;

    /**
     * Bucket and league use the same output name for both targets.
     */
    @AppsflierTrackingField(fieldName = "bucket")
    @TrackingField(fieldName = "bucket")
    private String bucket;

    @AppsflierTrackingField(fieldName = "league")
    @TrackingField(fieldName = "league")
    private int league;

    /**
     * Sent as point_total to AppsFlyer and as total_rating to tracking.
     */
    @AppsflierTrackingField(fieldName = "point_total")
    @TrackingField(fieldName = "total_rating")
    private int ownPoints;

    /**
     * Sent as point_value to AppsFlyer and as rating_change to tracking.
     */
    @AppsflierTrackingField(fieldName = "point_value")
    @TrackingField(fieldName = "rating_change")
    private int ownPointsChance;

    @TrackingField(fieldName = "opponent_total_rating")
    private int opponentPoints;

    @TrackingField(fieldName = "opponent_rating_change")
    private int opponentPointsChange;

    @TrackingField(fieldName = "arena_season_id")
    private String seasonId;





    public void setArenaNumber(int arenaNumber) {
        this.arenaNumber = arenaNumber;
    }

    public void setOwnPointsChance(int ownPointsChance) {
        this.ownPointsChance = ownPointsChance;
    }

    public void setOwnPoints(int ownPoints) {
        this.ownPoints = ownPoints;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setOpponentRank(int opponentRank) {
        this.opponentRank = opponentRank;
    }

    public void setOpponentPoints(int opponentPoints) {
        this.opponentPoints = opponentPoints;
    }

    public void setOpponentPointsChange(int opponentPointsChange) {
        this.opponentPointsChange = opponentPointsChange;
    }

    public void setOpponentId(String opponentId) {
        this.opponentId = opponentId;
    }

    public void setPlayerPower(String playerPower) {
        this.playerPower = playerPower;
    }

    public void setOpponentPower(String opponentPower) {
        this.opponentPower = opponentPower;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setLeague(int league) {
        this.league = league;
    }

    public void setCharacter(String character) {
        this.character = character;
    }


    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }
}
