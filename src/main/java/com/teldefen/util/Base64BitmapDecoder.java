/*
 * Decodes a Base64 string into a Bitmap; BitmapFactory returns null when the bytes are not an
 * image it can decode.
 */
package com.teldefen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Base64BitmapDecoder {  

    public static  Bitmap decodeBase64Image(String base64) {  
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);  
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,  
                bytes.length);  
        return bitmap;  
    }  
}
