package cn.teldero.livesdk.home.view.controller;

import cn.teldero.livesdk.home.view.widget.util.NameLengthFilter;

public class LengthLimitFilter
extends NameLengthFilter {
    public LengthLimitFilter(int maxWidth) {
        super(maxWidth);
    }
}
