package com.welbelix.survey.models;

/** A spinner item: the label it shows and the id it stands for. */
public class StringWithTag {
    public String string;
    public Long tag;

    public StringWithTag(String string, Long tag) {
        this.string = string;
        this.tag = tag;
    }

    @Override
    public String toString() {
        return string;
    }
}
