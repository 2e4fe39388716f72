package net.renmerex;

import java.io.Serializable;

/**
 * 交叉推广的应用
 */
public class Recommend implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String content;

    private String packName;

    private int version;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
