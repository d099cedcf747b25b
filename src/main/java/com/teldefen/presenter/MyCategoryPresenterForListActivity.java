/*
 * Abstract list-activity base holding a list of category key strings and a private flag that
 * starts false.
 */
package com.teldefen.presenter;

import com.bellatro.client.android.app.AbstractListActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class MyCategoryPresenterForListActivity extends AbstractListActivity {

	protected List<String> categoryKeys = new ArrayList<>();
    private boolean enabled= false;
}
