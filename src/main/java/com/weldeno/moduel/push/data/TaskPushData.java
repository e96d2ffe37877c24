/*
 * Plain holder for a task push: a count, a description, a menu tab id and a show flag.
 */
package com.weldeno.moduel.push.data;

public class TaskPushData {

    public int count;

    public String des;

    public String menuTabId;

    public boolean show;

    @Override
    public String toString() {
        return this.menuTabId + "," + this.des + "," + this.count;
    }
}
