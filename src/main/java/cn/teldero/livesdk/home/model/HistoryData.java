package cn.teldero.livesdk.home.model;

import android.support.annotation.Keep;
import cn.teldero.livesdk.home.model.HistoryItems;
import java.util.List;

@Keep
public class HistoryData {
    private List<HistoryItems> items;

    public List<HistoryItems> getItems() {
        return this.items;
    }

    public void setItems(List<HistoryItems> items) {
        this.items = items;
    }
}
