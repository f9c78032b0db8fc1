/*
 * Holds the package's custom cloud-to-device messaging permission name as a constant in a nested
 * permission class.
 */
package com.telbemex.mobil;

/**
 * Container for custom permissions
 *
 */
public final class Manifest {

	public static final class permission {
		
		/**
		 * @uses-permission
		 *     android:name="com.telbemex.mobil.permission.C2D_MESSAGE"
		 */
		public static final String C2D_MESSAGE = "com.telbemex.mobil.permission.C2D_MESSAGE";
	}
}
