// Stand-in for the Umeng social entity passed to listeners: a plain stand-in with no data.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
