/*
 * The two visual themes selectable for the one-key share screen.
 */
package com.milaren.kuaidian.onekeyshare;

/** 一键分享的主题 */
public enum OnekeyShareTheme {
	CLASSIC, SKYBLUE
}
