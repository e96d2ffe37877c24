package cn.teldero.livesdk.studio.model;

/**
 * A gift in the gift picker together with its selected state; equal when the gifts are equal.
 */
public class GiftGoodsWrapper {
    private final Goods gift;
    private boolean selected;

    public GiftGoodsWrapper(Goods gift) {
        this.gift = gift;
    }

    public Goods gift() {
        return gift;
    }

    public boolean isSelected() {
        return selected;
    }

    public void select(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftGoodsWrapper)) {
            return false;
        }
        Goods other = ((GiftGoodsWrapper) o).gift;
        return gift != null ? gift.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        return gift != null ? gift.hashCode() : 0;
    }
}
