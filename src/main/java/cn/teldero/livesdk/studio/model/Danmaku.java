package cn.teldero.livesdk.studio.model;

public class Danmaku {
    private static final float TEXT_SIZE = 25.0f;
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int TEXT_SHADOW_COLOR = 0;
    private final int type;
    private final int contentType;
    private final CharSequence content;
    private final int priority;
    private final int underline;
    private int offsetTrimming;

    private Danmaku(Builder builder) {
        this.type = builder.type;
        this.contentType = builder.contentType;
        this.content = builder.content;
        this.priority = builder.priority;
        this.underline = builder.underline;
    }

    public int getType() {
        return this.type;
    }

    public int getContentType() {
        return this.contentType;
    }

    public CharSequence getContent() {
        return this.content;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getUnderline() {
        return this.underline;
    }

    public float getSize() {
        return 25.0f;
    }

    public int getColor() {
        return 0xFFFFFF;
    }

    public int getTextShadowColor() {
        return 0;
    }

    public boolean isLive() {
        return true;
    }

    public int getOffsetTrimming() {
        return this.offsetTrimming;
    }

    public void setOffsetTrimming(int offsetTrimming) {
        this.offsetTrimming = offsetTrimming;
    }

    public static class Builder {
        private int type = 1;
        private int contentType;
        private CharSequence content = "";
        private int priority;
        private int underline;

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder contentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content != null ? content : "";
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder underline(int underline) {
            this.underline = underline;
            return this;
        }

        public Danmaku build() {
            return new Danmaku(this);
        }
    }
}
