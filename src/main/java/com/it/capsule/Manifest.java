/*
 * Holds the package's custom permission names as string constants, so code can refer to them by
 * field.
 */
package com.it.capsule;

public final class Manifest {
    public static final class permission {   
			public static final String C2D_MESSAGE="com.it.capsule.permission.C2D_MESSAGE";  
			public static final String MAPS_RECEIVE="com.it.capsule.permission.MAPS_RECEIVE";  
			public static final String JPUSH_MESSAGE="com.it.capsule.permission.JPUSH_MESSAGE"; 
		}   
}
