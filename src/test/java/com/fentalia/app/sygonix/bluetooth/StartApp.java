/*
 * Launches MainActivity under Robolectric with native graphics after putting two thermostats at
 * fixed addresses in range, then prints the text of every visible view and saves a PNG of the
 * whole window. Phone.prepare runs before the thermostats are set up and before Phone.start, and
 * the @After method calls Phone.finish so every run ends the same way.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.Thermostat;

/**
 * Starts the app as a user would, with a Comet Blue and a Progtime Blue stand-in in range:
 * `mvn -q test -Dtest=StartApp`. Prints what the screen shows and writes target/start-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @After
    public void done() {
        Phone.finish();
    }

    @Test
    public void start() throws Exception {
        Phone.prepare();
        Thermostat.comet("D0:00:00:00:00:01").inRange(true);
        Thermostat.progtime("D0:00:00:00:00:02").inRange(true);
        System.out.println("in range: Comet Blue D0:00:00:00:00:01, Progtime Blue D0:00:00:00:00:02");
        MainActivity main = Phone.start();
        View v = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        System.out.print(texts(v));
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window,
        // and ARGB_8888 keeps the alpha channel.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/start-app.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start-app.png");
    }

    private static String texts(View v) {
        // A hidden or gone view returns nothing, and because the recursion stops here its children
        // are skipped too, so only what is shown gets printed.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        // Empty TextViews are left out to avoid blank lines, and each non-empty text is printed on
        // its own line in depth-first order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
