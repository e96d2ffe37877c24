/*
 * Plain holder of three public integer counts, with no behavior.
 */
package com.weldeno.moduel.red;

/**
 * 功能菜单显示的各项红点数量
 */
public class WindowMenuDot {

    public int kf;
    public int packet;

    public int msg;
}
