package com.welbelix.survey.models;

/** The text of one cell of the response table. */
public class Cell {

    private final String data;

    public Cell(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
