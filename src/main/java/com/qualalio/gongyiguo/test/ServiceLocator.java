/*
 * locate ignores the request and returns a new ActionHandler on every call.
 */
package com.qualalio.gongyiguo.test;

class ServiceLocator {

	static Object locate(ActionRequest request) {
		return new ActionHandler();
	}
}
