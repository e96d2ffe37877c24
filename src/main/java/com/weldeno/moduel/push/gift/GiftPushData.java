/*
 * Holds a gift notification: its id, icon, title, description, target menu tab and daily display
 * limit.
 */
package com.weldeno.moduel.push.gift;

public class GiftPushData {

    public String id;

    public String iconUrl;

    public String title;

    public String des;

    public String menuTabId;

    /**
     * 每日弹出几次
     */
    public int count;

    @Override
    public String toString() {
        return "id:" + this.id + ",count:" + this.count;
    }
}
