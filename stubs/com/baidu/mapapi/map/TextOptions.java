// Stands in for the map SDK's com.baidu.mapapi.map.TextOptions: text written at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Keeps only font size, colour, text and position; the map SDK's TextOptions also takes a
 * background colour, a typeface and an alignment.
 */
public class TextOptions extends OverlayOptions {

    private int fontSize;
    private int fontColor;
    private String text;
    private LatLng position;

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public String getText() {
        return text;
    }

    public LatLng getPosition() {
        return position;
    }
}
