/*
 * Plain holder for one push message's title, with no behavior.
 */
package com.ixralin.app.push;

public class PushMessage {
	public String title;
}
