/*
 * Declares an adapter class that has no fields or methods.
 */
package com.iflytek.ggread.adapter;

public class PayGridAdapter {
}
