package com.welbelix.survey.models;

/** A spinner item with an icon: the label it shows, the id it stands for and its drawable. */
public class StringWithTagAndImage {
    public String string;
    public Long tag;
    public int image;

    public StringWithTagAndImage(String string, Long tag, int image) {
        this.string = string;
        this.tag = tag;
        this.image = image;
    }

    @Override
    public String toString() {
        return string;
    }
}
