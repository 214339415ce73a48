package com.iflytek.lab.callback;

import com.iflytek.lab.exception.IflyException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The result of an action. The type argument of the (anonymous) subclass decides how a reply is
 * parsed: a {@code List<..>} goes to the parser's parseList, anything else to parse.
 */
public abstract class ActionCallback<T> {

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onRawResponse(String response) {
    }

    public abstract void onResponse(T response);

    public abstract void onFailure(IflyException e);

    public Type getType() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    public boolean isListType() {
        Type type = getType();
        if (type instanceof ParameterizedType) {
            Type raw = ((ParameterizedType) type).getRawType();
            return raw instanceof Class && List.class.isAssignableFrom((Class<?>) raw);
        }
        return type instanceof Class && List.class.isAssignableFrom((Class<?>) type);
    }
}
