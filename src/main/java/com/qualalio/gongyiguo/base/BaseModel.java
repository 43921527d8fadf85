/*
 * Empty base type that ResponseParser casts each reflectively built model to.
 */
package com.qualalio.gongyiguo.base;

public class BaseModel
{

    public BaseModel()
    {
    }
}
