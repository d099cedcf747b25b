/*
 * Declares an empty abstract base class for photo controllers.
 */
package com.bellatro.client.android.photo;

public abstract class AbstractPhotoController {
}
