// Stand-in for the xUtils library enum com.lidroid.xutils.bitmap.callback.BitmapLoadFrom.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    URI
}
