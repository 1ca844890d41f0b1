package com.welbelix.survey.models;

/** The label of one row of the response table (the response's number). */
public class RowHeader extends Cell {

    public RowHeader(String data) {
        super(data);
    }
}
