package com.welbelix.survey.models;

/** A smart-answer preset: its label and its answers, comma-separated. */
public class StringWithSmartAnswer {
    public String string;
    public String smart_answers;

    public StringWithSmartAnswer(String string, String smart_answers) {
        this.string = string;
        this.smart_answers = smart_answers;
    }

    @Override
    public String toString() {
        return string;
    }
}
