/*
 * Turns one JSON object into a voice item made of string fields plus two flags, isChecked and
 * isPlaying. The JSON constructor never sets the flags, so they start false and change only
 * through their setters. The description is the only field changed on the way in: it is
 * URL-decoded, while every other present key is copied as is. The no-argument constructor leaves
 * every field at its default.
 */
package com.ralnevan.app.beans;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class YuYinVoiceBean {
    private String voice_id;
    private String voice_cate_id;
    private String name;
    private String logo;
    private String voice_address;
    private String comperes;
    private String describe;
    private String visit_num;
    private String time;
    private String is_collect;
    private String collect_id;
    private boolean isChecked;
    private boolean isPlaying;

    public YuYinVoiceBean(){}

    /**
     * As in the other bean constructors, every read sits in one outer try: a JSONException on any
     * key stops the keys after it, leaving those fields null, and is only printed.
     */
    public YuYinVoiceBean(JSONObject jsonObject) {
        try {
            if (jsonObject.has("voice_id")) {
                this.voice_id = jsonObject.getString("voice_id");
            }
            if (jsonObject.has("name")) {
                this.name = jsonObject.getString("name");
            }
            if (jsonObject.has("logo")) {
                this.logo = jsonObject.getString("logo");
            }
            if (jsonObject.has("voice_address")) {
                this.voice_address = jsonObject.getString("voice_address");
            }
            if (jsonObject.has("comperes")) {
                this.comperes = jsonObject.getString("comperes");
            }
            if (jsonObject.has("describe")) {
                String describeJson = jsonObject.getString("describe");
                try {
                    // URLDecoder turns each '+' into a space and each %XX escape into bytes read
                    // as UTF-8, so "a%20b+c" becomes "a b c". A malformed escape such as "%zz"
                    // makes URLDecoder throw IllegalArgumentException, which neither catch block
                    // handles, so it leaves the constructor.
                    this.describe  = URLDecoder.decode(describeJson, "utf8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            if (jsonObject.has("visit_num")) {
                this.visit_num = jsonObject.getString("visit_num");
            }
            if (jsonObject.has("time")) {
                this.time = jsonObject.getString("time");
            }
            if (jsonObject.has("collect_id")) {
                this.collect_id = jsonObject.getString("collect_id");
            }
            if (jsonObject.has("is_collect")) {
                this.is_collect = jsonObject.getString("is_collect");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getVoice_id() {
        return voice_id;
    }

    public void setVoice_id(String voice_id) {
        this.voice_id = voice_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getVoice_address() {
        return voice_address;
    }

    public void setVoice_address(String voice_address) {
        this.voice_address = voice_address;
    }

    public String getComperes() {
        return comperes;
    }

    public void setComperes(String comperes) {
        this.comperes = comperes;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getVisit_num() {
        return visit_num;
    }

    public void setVisit_num(String visit_num) {
        this.visit_num = visit_num;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }




    public String getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(String collect_id) {
        this.collect_id = collect_id;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
