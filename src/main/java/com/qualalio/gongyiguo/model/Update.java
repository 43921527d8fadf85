/*
 * Holds an update entry's id, version code, version name and description as public strings.
 */
package com.qualalio.gongyiguo.model;

import com.qualalio.gongyiguo.base.BaseModel;

public class Update extends BaseModel {
	public String id, versionCode, versionName, desc;
}
