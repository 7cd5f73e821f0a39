/*
 * A single UserInfo lives for the whole process, created on the first getInstance call. Setters
 * overwrite the role fields in place, so every reader sees the latest role written until it is set
 * again.
 */
package prj.chameleon.channelapi.entity;

/**
 * Shared holder for the player's role, read by observers on role events.
 */
public class UserInfo {

    /**
     * The uid is held beside the role fields; all of them are null or 0 until set.
     */
    private String uid;

    private String roleID;

    private String roleName;

    private int roleLevel;

    private String serverID;

    private int gender;

    private int age;

    /**
     * Null until the first getInstance call.
     */
    private static UserInfo instance;

    /**
     * Private, so every caller shares the object that getInstance returns.
     */
    private UserInfo(){}

    public static UserInfo getInstance(){
        if(instance == null){
            instance = new UserInfo();
        }
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }
}
