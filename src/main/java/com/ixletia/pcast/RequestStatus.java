package com.ixletia.pcast;

/**
 * Outcome of a request. OK is the only success value; every other constant names why the request
 * did not succeed.
 */
public enum RequestStatus {
	/**
	 * Request succeeded
	 */
	OK,
	/**
	 * Request contains something bad
	 */
	BAD_REQUEST,
	/**
	 * Request was unauthorized
	 */
	UNAUTHORIZED,
	/**
	 * Request would conflict with something else
	 */
	CONFLICT,
	/**
	 * Requested resource is gone
	 */
	GONE,
	/**
	 * Object was not initialized
	 */
	NOT_INITIALIZED,
	/**
	 * Object was not started
	 */
	NOT_STARTED,
	/**
	 * The requested operation requires an upgrade
	 */
	UPGRADE_REQUIRED,
	/**
	 * Operation failed for some other reason
	 */
	FAILED,
	/**
	 * The operation failed because something is at capacity
	 */
	CAPACITY,
	/**
	 * No response was received
	 */
	TIMEOUT,
}
