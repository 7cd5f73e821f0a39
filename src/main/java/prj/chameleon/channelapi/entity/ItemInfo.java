/*
 * Keeps one shared, mutable record of an item purchase: coins and virtual currency spent and left,
 * plus the item's name, count and description. getInstance creates the single object on first use,
 * so every caller reads and writes the same fields, and a value set for one purchase stays until
 * overwritten. JunhaiObserver.onBuyItem reads all seven fields in one call.
 */
package prj.chameleon.channelapi.entity;

public class ItemInfo {

    /**
     * 消耗金币
     */
    private int consumeCoin;

    /**
     * 剩余金币
     */
    private int remainCoin;

    /**
     * 虚拟币消耗数量
     */
    private int consumeBindCoin;

    /**
     * 虚拟币剩余数量
     */
    private int remainBindCoin;

    /**
     * 道具名字
     */
    private String itemName;

    /**
     * 道具数量
     */
    private int itemCount;

    /**
     * 道具描述
     */
    private String itemDesc;

    /**
     * Created by getInstance on its first call and null before then.
     */
    private static ItemInfo instance;

    /**
     * Private, which leaves getInstance as the only source of objects.
     */
    private ItemInfo(){}

    /**
     * Returns the same object on every call; fields never set read as 0 for numbers and null for
     * strings.
     */
    public static ItemInfo getInstance(){
        if(instance == null){
            instance = new ItemInfo();
        }
        return instance;
    }


    public int getRemainCoin() {
        return remainCoin;
    }

    public void setRemainCoin(int remainCoin) {
        this.remainCoin = remainCoin;
    }

    public int getRemainBindCoin() {
        return remainBindCoin;
    }

    public void setRemainBindCoin(int remainBindCoin) {
        this.remainBindCoin = remainBindCoin;
    }

    public int getConsumeCoin() {
        return consumeCoin;
    }

    public void setConsumeCoin(int consumeCoin) {
        this.consumeCoin = consumeCoin;
    }

    public int getConsumeBindCoin() {
        return consumeBindCoin;
    }

    public void setConsumeBindCoin(int consumeBindCoin) {
        this.consumeBindCoin = consumeBindCoin;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }


    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }
}
