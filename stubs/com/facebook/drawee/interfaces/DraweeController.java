// Stand-in for Fresco's DraweeController: what a controller builder makes and SimpleDraweeView.setController takes.
package com.facebook.drawee.interfaces;

public interface DraweeController {
}
