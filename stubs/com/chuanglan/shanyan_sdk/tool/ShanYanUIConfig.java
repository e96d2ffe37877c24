// Stand-in for the one-key (carrier) login SDK, a sign-in service not served by any registry: the look of its auth page as
// the caller sets it; OneKeyLoginManager's page shows the login button text, number colour, privacy text and custom views.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;
import com.chuanglan.shanyan_sdk.listener.CustomViewListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the look of the one-key login auth page, filled only through its Builder, whose setters
 * store their arguments and return the same Builder so calls chain; build returns that one
 * instance, so later setter calls still change it. OneKeyLoginManager's page reads only the
 * background, number colour, login button text, privacy text, checked state and custom views; it
 * ignores every other field, which the real SDK uses to lay out its page.
 */
public class ShanYanUIConfig {
    public boolean dialogTheme;
    public int dialogWidth;
    public int dialogHeight;
    public int dialogOffsetX;
    public int dialogOffsetY;
    public boolean dialogBottom;
    public float dialogDimAmount;
    public Drawable authBgImg;
    public boolean statusBarHidden;
    public boolean virtualKeyTransparent;
    public boolean authNavHidden;
    public boolean shanYanSloganHidden;
    public Drawable logoImg;
    public int logoWidth;
    public int logoHeight;
    public int logoOffsetX;
    public int logoOffsetY;
    public boolean logoHidden;
    public int numberColor;
    public int numberSize;
    public int numFieldWidth;
    public int numFieldOffsetX;
    public int numFieldOffsetY;
    public String logBtnText;
    public int logBtnTextColor;
    public int logBtnTextSize;
    public Drawable logBtnImg;
    public int logBtnWidth;
    public int logBtnHeight;
    public int logBtnOffsetY;
    public String[] privacyText;
    public String privacyOneName;
    public String privacyOneUrl;
    public int privacyBaseColor;
    public int privacyColor;
    public int privacyOffsetY;
    public boolean privacyGravityLeft;
    public boolean privacyChecked;
    public boolean privacySmhHidden;
    public Drawable uncheckedImg;
    public Drawable checkedImg;
    public int[] checkBoxMargin;
    public int sloganTextColor;
    public int sloganTextSize;
    public int sloganOffsetY;
    public boolean sloganHidden;
    public View loadingView;
    public final List<CustomView> customViews = new ArrayList<CustomView>();

    private ShanYanUIConfig() {
    }

    public static class Builder {
        private final ShanYanUIConfig config = new ShanYanUIConfig();

        public Builder setDialogTheme(boolean dialog, int width, int height, int offsetX, int offsetY, boolean bottom) {
            this.config.dialogTheme = dialog;
            this.config.dialogWidth = width;
            this.config.dialogHeight = height;
            this.config.dialogOffsetX = offsetX;
            this.config.dialogOffsetY = offsetY;
            this.config.dialogBottom = bottom;
            return this;
        }

        public Builder setAuthBGImgPath(Drawable drawable) {
            this.config.authBgImg = drawable;
            return this;
        }

        public Builder setDialogDimAmount(float amount) {
            this.config.dialogDimAmount = amount;
            return this;
        }

        public Builder setShanYanSloganHidden(boolean hidden) {
            this.config.shanYanSloganHidden = hidden;
            return this;
        }

        public Builder setStatusBarHidden(boolean hidden) {
            this.config.statusBarHidden = hidden;
            return this;
        }

        public Builder setVirtualKeyTransparent(boolean transparent) {
            this.config.virtualKeyTransparent = transparent;
            return this;
        }

        public Builder setAuthNavHidden(boolean hidden) {
            this.config.authNavHidden = hidden;
            return this;
        }

        public Builder setLogoImgPath(Drawable drawable) {
            this.config.logoImg = drawable;
            return this;
        }

        public Builder setLogoWidth(int width) {
            this.config.logoWidth = width;
            return this;
        }

        public Builder setLogoHeight(int height) {
            this.config.logoHeight = height;
            return this;
        }

        public Builder setLogoOffsetX(int offset) {
            this.config.logoOffsetX = offset;
            return this;
        }

        public Builder setLogoOffsetY(int offset) {
            this.config.logoOffsetY = offset;
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            this.config.logoHidden = hidden;
            return this;
        }

        public Builder setNumberColor(int color) {
            this.config.numberColor = color;
            return this;
        }

        public Builder setNumberSize(int size) {
            this.config.numberSize = size;
            return this;
        }

        public Builder setNumFieldWidth(int width) {
            this.config.numFieldWidth = width;
            return this;
        }

        public Builder setNumFieldOffsetX(int offset) {
            this.config.numFieldOffsetX = offset;
            return this;
        }

        public Builder setNumFieldOffsetY(int offset) {
            this.config.numFieldOffsetY = offset;
            return this;
        }

        public Builder setLogBtnText(String text) {
            this.config.logBtnText = text;
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            this.config.logBtnTextColor = color;
            return this;
        }

        public Builder setLogBtnTextSize(int size) {
            this.config.logBtnTextSize = size;
            return this;
        }

        public Builder setLogBtnImgPath(Drawable drawable) {
            this.config.logBtnImg = drawable;
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            this.config.logBtnWidth = width;
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            this.config.logBtnHeight = height;
            return this;
        }

        public Builder setLogBtnOffsetY(int offset) {
            this.config.logBtnOffsetY = offset;
            return this;
        }

        public Builder setPrivacyText(String before, String between, String middle, String and, String after) {
            this.config.privacyText = new String[]{before, between, middle, and, after};
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            this.config.privacyOneName = name;
            this.config.privacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int privacyColor) {
            this.config.privacyBaseColor = baseColor;
            this.config.privacyColor = privacyColor;
            return this;
        }

        public Builder setPrivacyOffsetY(int offset) {
            this.config.privacyOffsetY = offset;
            return this;
        }

        public Builder setPrivacyOffsetGravityLeft(boolean left) {
            this.config.privacyGravityLeft = left;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            this.config.privacyChecked = checked;
            return this;
        }

        public Builder setPrivacySmhHidden(boolean hidden) {
            this.config.privacySmhHidden = hidden;
            return this;
        }

        public Builder setUncheckedImgPath(Drawable drawable) {
            this.config.uncheckedImg = drawable;
            return this;
        }

        public Builder setCheckedImgPath(Drawable drawable) {
            this.config.checkedImg = drawable;
            return this;
        }

        public Builder setCheckBoxMargin(int top, int bottom, int left, int right) {
            this.config.checkBoxMargin = new int[]{top, bottom, left, right};
            return this;
        }

        public Builder setSloganTextColor(int color) {
            this.config.sloganTextColor = color;
            return this;
        }

        public Builder setSloganTextSize(int size) {
            this.config.sloganTextSize = size;
            return this;
        }

        public Builder setSloganOffsetY(int offset) {
            this.config.sloganOffsetY = offset;
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            this.config.sloganHidden = hidden;
            return this;
        }

        public Builder setLoadingView(View view) {
            this.config.loadingView = view;
            return this;
        }

        public Builder addCustomView(View view, boolean finishOnClick, boolean inNavigationBar, CustomViewListener listener) {
            CustomView customView = new CustomView();
            customView.view = view;
            customView.finishOnClick = finishOnClick;
            customView.inNavigationBar = inNavigationBar;
            customView.listener = listener;
            this.config.customViews.add(customView);
            return this;
        }

        public ShanYanUIConfig build() {
            return this.config;
        }
    }

    public static class CustomView {
        public View view;
        public boolean finishOnClick;
        public boolean inNavigationBar;
        public CustomViewListener listener;
    }
}
