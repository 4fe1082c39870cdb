/*
 * Shared constants: two key strings, four string type tags, and four int type codes numbered 0 to
 * 3.
 */
package com.velbedex.android.disqro;

public class TDCommon {
    public static final String TYPE ="type";
    public static final String DATA = "DATA";
    
    public static final String TYPE_CURRENT = "curr";
    public static final String TYPE_CODE = "code";
    public static final String TYPE_MARK = "mark";
    public static final String TYPE_FILTER = "filter";

    public static final int CURR = 0;
    public static final int CODE = 1;
    public static final int MARK = 2;
    public static final int FILTER = 3;

}
