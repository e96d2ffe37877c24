package com.weldeno.moduel.web;

/**
 * Url 触发 dialog关闭的操作
 */
public interface UrlCloseAction {

    /** url 触发的关闭行为
     * @return 是否已关闭*/
    boolean urlClose();
}
