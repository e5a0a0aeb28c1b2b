/*
 * Holds a single project-name constant; the class cannot be instantiated.
 */
package com.lenovo.appfeature;

public final class LenovoAppFeature {
	
	private LenovoAppFeature() {}
	
	//Project Name
	public static final String mProject = "ALL";
}
