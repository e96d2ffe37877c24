package cn.teldero.livesdk.common.model;

import android.support.annotation.Keep;
import java.util.List;

@Keep
public class PagingBundle<T> {
    private boolean available;
    private List<T> items;

    public boolean isAvailable() {
        return this.available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public List<T> getItems() {
        return this.items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
