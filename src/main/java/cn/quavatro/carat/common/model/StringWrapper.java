/*
 * Mutable box around one String in a public field.
 */
package cn.quavatro.carat.common.model;

public class StringWrapper {
    public String value;

    public StringWrapper(String value) {
        this.value = value;
    }
}
