/*
 * Renders the view into a bitmap, stores it through MediaStore, and sends the returned content uri
 * through a share chooser.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import app.core.Logger;

/**
 * Shares what a view shows, as a picture, through the system share sheet.
 */
public class ShareHelper {

    public static void share(Context context, View view) {
        // Sizes are floored at 1 because createBitmap rejects zero, as with a view not yet laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String location = null;
        try {
            // A null result or an exception both end the share without showing anything.
            location = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "share", null);
        } catch (RuntimeException e) {
            Logger.logError("ShareHelper", "The picture could not be stored: " + e.getMessage(), e);
        }
        if (location == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(location));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
