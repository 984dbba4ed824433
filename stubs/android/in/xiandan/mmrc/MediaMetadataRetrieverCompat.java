// Stand-in of the MediaMetadataRetrieverCompat library (not served by any registry): reads metadata
// and centre-cropped frames through android.media.MediaMetadataRetriever. A source that cannot be
// opened leaves none set: later reads give the default value / null.
package in.xiandan.mmrc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;

import in.xiandan.mmrc.datasource.FileSource;

public class MediaMetadataRetrieverCompat {

    private MediaMetadataRetriever retriever;

    public void setDataSource(FileSource source) {
        release();
        if (source == null || source.getSource() == null) {
            return;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(source.getSource());
            retriever = r;
        } catch (RuntimeException e) {
            releaseQuietly(r);
        }
    }

    public long extractMetadataLong(String key, long defaultValue) {
        int code = keyCode(key);
        if (retriever == null || code < 0) {
            return defaultValue;
        }
        try {
            String value = retriever.extractMetadata(code);
            return value != null ? Long.parseLong(value.trim()) : defaultValue;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** The frame at timeUs, scaled to cover width x height and cropped to exactly that size. */
    public Bitmap getCenterCropFrameAtTime(long timeUs, int option, int width, int height) {
        if (retriever == null) {
            return null;
        }
        Bitmap frame;
        try {
            frame = retriever.getFrameAtTime(timeUs, option);
        } catch (RuntimeException e) {
            return null;
        }
        if (frame == null || width <= 0 || height <= 0
                || frame.getWidth() <= 0 || frame.getHeight() <= 0) {
            return frame;
        }
        float scale = Math.max(width / (float) frame.getWidth(), height / (float) frame.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - frame.getWidth() * scale) / 2f,
                (height - frame.getHeight() * scale) / 2f);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(frame, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        frame.recycle();
        return out;
    }

    /** The platform key of a metadata name; only "duration" is asked for. */
    private static int keyCode(String key) {
        return "duration".equals(key) ? MediaMetadataRetriever.METADATA_KEY_DURATION : -1;
    }

    public void release() {
        if (retriever != null) {
            releaseQuietly(retriever);
            retriever = null;
        }
    }

    private static void releaseQuietly(MediaMetadataRetriever r) {
        try {
            r.release();
        } catch (Exception ignored) {
            // release() declares IOException from API 29 on
        }
    }
}
