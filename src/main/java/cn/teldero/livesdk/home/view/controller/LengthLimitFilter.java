package cn.teldero.livesdk.home.view.controller;

import cn.teldero.livesdk.home.view.widget.util.NameLengthFilter;

/**
 * The same width-limiting filter as NameLengthFilter, under the controller package.
 */
public class LengthLimitFilter extends NameLengthFilter {
    public LengthLimitFilter(int maxWidth) {
        super(maxWidth);
    }
}
