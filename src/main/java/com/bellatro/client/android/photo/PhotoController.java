/*
 * Declares an empty concrete photo controller extending that base.
 */
package com.bellatro.client.android.photo;

public class PhotoController extends AbstractPhotoController {
}
