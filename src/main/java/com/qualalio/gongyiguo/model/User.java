/*
 * Holds a user's id, long name and face URL as strings, read through getters only.
 */
package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

public class User extends BaseModel {
	public String id, longName, faceUrl;

	public String getId() { return id; }
	public String getLongName() { return longName; }
	public String getFaceUrl() { return faceUrl; }
}
