/*
 * Result callback: success passes an untyped object, error a message string.
 */
package com.lannorio.sdk;

public interface OasisCallback {
	void success(Object obj);

	void error(String msg);
}
