// Stand-in for Google Maps' BitmapDescriptor (Google Play services maps is not served here):
// a marker image, either its own bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    Drawable toDrawable(Resources res) {
        if (bitmap != null) {
            return new BitmapDrawable(res, bitmap);
        }
        return res.getDrawable(resourceId, null);
    }
}
