/*
 * Single-method listener that receives progress reports as plain strings.
 */
package com.dalnera.unfollowers.interfaces;

public interface Callback {
	public void onProgress(String result);
}
