/*
 * Measures an interval. The constructor records beginTime, and cost() later stamps tt and sets ct
 * to the elapsed milliseconds: a begin of 1000 and an end of 3500 give a ct of 2500, which Event
 * writes unchanged.
 */
package com.weldeno.moduel.bury;

public class TimeEvent extends Event {

    public long beginTime;
    public TimeEvent() {
        this.beginTime = System.currentTimeMillis();
    }

    public TimeEvent(int sp) {
        this.sp = sp;
        this.beginTime = System.currentTimeMillis();
    }

    /**
     * Returns this so the call can be chained; it also replaces any sp given to the constructor.
     */
    public TimeEvent cost(int sp) {
        this.sp = sp;
        this.tt = System.currentTimeMillis();
        this.ct = this.tt - this.beginTime;
        this.network = getNetwork();
        return this;
    }

    public TimeEvent cost() {
        this.tt = System.currentTimeMillis();
        this.ct = this.tt - this.beginTime;
        this.network = getNetwork();
        return this;
    }
}
