package cn.teldero.livesdk.common.model;

import android.support.annotation.Keep;
import java.util.List;

/**
 * One page of a paged list response; {@code available} tells whether the page holds usable items.
 */
@Keep
public class PagingBundle<T> {
    private boolean available;
    private List<T> items;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
