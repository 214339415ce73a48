package com.iflytek.ggread.interfaces;

/**
 * Watches the gestures on a web view.
 */
public interface IWebGestureDetector {
}
