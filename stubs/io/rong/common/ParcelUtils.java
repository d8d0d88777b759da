// Stands in for RongCloud's IM SDK (io.rong.common): reads and writes message fields in a Parcel.
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {

    /** A null string is written as a 0 flag, any other as a 1 flag followed by the string. */
    public static void writeToParcel(Parcel out, String value) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(value);
        }
    }

    public static void writeToParcel(Parcel out, int value) {
        out.writeInt(value);
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readString() : null;
    }

    public static int readIntFromParcel(Parcel in) {
        return in.readInt();
    }
}
