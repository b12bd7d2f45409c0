/*
 * Requires every list item to be Serializable and to expose a long id.
 */
package com.sellano.android.racingjunk.data;

import java.io.Serializable;

public interface ListDisplayable extends Serializable {
	long getId();
}
