/*
 * Resolves album directories under the external storage root by appending the album name directly
 * to APP_NAME, so "Photos" gives "CapsulePhonePhotos".
 */
package com.brasavel.capsule.imageUtils;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {	
	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory()
				+ "/" + APP_NAME + albumName);
	}
}
