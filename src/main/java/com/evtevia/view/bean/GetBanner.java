package com.evtevia.view.bean;

import java.io.Serializable;

/** 首页轮播/升级横幅：图片、点击跳转地址、标题 */
public class GetBanner implements Serializable {

    private String imgUrl;
    private String actionUrl;
    private String name;

    public GetBanner(String imgUrl, String actionUrl, String name) {
        this.imgUrl = imgUrl;
        this.actionUrl = actionUrl;
        this.name = name;
    }

    @Override
    public String toString() {
        return "GetBanner{" +
                "imgUrl='" + imgUrl + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getName() {
        return name;
    }
}
