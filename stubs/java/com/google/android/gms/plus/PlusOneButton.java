/*
 * Stand-in for Google+'s +1 button, a discontinued Google service: it keeps the page and the
 * request code it was last initialised with. Nothing is drawn or sent.
 */
package com.google.android.gms.plus;

public class PlusOneButton {
	public String url;
	public int activityRequestCode;

	public void initialize(String url, int activityRequestCode) {
		this.url = url;
		this.activityRequestCode = activityRequestCode;
	}
}
