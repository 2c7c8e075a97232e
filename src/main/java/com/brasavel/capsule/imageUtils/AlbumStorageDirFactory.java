/*
 * Base type for objects that map an album name to its storage directory.
 */
package com.brasavel.capsule.imageUtils;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public static final String APP_NAME = "CapsulePhone";

	public abstract File getAlbumStorageDir(String albumName);
}
