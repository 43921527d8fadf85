package com.qualalio.gongyiguo.util;

import android.text.Spanned;

/**
 * The older name of HtmlUtil.fromHtml.
 */
public class AppFilter {

	public static Spanned getHtml(String html) {
		return HtmlUtil.fromHtml(html);
	}
}
