// The start command: starts the stand-in servers, then the app's launcher under Robolectric (the
// app's host here), follows it to the first screen it opens, prints the texts that screen shows
// and saves a PNG of it. Run from the README ("Start"); not part of the test suite.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import beltanex.android.app.activities.SplashActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstScreen {
    /** Where the PNG goes: the first argument, else target/first-screen.png. */
    static String pngPath = "target/first-screen.png";

    public static void main(String[] args) {
        if (args.length > 0) {
            pngPath = args[0];
        }
        // Robolectric starts the app's own services when a screen binds them.
        System.setProperty("robolectric.bindRealServices", "true");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(FirstScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            Activity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Activity first = launcher;
            for (int i = 0; i < 1000; i++) {
                idle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    first = Robolectric.buildActivity(screen, next).setup().get();
                    break;
                }
                Thread.sleep(20);
            }
            // The screen's own loading (fragments reading the shop) gets a moment to finish.
            for (int i = 0; i < 100; i++) {
                idle();
                Thread.sleep(20);
            }
            View root = first.getWindow().getDecorView();
            System.out.println("First screen: " + first.getClass().getName());
            printTexts(root);
            save(root, new File(pngPath));
            System.out.println("Saved " + new File(pngPath).getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View root, File file) throws IOException {
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
