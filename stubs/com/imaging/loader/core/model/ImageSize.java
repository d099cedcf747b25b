// Stand-in for the image loader's ImageSize: a width and a height in pixels.
package com.imaging.loader.core.model;

public class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
