package com.qualalio.gongyiguo.base;

/**
 * A reply envelope parsed, from the API or a chat-socket line: action, code and message as in
 * ResponseParser, plus the "content" text and the models it carries. ApiHelper.parse returns one,
 * so the main handler can cast msg.obj to it.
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
