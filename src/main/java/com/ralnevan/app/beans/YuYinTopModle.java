/*
 * Builds a holder of six string fields from one JSON object and exposes them through plain getters
 * and setters. Each key is checked with has() before it is read, so a missing key leaves that
 * field null instead of failing.
 */
package com.ralnevan.app.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class YuYinTopModle {
    private String model_id;
    private String model_sn;
    private String model_name;
    private String model_logo;
    private String is_h5;
    private String goto_url;

    /**
     * All six reads share one try block, so the first JSONException ends parsing: fields read
     * before it keep their values and the rest stay null. The constructor still returns normally
     * after printing the stack trace. A null argument is not caught and throws
     * NullPointerException.
     */
    public YuYinTopModle(JSONObject jsonObject) {
        try {
            if (jsonObject.has("model_id")) {
                this.model_id = jsonObject.getString("model_id");
            }
            if (jsonObject.has("model_sn")) {
                this.model_sn = jsonObject.getString("model_sn");
            }
            if (jsonObject.has("model_name")) {
                this.model_name = jsonObject.getString("model_name");
            }
            if (jsonObject.has("model_logo")) {
                this.model_logo = jsonObject.getString("model_logo");
            }
            if (jsonObject.has("is_h5")) {
                this.is_h5 = jsonObject.getString("is_h5");
            }
            if (jsonObject.has("goto_url")) {
                this.goto_url = jsonObject.getString("goto_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_sn() {
        return model_sn;
    }

    public void setModel_sn(String model_sn) {
        this.model_sn = model_sn;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getModel_logo() {
        return model_logo;
    }

    public void setModel_logo(String model_logo) {
        this.model_logo = model_logo;
    }

    public String getIs_h5() {
        return is_h5;
    }

    public void setIs_h5(String is_h5) {
        this.is_h5 = is_h5;
    }

    public String getGoto_url() {
        return goto_url;
    }

    public void setGoto_url(String goto_url) {
        this.goto_url = goto_url;
    }
}
