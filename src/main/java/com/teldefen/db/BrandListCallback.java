/*
 * Receives a loaded brand list, passed whole in one call.
 */
package com.teldefen.db;

import java.util.ArrayList;

public  interface BrandListCallback {
    void onBrandsLoaded(ArrayList<BrandEntityBean_11> brands);
}
