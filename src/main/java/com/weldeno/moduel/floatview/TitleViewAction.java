/*
 * Callbacks through which a web view pushes its title, load progress and back-navigation state.
 */
package com.weldeno.moduel.floatview;

public interface TitleViewAction {
    public void setTitle(String strTitle);

    public void setProgress(int percent, String url);

    void canGoBack(boolean can);
}
