/*
 * Holds one text string.
 */
package cn.quavatro.carat.common.crop.label;

/**
 * 文字实体类
 */
public class Label {

    public String text;

    public Label(String text) {
        this.text = text;
    }

}
