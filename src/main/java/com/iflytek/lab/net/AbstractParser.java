package com.iflytek.lab.net;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Turns the data part of a reply into a bean; subclasses are built by reflection.
 */
public abstract class AbstractParser<T> {

    public AbstractParser() {
    }

    public abstract T parse(String json) throws Exception;

    public ArrayList<T> parseList(String jsonArray) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        JSONArray array = new JSONArray(jsonArray);
        for (int i = 0; i < array.length(); i++) {
            list.add(parse(array.get(i).toString()));
        }
        return list;
    }
}
