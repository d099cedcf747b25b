// Stand-in for xUtils' @OnClick: marks a method that ViewUtils.inject sets as the click listener of these views.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {

    /** Ids of the views whose clicks call the method. */
    int[] value();
}
