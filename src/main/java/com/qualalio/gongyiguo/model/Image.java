package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

/**
 * Id and url strings of one image, with read-only getters.
 */
public class Image extends BaseModel {
	public String id, url;

	public String getId() { return id; }
	public String getUrl() { return url; }
}
