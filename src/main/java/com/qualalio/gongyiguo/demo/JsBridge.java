/*
 * Object exposed to page scripts that keeps the DemoWeb screen it was created for.
 */
package com.qualalio.gongyiguo.demo;

public class JsBridge {

	final DemoWeb web;

	protected JsBridge(DemoWeb dweb) {
		web = dweb;
	}

}
