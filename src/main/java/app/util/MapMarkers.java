/*
 * Draws bitmaps by hand on a Canvas. Markers are 48 dp, with a coloured ring around either a round
 * avatar or a letter. The route picture has a fixed size of 600 by 300 pixels. Location markers
 * pick their colour by list index from six colours, while user markers always use the first. The
 * route picture decodes the polyline, fits its bounding box inside a padding, and draws the line
 * and end dots on the calling thread.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import geo.PolylineEncoder;
import tracker.tech.library.network.models.LastLocation;
import tracker.tech.library.network.models.UserInfo;

/**
 * Marker images of the family map (a ring in the member's colour around the avatar, or around the
 * first letter of the name while no avatar is loaded) and the route picture of a history row.
 */
public final class MapMarkers {

    /**
     * Opaque ARGB values. COLORS[0] also strokes the route, COLORS[1] colours the start dot and
     * COLORS[2] the end dot.
     */
    private static final int[] COLORS = {
            0xFF513ABC, 0xFF2E7D32, 0xFFC62828, 0xFFEF6C00, 0xFF1565C0, 0xFF6A1B9A
    };
    /**
     * Converted with the display density: at density 2.0 a marker is 96 px wide.
     */
    private static final int MARKER_DP = 48;
    /**
     * The route picture is sized in pixels, not dp.
     */
    private static final int MAP_WIDTH = 600;
    private static final int MAP_HEIGHT = 300;

    private MapMarkers() {
    }

    /** The marker of the member at position index in the list of last locations. */
    public static Bitmap createLocationMarker(Context context, LastLocation location, int index) {
        // Colours cycle: index 7 takes COLORS[1] and index -2 takes COLORS[2].
        return createMarker(context, location.getBitmap(), location.getName(),
                COLORS[Math.abs(index) % COLORS.length]);
    }

    /** The marker of one member (info may be null: a marker with no name). */
    public static Bitmap createUserMarker(Context context, UserInfo info) {
        return createMarker(context, info != null ? info.getBitmap() : null,
                info != null ? info.getName() : null, COLORS[0]);
    }

    private static Bitmap createMarker(Context context, Bitmap avatar, String name, int color) {
        int size = Math.round(MARKER_DP * context.getResources().getDisplayMetrics().density);
        float radius = size / 2f;
        // At 96 px this gives radius 48, ring 8 and inner radius 40.
        float ring = size / 12f;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius, paint);
        float inner = radius - ring;
        if (avatar != null) {
            BitmapShader shader = new BitmapShader(avatar, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Scales the shorter side to the inner diameter. With a 200x100 avatar and inner 40,
            // scale is 0.8, giving 160x80; the circle clips the wider side.
            float scale = 2 * inner / Math.min(avatar.getWidth(), avatar.getHeight());
            matrix.setScale(scale, scale);
            // Centres the scaled avatar. In the example, x shifts by 48 - 80 = -32 and y by 48 -
            // 40 = 8.
            matrix.postTranslate(radius - avatar.getWidth() * scale / 2, radius - avatar.getHeight() * scale / 2);
            shader.setLocalMatrix(matrix);
            Paint avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            avatarPaint.setShader(shader);
            canvas.drawCircle(radius, radius, inner, avatarPaint);
        } else {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(radius, radius, inner, paint);
            // Takes the first trimmed character, upper-cased; null or blank gives "?".
            String letter = name == null || name.trim().isEmpty() ? "?" : name.trim().substring(0, 1).toUpperCase();
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(color);
            text.setTextAlign(Paint.Align.CENTER);
            text.setTextSize(inner);
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyph
            // vertically on radius.
            canvas.drawText(letter, radius, radius - (text.descent() + text.ascent()) / 2, text);
        }
        return result;
    }

    /**
     * Draws the route given as an encoded polyline into the image view (start green, end red);
     * the progress bar shows while it is drawn.
     */
    public static void loadStaticMap(Context context, ImageView imageView, String encodedPolyline, ProgressBar loader) {
        loader.setVisibility(View.VISIBLE);
        List<LatLng> path = PolylineEncoder.decode(encodedPolyline);
        // An empty route clears the image and hides the loader without drawing.
        if (path.isEmpty()) {
            imageView.setImageDrawable(null);
            loader.setVisibility(View.GONE);
            return;
        }
        // The bounds start at the opposite extremes so the first point sets all four.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng point : path) {
            minLat = Math.min(minLat, point.latitude);
            maxLat = Math.max(maxLat, point.latitude);
            minLng = Math.min(minLng, point.longitude);
            maxLng = Math.max(maxLng, point.longitude);
        }
        // longitude degrees shrink with the cosine of the latitude
        double lngFactor = Math.cos(Math.toRadians((minLat + maxLat) / 2));
        // The 1e-6 floor keeps the scale finite for a single point or a route along one axis.
        double spanX = Math.max((maxLng - minLng) * lngFactor, 1e-6);
        double spanY = Math.max(maxLat - minLat, 1e-6);
        float padding = MAP_HEIGHT / 10f;
        // Example at the equator with 0.02° of longitude by 0.01° of latitude: min(540/0.02,
        // 240/0.01) = 24000. The route is then 480x240, with offsets 60 and 30.
        double scale = Math.min((MAP_WIDTH - 2 * padding) / spanX, (MAP_HEIGHT - 2 * padding) / spanY);
        double offsetX = (MAP_WIDTH - spanX * scale) / 2;
        double offsetY = (MAP_HEIGHT - spanY * scale) / 2;

        Bitmap bitmap = Bitmap.createBitmap(MAP_WIDTH, MAP_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
        Path route = new Path();
        float[] first = null;
        float[] last = null;
        for (LatLng point : path) {
            float x = (float) (offsetX + (point.longitude - minLng) * lngFactor * scale);
            // Flipped because canvas y grows downward while latitude grows north.
            float y = (float) (MAP_HEIGHT - offsetY - (point.latitude - minLat) * scale);
            if (first == null) {
                first = new float[]{x, y};
                route.moveTo(x, y);
            } else {
                route.lineTo(x, y);
            }
            last = new float[]{x, y};
        }
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(6f);
        line.setColor(COLORS[0]);
        canvas.drawPath(route, line);
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setColor(COLORS[1]);
        // first and last are set, since the path is not empty here.
        canvas.drawCircle(first[0], first[1], 10f, dot);
        dot.setColor(COLORS[2]);
        canvas.drawCircle(last[0], last[1], 10f, dot);
        imageView.setImageBitmap(bitmap);
        loader.setVisibility(View.GONE);
    }
}
