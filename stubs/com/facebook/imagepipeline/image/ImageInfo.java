// Stand-in for Fresco's ImageInfo: the type of the info a ControllerListener receives for a loaded image.
package com.facebook.imagepipeline.image;

public interface ImageInfo {
}
