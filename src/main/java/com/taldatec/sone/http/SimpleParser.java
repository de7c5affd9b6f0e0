/*
 * Parser for responses whose body is ignored: parseBody returns null for any input.
 */
package com.taldatec.sone.http;

public class SimpleParser extends BaseParser<Object> {

	public SimpleParser(String data) {
		super(data);
	}

	@Override
	protected Object parseBody(String body) {
		return null;
	}
	
}
