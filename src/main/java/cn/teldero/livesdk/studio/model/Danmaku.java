/*
 * Builder sets type, content type, content, priority and underline once, and build copies them
 * into final fields. After building, only offsetTrimming can change. Builder defaults are type 1,
 * empty content and 0 for the other ints. Size, colour and shadow colour come from constants, not
 * from the builder.
 */
package cn.teldero.livesdk.studio.model;

/**
 * One barrage message waiting in LiveDanmakuCache, built with Builder. Size and colours are fixed.
 */
public class Danmaku {
    private static final float TEXT_SIZE = 25.0f;
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int TEXT_SHADOW_COLOR = 0;
    private final int type;
    private final int contentType;
    private final CharSequence content;
    private final int priority;
    private final int underline;
    /**
     * This is the only field the builder does not set; it starts at 0 and can be changed after
     * build.
     */
    private int offsetTrimming;

    private Danmaku(Builder builder) {
        this.type = builder.type;
        this.contentType = builder.contentType;
        this.content = builder.content;
        this.priority = builder.priority;
        this.underline = builder.underline;
    }

    public int getType() {
        return type;
    }

    public int getContentType() {
        return contentType;
    }

    public CharSequence getContent() {
        return content;
    }

    public int getPriority() {
        return priority;
    }

    public int getUnderline() {
        return underline;
    }

    public float getSize() {
        return TEXT_SIZE;
    }

    public int getColor() {
        return TEXT_COLOR;
    }

    public int getTextShadowColor() {
        return TEXT_SHADOW_COLOR;
    }

    /**
     * Returns true for every instance.
     */
    public boolean isLive() {
        return true;
    }

    public int getOffsetTrimming() {
        return offsetTrimming;
    }

    public void setOffsetTrimming(int offsetTrimming) {
        this.offsetTrimming = offsetTrimming;
    }

    public static class Builder {
        /**
         * A barrage gets type 1 unless type() is called.
         */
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
            // A null argument becomes "", so getContent never returns null.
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

        /**
         * Values are copied when build runs, so changing the builder afterwards leaves existing
         * instances unchanged, and the builder can be reused.
         */
        public Danmaku build() {
            return new Danmaku(this);
        }
    }
}
