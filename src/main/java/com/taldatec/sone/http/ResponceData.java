/*
 * Generic response envelope: a header with token, code and msg, paging counters, and a body of
 * type T.
 */
package com.taldatec.sone.http;

public class ResponceData<T> {

	public static class Page {
		public int pageSize;
		public int pageIndex;
		public int pageCount;
		public int total;
	}
	
	public static class Header {
		public String token;
		public int code;
		public String msg;
	}
	
	public Header  header;
	public Page    page;
	public T body;
	
}
