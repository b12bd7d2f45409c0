package com.sellano.android.racingjunk;

/**
 * Constants shared by the screens and data classes that implement this interface.
 */
public interface RjConstants {
}
