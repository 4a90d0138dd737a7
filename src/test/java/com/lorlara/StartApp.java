/*
 * Starts the backend and MainActivity, then optionally selects a bottom-navigation or drawer item
 * given by resource name. When that selection starts an activity of this app, it builds that
 * activity by hand, because Robolectric only records started intents. It lets requests settle,
 * prints every visible text and saves a screenshot of the final screen under target.
 */
package com.lorlara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.lorlara.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way it runs here, with Robolectric as its host: the backend stand-in, then
 * MainActivity, optionally opening a drawer or bottom-navigation item (and the screen it starts); prints
 * the texts on screen and saves a screenshot. Not part of the test suite (surefire
 * excludes it); run it with {@code mvn -B test -Dtest=StartApp [-Dstart=<drawer or bottom-navigation item id>]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub.ensureRunning();
        Activity activity = MainHost.open();
        // Gives the home screen's network requests and their main-looper callbacks time to finish
        // before anything is selected.
        Await.settle(4000);
        String item = System.getProperty("start", "");
        if (!item.isEmpty()) {
            int id = activity.getResources().getIdentifier(item, "id", activity.getPackageName());
            BottomNavigationView bottomNav = activity.findViewById(R.id.bt_nav_menu);
            // An id found in the bottom navigation is selected there; any other id is sent to the
            // drawer's menu.
            if (bottomNav.getMenu().findItem(id) != null) {
                bottomNav.setSelectedItemId(id);
            } else {
                ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Only explicit intents with a component can be built here, so an implicit intent,
            // such as one for a browser, leaves the current activity on screen.
            if (started != null && started.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get();
            }
            Await.settle(4000);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The qualifiers fix the screen at 360 by 640 dp, which at xhdpi's 2 pixels per dp is 720
        // by 1280 pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // With no item given, the file is target/start-home.png; with an item, for example
        // nav_books, it is target/start-nav_books.png.
        File out = new File("target/start-" + (item.isEmpty() ? "home" : item) + ".png");
        try (FileOutputStream png = new FileOutputStream(out)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that isn't VISIBLE hides all its children too, so the whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getGlobalVisibleRect is false for a view clipped entirely out of its parents, for
        // example a list row scrolled off screen, so only texts actually showing are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("| " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
