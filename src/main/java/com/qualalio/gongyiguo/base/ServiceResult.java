package com.qualalio.gongyiguo.base;

/**
 * One chat-socket line parsed: action, code and message as in ResponseParser, plus the line's
 * "content" text and the models it carries. ApiHelper.parse returns one, so the main handler can
 * cast msg.obj to it.
 */
public class ServiceResult extends ResponseParser {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String value) {
		content = value;
	}
}
