// Stand-in for the Umeng social request type: a plain stand-in holding the one value the app names.
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
