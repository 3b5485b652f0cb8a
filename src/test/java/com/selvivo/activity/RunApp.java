package com.selvivo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvivo.TestUtil;
import com.selvivo.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way its host does: the stand-in server in-process, then the MAIN/LAUNCHER
 * activity from the manifest, following every activity the app starts (LaunchActivity, on a first
 * start GuideActivity, then MainActivity ...). Prints each screen's visible texts and saves a PNG
 * of it under target/screens. On the guide it does what a user does: pages to the end and taps
 * the enter button.
 * Run: mvn -q test -Dtest=RunApp   (the name is no surefire test pattern, so `mvn test` skips it)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    private File outDir;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        outDir = new File(System.getProperty("screens.dir", "target/screens"));
        outDir.mkdirs();
        for (int screen = 0; intent != null && screen < 6; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            // 1.5 s for the network (stand-in server), images and first layout
            settle(1500);
            show(a, screen + "-" + cls.getSimpleName());
            if (a instanceof GuideActivity) {
                ViewPager pager = (ViewPager) a.findViewById(R.id.guide_viewpager);
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page, false);
                    settle(300);
                    show(a, screen + "-" + cls.getSimpleName() + "-page" + page);
                }
                a.findViewById(R.id.guide_enter_tv).performClick();
            }
            // let timers (splash delay ...) fire, then follow the next started activity
            TestUtil.idle(5000);
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            TestUtil.idle(10);
        }
    }

    private void show(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("== screen " + name + ": " + a.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String t : texts) System.out.println("   text: " + t);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.clear();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            for (String t : texts) System.out.println("   dialog text: " + t);
        }
        File png = new File(outDir, name + ".png");
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Glide's cross-fades start on their first draw: draw once, let them run, then draw the shot.
        root.draw(new Canvas(bmp));
        TestUtil.idle(500);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png.getPath());
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (!v.getGlobalVisibleRect(new android.graphics.Rect())) return;   // off screen / clipped away
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }
}
