/*
 * Process-wide static holders for a stack of Dialogs and the current Activity.
 */
package cn.quavatro.carat.common.crop.state;

import android.app.Activity;
import android.app.Dialog;

import java.util.Stack;

/**
 * 界面显示状态数据类
 */
public class DisplayState {
    public static Stack<Dialog> dialogStack;
    public static Activity currentActivity;
}
