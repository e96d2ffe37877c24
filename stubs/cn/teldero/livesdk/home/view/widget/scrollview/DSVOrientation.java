/*
 * Decompiled with CFR 0.152.
 */
package cn.teldero.livesdk.home.view.widget.scrollview;

public enum DSVOrientation {
    HORIZONTAL,
    VERTICAL;

}
