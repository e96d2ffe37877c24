/*
 * Holds one pushed float-ball promotion parsed from a JSON object whose promote_source and
 * condition fields arrive as JSON-encoded strings. Missing keys fall back to org.json's opt
 * defaults, 0 or an empty string. Any parse failure is logged and leaves the remaining fields at
 * their Java defaults.
 */
package com.weldeno.moduel.floatball.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class FloatPushData {

    public static final int WEB = 6;
    public final static int IMAGE_OLD = 1;
    public final static int MSG_OLD = 2;
    public final static int IMAGE_NEW = 3;
    public final static int MSG_NEW = 4;
    public final static int IMAGE_COUNT = 5;

    public String id;
    public String logId;
    public String link;
    public int type;// from promote_mode
    public int playType;//play_type
    public String playValue;//play_value
    public String des;//promote_topic
    public int width;
    public int height;
    public String text;
    public Drawable drawable;
    public String landscapeImageUrl;
    public String portraitImageUrl;
    public String leftImageUrl;
    public String rightImageUrl;
    public long delayTime;
    public long endTime;
    public String extra;

    public int conditionType;
    public String conditionValue;
    public int closeType;


    public FloatPushData() {
    }

    public FloatPushData(JSONObject jsonObject) {
        try {
            this.playType = jsonObject.optInt("play_type");
            this.playValue = jsonObject.optString("play_value");
            type = jsonObject.optInt("promote_mode");
            id = jsonObject.optString("id");
            logId = jsonObject.optString("log_id");
            link = jsonObject.optString("promote_link");
            des = jsonObject.optString("promote_topic");
            endTime = jsonObject.optLong("end_time");
            delayTime = jsonObject.optLong("delay_time");

            String source = jsonObject.optString("promote_source");
            // promote_source must itself be JSON text. If it is absent, optString gives an empty
            // string and the JSONObject constructor throws, so every field from here on, including
            // the closeType fallback and the condition, stays unset.
            JSONObject sourceJson = new JSONObject(source);
            text = sourceJson.optString("text");
            landscapeImageUrl = sourceJson.optString("landscape");
            portraitImageUrl = sourceJson.optString("portrait");
            leftImageUrl = sourceJson.optString("left");
            rightImageUrl = sourceJson.optString("right");
            closeType = sourceJson.optInt("close_type");
            // A missing or zero close_type becomes 1.
            if(closeType == 0){
                closeType = 1;
            }
            //"[]" "{}"
            String condition = jsonObject.optString("condition");
            // An empty string or the literals [] and {} mean no condition, so conditionType stays
            // 0 and conditionValue stays null.
            if(!TextUtils.isEmpty(condition) && !condition.equals("[]") && !condition.equals("{}")) {
                JSONObject conditionJson = new JSONObject(condition);
                conditionType = conditionJson.optInt("type");
                conditionValue = conditionJson.optString("value");
            }

        } catch (Exception e) {
            LogUtil.e(e,"PushNewData");
        }
    }

    @Override
    public String toString() {
       // Joins seven of the fields with commas; ids, image URLs and times are left out.
       return text + "," + type + "," + link + "," + des + "," + conditionType
               + "," + conditionValue + "," + closeType;
    }
}
