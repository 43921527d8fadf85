/*
 * A final class with no fields or behaviour beyond a public constructor.
 */
package com.qualalio.gongyiguo.base;

public final class EmptyHolder
{
	public EmptyHolder()
    {
    }
}
