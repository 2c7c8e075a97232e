/*
 * Decodes contact photos for the image-resizing loader: the size passed in goes to the base class,
 * and processBitmap turns a contact Uri into a bitmap by reading the contacts provider's photo
 * stream.
 */
package com.brasavel.capsule.imageUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public class LocalUriImageFetcher extends ImageResizer {
    /**
     * Kept so that processBitmap can reach the content resolver.
     */
    private Context context;

	public LocalUriImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
        this.context=context;
    }

    public LocalUriImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        this.context=context;
    }

    /**
     * Loads the photo of a contact.
     *
     * @param data The contact Uri
     * @return The decoded bitmap, or null if data is null
     */
    @Override
    protected Bitmap processBitmap(Object data) {
        final Bitmap bitmap;
        if(data!=null){
        	  // The cast requires data to be a Uri. The provider returns a null stream when the
        	  // contact has no photo, which is why the close below checks for null.
        	  InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),(Uri) data); 
          	bitmap = BitmapFactory.decodeStream(in);	
          	try {
          		if (in != null) in.close();
          	} catch (IOException e) {
          		e.printStackTrace();
          	}
        }else{
        	bitmap=null;
        }
        return bitmap;
    }
}
