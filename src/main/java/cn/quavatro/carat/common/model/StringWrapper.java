package cn.quavatro.carat.common.model;

public class StringWrapper {
    public String value;

    public StringWrapper(String string) {
        this.value = string;
    }
}
