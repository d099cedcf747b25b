/*
 * Empty subclass of AbstractPhotoController that declares no members of its own.
 */
package com.teldefen.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

public class SummaryBean extends AbstractPhotoController {

}
