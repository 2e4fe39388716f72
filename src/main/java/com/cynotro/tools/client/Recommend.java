package com.cynotro.tools.client;

/**
 * 推荐的应用
 */
public class Recommend {

    private String packName;

    private String name;

    private String desc;

    private String iconUrl;

    private String downloadUrl;

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
