/*
 * Bare holder for the content and uptime strings, with no accessors.
 */
package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

public class Comment extends BaseModel {
	public String content, uptime;
}
