/*
 * Holds the C2D_MESSAGE permission name as a nested constant.
 */
package com.melvinex.ncsp3;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.melvinex.ncsp3.permission.C2D_MESSAGE"; //App's package name + .permission.C2D_MESSAGE
		
	}
}
