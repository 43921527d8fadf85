/*
 * Single-method callback contract that receives an integer action code from its caller.
 */
package com.qualalio.gongyiguo.fragment;

public interface ActionListener{
	public void onAction( int action);
}
