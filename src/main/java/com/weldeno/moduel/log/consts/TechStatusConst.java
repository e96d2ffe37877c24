/*
 * Integer status codes for plugin preload, plugin load, plugin rollback and online update. Each
 * step has its own hundreds digit: the x00 code marks the step, x01 marks success and x02 marks
 * failure. Load alone adds a fourth code, 203.
 */
package com.weldeno.moduel.log.consts;

public class TechStatusConst {
    /** 插件预加载 */
    public static final int PLUG_PRE_LOAD = 100;
    /** 插件预加载 */
    public static final int PLUG_PRE_LOAD_SUCC = 101;
    /** 插件预加载 */
    public static final int PLUG_PRE_LOAD_FAIL = 102;
	
    /** 插件加载 */
    public static final int PLUG_LOAD = 200;
    /** 插件加载 */	
    public static final int PLUG_LOAD_SUCC = 201;
    /** 插件加载 */		
    public static final int PLUG_LOAD_FAIL = 202;
    /** 插件加载 */
    public static final int PLUG_LOAD_TIME = 203;
    
    /** 插件回档 */
    public static final int PLUG_ROLLBACK = 300;
    /** 插件回档 */	
    public static final int PLUG_ROLLBACK_SUCC = 301;
    /** 插件回档 */		
    public static final int PLUG_ROLLBACK_FAIL = 302;
    
    /** 插件更新 */
    public static final int ONLINE_UPDATE = 400;
    /** 插件更新 */	
    public static final int ONLINE_UPDATE_SUCC = 401;
    /** 插件更新 */		
    public static final int ONLINE_UPDATE_FAIL = 402;
}
