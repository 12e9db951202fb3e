/*
 * Callback interface set on a request's getResponse field; getData receives a string and may
 * return a Bitmap.
 */
package com.DallaTor.Utils;

import android.graphics.Bitmap;

public interface GetResponse {

    public Bitmap getData(String code);

}
