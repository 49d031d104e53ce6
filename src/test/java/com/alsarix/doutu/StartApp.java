/*
 * Boots the app the way a launch would and records each screen: the privacy dialog, a VIP dialog
 * if one shows, and HomeActivity's five tabs. show prints the visible texts of a view tree,
 * gathered depth-first by collect, and draws the same tree into a PNG. settle gives replies from
 * other threads real time and the main looper simulated time between steps. NATIVE graphics mode
 * makes draw produce real pixels.
 */
package com.alsarix.doutu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsarix.doutu.ui.HomeActivity;
import com.alsarix.doutu.ui.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): boots the app from the manifest's launcher activity against the server
 * replacement, agrees to the privacy prompt and opens HomeActivity's five tabs; for each screen it
 * prints the texts shown and writes a PNG under target/screens. Run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    /**
     * Relative to the working directory, which under Maven is the module's folder.
     */
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().visible().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        show("0_privacy_prompt", prompt.getWindow().getDecorView());
        prompt.findViewById(R.id.fhad_bt_agree).performClick();
        // The agree click starts the next screen from IndexActivity; that intent is passed on so
        // HomeActivity starts as it would after consent.
        Intent next = shadowOf(index).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        settle();
        Dialog vip = ShadowDialog.getLatestDialog();
        // A VIP dialog may or may not follow the start, so it is only captured and dismissed
        // through ll_select when it shows.
        if (vip != null && vip.isShowing()) {
            show("1_vip_prompt", vip.getWindow().getDecorView());
            vip.findViewById(R.id.ll_select).performClick();
        }
        int[] tabs = {R.id.main_rb_1, R.id.main_rb_2, R.id.main_rb_3, R.id.main_rb_4, R.id.main_rb_5};
        String[] names = {"home", "suit", "diy", "avatar", "me"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            settle();
            // File numbers start at 2, so the tab images sort after the two prompts.
            show((i + 2) + "_tab_" + names[i], home.getWindow().getDecorView());
        }
    }

    /** Lets network replies and posted work arrive. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of 100 ms simulated and 50 ms real time give about 3 s of looper time and
        // 1.5 s of wall time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void show(String name, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + ":" + texts);
        // Each side is at least 1 because createBitmap rejects a zero size, which a view that was
        // never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible hides its whole subtree, so recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
