package com.welbelix.survey.models;

/** The title of one column of the response table. */
public class ColumnHeader extends Cell {

    public ColumnHeader(String data) {
        super(data);
    }
}
