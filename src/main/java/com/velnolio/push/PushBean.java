package com.velnolio.push;

import java.io.Serializable;

/**
 * 推送内容
 */
public class PushBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int interval;// 多久重新请求一次，单位秒

    private boolean autoReq;// 是否自动重新请求

    private int delayShowTime;// 延迟多久显示，单位秒

    private boolean show;// 是否显示推送

    private String pushType;

    private String title;

    private String desc;

    private String content;

    private String iconUrl;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean isAutoReq() {
        return autoReq;
    }

    public void setAutoReq(boolean autoReq) {
        this.autoReq = autoReq;
    }

    public int getDelayShowTime() {
        return delayShowTime;
    }

    public void setDelayShowTime(int delayShowTime) {
        this.delayShowTime = delayShowTime;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
