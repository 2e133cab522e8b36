package com.fenritix.kepokorea.responses;

import java.util.ArrayList;

/**
 * One news item as the site's JSON gives it. Fields stay null (ID 0) unless they are set.
 */
public class News {
    private int ID;
    private String Title;
    private ArrayList<String> Category;
    private String Date;
    private String Image;
    private String Thumbnail;
    private String Author;
    private String Link;

    public int getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public ArrayList<String> getCategory() {
        return Category;
    }

    public String getDate() {
        return Date;
    }

    public String getImage() {
        return Image;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public String getAuthor() {
        return Author;
    }

    public String getLink() {
        return Link;
    }
}
