package com.ypx.imagepicker;

public class ImagePicker {
    /**
     * Videos play with Ijk instead of ExoPlayer when set.
     */
    public static boolean isUseIjkPlayer = false;
}
