package com.iflytek.ggread.interfaces;

/**
 * An object whose methods a page's script calls as window.Android.
 */
public interface IJSObject {
}
