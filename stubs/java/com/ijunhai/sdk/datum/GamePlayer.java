/*
 * Stand-in for the maker's analytics SDK (com.ijunhai.sdk.datum), which can't be had: it sends
 * nothing and logs each call with its values under the tag "DatumInterface".
 */
package com.ijunhai.sdk.datum;

public class GamePlayer {

    public enum Gender { UNKNOWN, FEMALE, MALE }

    public String userID;
    public String roleID;
    public int roleLevel;
    public String roleName;
    public String serverID;
    public Gender gender = Gender.UNKNOWN;
    public int age;

    public GamePlayer() {
    }

    public GamePlayer(String userID, String roleID, int roleLevel, String roleName, String serverID,
                      Gender gender, int age) {
        this.userID = userID;
        this.roleID = roleID;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.serverID = serverID;
        this.gender = gender;
        this.age = age;
    }

    @Override
    public String toString() {
        return "userID=" + userID + ", roleID=" + roleID + ", roleLevel=" + roleLevel + ", roleName=" + roleName
                + ", serverID=" + serverID + ", gender=" + gender + ", age=" + age;
    }
}
