/*
 * Plain data holder for an ad entry: four public string fields with read-only getters and no
 * setters.
 */
package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

public class AdShow extends BaseModel {
	public String id, url, orientation, value;

	public String getId() { return id; }
	public String getUrl() { return url; }
	public String getOrientation() { return orientation; }
	public String getValue() { return value; }
}
