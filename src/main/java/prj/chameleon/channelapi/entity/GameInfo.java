/*
 * Holds one process-wide, mutable record of item and mission data, reached only through
 * getInstance, which creates the single object on its first call. Every caller shares that object,
 * so a value set for one event stays until it is overwritten.
 */
package prj.chameleon.channelapi.entity;

public class GameInfo {

    /**
     * 物品数量
     */
    private int propertyCount;

    /**
     * 获得数量
     */
    private double virtualCurrency;

    /**
     * 物品名称
     */
    private String propertyName;

    /**
     * 任务名称
     */
    private String missionName;

    /**
     * The shared single instance, null until the first getInstance call.
     */
    private static GameInfo instance;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private GameInfo(){}

    public static GameInfo getInstance(){
        if(instance == null){
            instance = new GameInfo();
        }
        return instance;
    }


    public int getPropertyCount() {
        return propertyCount;
    }

    public void setPropertyCount(int propertyCount) {
        this.propertyCount = propertyCount;
    }

    public double getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(double virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getMissionName() {
        return missionName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }
}
