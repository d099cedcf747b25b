// Stand-in for the image loader's constants: the log tag of its messages.
package com.imaging.loader.core;

public final class Constants {

    public static final String TAG = "ImageLoader";

    private Constants() {
    }
}
