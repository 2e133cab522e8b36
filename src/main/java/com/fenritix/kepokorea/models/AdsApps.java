/*
 * Holds one app promotion card as six strings (an action, description, info, name, icon and link),
 * each kept in a private field and read or written only through its own getter and setter. Nothing
 * is checked or defaulted, so any field stays null until its setter runs.
 */
package com.fenritix.kepokorea.models;

/**
 * An app promotion card shown among the news feed items.
 */
public class AdsApps {
    private String Action;
    private String Description;
    private String Info;
    private String Name;
    private String Icon;
    private String Url;

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
