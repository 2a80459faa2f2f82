/*
 * Receives the payment outcome: true on success, false on failure.
 */
package com.dd;

public interface DDCallback {
	void PayedCallback(boolean result);
}
