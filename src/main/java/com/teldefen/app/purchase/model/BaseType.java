/*
 * Empty Serializable base that lets one adapter list hold brands and categories.
 */
package com.teldefen.app.purchase.model;

import java.io.Serializable;

public class BaseType implements Serializable {

}
