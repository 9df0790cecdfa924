/*
 * Boots the app once as a launcher would and prints its first screen. The backend runs on
 * AppTestBase's port for the whole run and is stopped in finally. When Runner enabled native
 * graphics, the same view tree is also drawn into a PNG.
 */
package com.obmezo.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import server.BackendServer;

/**
 * Starts the app as its host does: Robolectric creates MyApplication and launches the LAUNCHER
 * activity, with the backend stand-in on the port of R.string.api_base_url; prints what the
 * screen shows (the top dialog too) and, where Robolectric renders here (x86_64), saves a PNG.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(StartApp.Runner.class)
public class StartApp {
    /** Robolectric's native graphics exist for x86_64 only; elsewhere the start prints without a PNG. */
    public static class Runner extends RobolectricTestRunner {
        static {
            // The static block runs when Runner is loaded, before Robolectric sets up graphics.
            // The JVM reports either amd64 or x86_64 for that architecture.
            if (System.getProperty("os.arch").matches("amd64|x86_64")) System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(AppTestBase.port());
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Resolving the LAUNCHER intent picks the activity the manifest declares instead of a
            // fixed class.
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
            Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
            // The intent carries the resolved component, so the activity receives the launch
            // intent a launcher would give. setup drives it to resumed, and visible attaches the
            // window so views get real sizes.
            Activity a = Robolectric.buildActivity(cls, main.setClassName(ri.activityInfo.packageName, ri.activityInfo.name))
                    .setup().visible().get();
            // Runs work posted during start-up, such as dialogs, before the screen is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that is still showing covers the activity, so its decor view is dumped; a
            // dismissed dialog falls back to the activity window.
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : a.getWindow().getDecorView();
            System.out.println("=== screen of " + cls.getName() + (root == a.getWindow().getDecorView() ? "" : " (dialog on top)") + " ===");
            dump(root, 0);
            if (System.getProperty("robolectric.graphicsMode") != null) {
                // The width and height come from the layout done after visible(); a zero size
                // would make createBitmap throw.
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                File out = new File("target/screenshots/start.png");
                out.getParentFile().mkdirs();
                try (FileOutputStream os = new FileOutputStream(out)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                System.out.println("screenshot: " + out + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            }
        } finally {
            backend.stop();
        }
    }

    static void dump(View v, int depth) {
        // A view that is not shown is skipped together with its whole subtree, since isShown also
        // checks ancestors. Each printed line is indented two spaces per depth level.
        if (!v.isShown()) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }
}
