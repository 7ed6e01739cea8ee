package com.android.internal.util;

/**
 * Stand-in for the platform's internal Predicate, gone from the Android SDK the app runs on
 * (Robolectric's SDK 35); ACRA 4.9.2's IOUtils still filters lines through it.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
