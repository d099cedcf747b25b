/*
 * Collects the image paths of one folder. Equality and hash use only dirName, so two groups with
 * the same name are equal whatever images they hold; a list or set can therefore find a folder's
 * group by name alone.
 */
package com.galleno.imagechooser.model;

import java.util.ArrayList;

/**
 * 一个文件夹中的图片, 以文件夹名区分
 */
public class ImageGroup {

    /**
     * Starts empty rather than null, so equals and hashCode work before setDirName is called.
     */
    private String dirName = "";

    private ArrayList<String> images = new ArrayList<String>();

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void addImage(String image) {
        images.add(image);
    }

    public ArrayList<String> getImages() {
        return images;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageGroup)) {
            return false;
        }
        return dirName.equals(((ImageGroup) o).dirName);
    }

    @Override
    public int hashCode() {
        return dirName.hashCode();
    }
}
