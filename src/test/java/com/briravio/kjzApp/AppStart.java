/*
 * Renders MainActivity on a fixed 360x640 dp xhdpi screen and writes the composed frame, with any
 * open dialogs drawn on top, to a PNG file.
 */
package com.briravio.kjzApp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.briravio.kjzApp.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test (the default test run leaves it out): mvn -B test -Dtest=AppStart.
 * Starts the API stand-in, launches MainActivity against it and saves what it shows to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fixed two-second wait during which waitFor keeps idling the main looper, so startup
        // requests can answer and dialogs can open; waitFor's 10-second limit is never reached.
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);

        View root = activity.getWindow().getDecorView();
        // After setup the decor view fills the configured screen, which at xhdpi (density 2) is
        // 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // Each showing dialog first dims everything drawn so far with 40 percent black
                // (alpha 0x66 is 102 of 255).
                canvas.drawColor(Color.argb(0x66, 0, 0, 0));
                canvas.save();
                // Centers the dialog on the root: a 600 px wide dialog on the 720 px root starts
                // at (720 - 600) / 2 = 60.
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
