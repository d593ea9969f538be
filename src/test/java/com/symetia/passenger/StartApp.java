/*
 * Renders the main screen headlessly once the city label has left its positioning text, then dumps
 * it in two forms. print walks the decor view tree depth-first and writes each visible text, or
 * the hint of an empty field. The decor view is then measured and laid out to exactly the display
 * size and drawn onto an ARGB bitmap, which is written as a PNG.
 */
package com.symetia.passenger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symetia.passenger.history.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app on Robolectric against the bus server replacement: the main screen of a phone
 * (1080 x 1920) in 青石市. Prints what the screen shows and draws it into target/main-screen.png.
 * Run with {@code mvn test -Dtest=StartApp}; a plain {@code mvn test} skips it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView city = activity.findViewById(R.id.tv_main_cityname);
        // The wait ends on any city name, unlike SearchTest, which waits for one particular name.
        waitUntil("the city name", () -> !city.getText().toString().equals(activity.getString(R.string.main_history_positioning)));

        View screen = activity.getWindow().getDecorView();
        System.out.println("Main screen:");
        print(screen);

        // The qualifiers give 360 x 640 dp at xxhdpi, a density of 3, so these read 1080 x 1920
        // pixels.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // draw() paints at whatever size the last layout set, so the view is first measured with
        // EXACTLY specs and then laid out to fill the display.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        // The class's NATIVE graphics mode is what makes the canvas put real pixels into this
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "main-screen.png");
        // mkdirs creates target under the working directory if it is absent. Its return value is
        // not checked.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen image: " + png.getAbsolutePath() + " (" + width + " x " + height + ")");
    }

    /** Each shown text, or an empty field's hint, one a line. */
    private static void print(View view) {
        // An INVISIBLE or GONE view returns before the child loop, so its whole subtree is
        // skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are TextViews too, so their texts and hints print here as well.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
