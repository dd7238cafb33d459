package com.alsator.p628;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsator.p628.model.Database;
import com.alsator.p628.model.Model;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its host does (MainActivity through onCreate, onStart and onResume) and closes it after each
 * test, so the next test starts on a new database.
 */
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Leaves the app and opens it again on the same database, as a second start does. */
    protected MainActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    @After
    public void closeApp() throws Exception {
        if (controller != null)
            controller.pause().stop().destroy();
        Field instance = Database.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        Database database = (Database) instance.get(null);
        if (database != null)
            database.close();
        instance.set(null, null);
        Model.getInstance().dispose();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected View root() {
        return activity.findViewById(R.id.rootView);
    }

    /** The texts of the shown views, in the order they are laid out. */
    protected List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(root(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
