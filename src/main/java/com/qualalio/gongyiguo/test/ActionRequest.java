package com.qualalio.gongyiguo.test;

/**
 * A request for the test routines; ServiceLocator finds the handler that serves it.
 */
class ActionRequest {
}
