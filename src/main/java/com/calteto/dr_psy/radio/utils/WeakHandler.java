/*
 * Handler bound to the looper of the thread that creates it, holding its owner only through a weak
 * reference.
 */
package com.calteto.dr_psy.radio.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
	WeakReference<T> weakReference;

	public WeakHandler(T t) {
		weakReference = new WeakReference<T>(t);
	}
}
