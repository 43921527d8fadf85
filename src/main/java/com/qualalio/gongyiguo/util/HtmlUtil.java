/*
 * Sets a TextView's text, parsing it as HTML only for the three blog and comment content views
 * matched by id; every other view shows the raw string, tags included.
 */
package com.qualalio.gongyiguo.util;

import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.qualalio.qianyan.R;

public class HtmlUtil {

	public static Spanned fromHtml(String html) {

		return Html.fromHtml(html);

	}

	public static void setHtmlOrText(TextView view, String html) {

		if (view.getId() == R.id.tpl_list_blog_text_content
				|| view.getId() == R.id.tpl_list_blog_text_comment
				|| view.getId() == R.id.tpl_list_comment_content) {
			view.setText(fromHtml(html));
		} else {
			view.setText(html);
		}

	}

}
