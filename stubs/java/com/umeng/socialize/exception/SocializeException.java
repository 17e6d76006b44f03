// Stand-in for the Umeng social exception type: a plain stand-in (never thrown here).
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
