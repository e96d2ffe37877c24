package cn.teldero.livesdk.studio.model;

import cn.teldero.livesdk.studio.model.Goods;

public class GiftGoodsWrapper {
    private final Goods gift;
    private boolean selected;

    public GiftGoodsWrapper(Goods gift) {
        this.gift = gift;
    }

    public Goods gift() {
        return this.gift;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void select(boolean selected) {
        this.selected = selected;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftGoodsWrapper)) {
            return false;
        }
        Goods other = ((GiftGoodsWrapper)o).gift;
        return this.gift != null ? this.gift.equals(other) : other == null;
    }

    public int hashCode() {
        return this.gift != null ? this.gift.hashCode() : 0;
    }
}
