/*
 * A mutable bean describing one role report: who it is (user, game, zone, role), its progress
 * (level, reincarnation), two timestamps kept as text, and the report type. Callers fill it
 * through setters and read it through getters. Nothing is validated, so any value a caller sets is
 * kept exactly as given.
 */
package com.obvivan.sdkplugin.bean;

/**
 * A role report. type: 1 select server, 2 create role, 3 enter game, 4 level up, 5 exit,
 * 6 role change.
 */
public class GFGameRoleInfo {
    /**
     * The string fields start as "" rather than null, so an unset field prints as '' in toString;
     * a setter that is passed null stores null.
     */
    private String userId = "";
    private String gameId = "";
    private String zoneId = "";
    private String zoneName = "";
    private String roleId = "";
    private String name = "";
    /**
     * level and reincarnation start at 0 until they are set.
     */
    private int level;
    private int reincarnation;
    /**
     * logoutAt and createdAt are free text; no date format is parsed or checked here.
     */
    private String logoutAt = "";
    private String createdAt = "";
    /**
     * Starts at 0, which is none of the codes 1 to 6 listed above, until setType is called.
     */
    private int type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getReincarnation() {
        return reincarnation;
    }

    public void setReincarnation(int reincarnation) {
        this.reincarnation = reincarnation;
    }

    public String getLogoutAt() {
        return logoutAt;
    }

    public void setLogoutAt(String logoutAt) {
        this.logoutAt = logoutAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // String values are wrapped in single quotes and numbers are not. For example, a role at
        // level 12 with type 3 prints "..., level=12, ..., type=3}".
        return "GFGameRoleInfo{"
                + "userId='" + userId + '\''
                + ", gameId='" + gameId + '\''
                + ", zoneId='" + zoneId + '\''
                + ", zoneName='" + zoneName + '\''
                + ", roleId='" + roleId + '\''
                + ", name='" + name + '\''
                + ", level=" + level
                + ", reincarnation=" + reincarnation
                + ", logoutAt='" + logoutAt + '\''
                + ", createdAt='" + createdAt + '\''
                + ", type=" + type
                + '}';
    }
}
