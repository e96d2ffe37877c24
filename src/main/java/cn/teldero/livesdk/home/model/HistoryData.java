package cn.teldero.livesdk.home.model;

import android.support.annotation.Keep;
import java.util.List;

/**
 * Chat history of a studio room, as returned by the history API.
 */
@Keep
public class HistoryData {
    private List<HistoryItems> items;

    public List<HistoryItems> getItems() {
        return items;
    }

    public void setItems(List<HistoryItems> items) {
        this.items = items;
    }
}
