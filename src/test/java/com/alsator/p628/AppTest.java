package com.alsator.p628;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsator.p628.model.Database;
import com.alsator.p628.model.Model;
import com.alsator.p628.valueObjects.ContainerBase;

import jalredor.FTObservable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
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

    /** Signs in with a listed PZN and goes through profile, injection and prescription step to the main menu. */
    protected void onboard() {
        type(R.string.LoginPZN, "10318559");
        tap(R.string.LoginLogin);
        type(R.string.ProfileName, "Erika Muster");
        tap(R.string.ProfileNext);
        tap(R.string.EventInjectionNext);
        tap(R.string.EventInjectionNext);
    }

    /** Taps the shown view that carries the given text. */
    protected void tap(int textId) {
        tap(activity.getString(textId));
    }

    protected void tap(String text) {
        View view = find(root(), text);
        if (view == null)
            throw new AssertionError("No view shows \"" + text + "\" among " + shownTexts());
        view.performClick();
        idle();
    }

    /** Types into the shown field whose hint (or text) is the given one. */
    protected void type(int hintId, String text) {
        type(activity.getString(hintId), text);
    }

    protected void type(String shown, String text) {
        View view = find(root(), shown);
        if (!(view instanceof EditText))
            throw new AssertionError("No field for \"" + shown + "\"");
        view.requestFocus();
        ((EditText) view).setText(text);
        idle();
    }

    /** The last laid out shown view whose text or hint is the given one. */
    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        View found = null;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && found == null; i++)
                found = find(((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1 - i), text);
        if (found == null && view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text.contentEquals(textView.getText()) || (textView.getText().length() == 0 && textView.getHint() != null && text.contentEquals(textView.getHint())))
                found = view;
        }
        return found;
    }

    /** The first shown view of the given type, in layout order. */
    protected static <T extends View> T first(View view, Class<T> type) {
        List<T> found = views(view, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown views of the given type, in layout order. */
    protected static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return found;
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    /** The screen on top of the stack of opened containers. */
    protected static ContainerBase top() {
        return Model.getInstance().getOpenedContainers().peek();
    }

    /** Taps an image button (no text to find it by) held in the given field of the shown view of that type. */
    protected void tapField(Class<? extends View> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            ((View) field.get(first(root(), type))).performClick();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** How many listeners of the given type the container tells of its changes. */
    protected static int listeners(FTObservable container, Class<?> type) {
        try {
            Field field = FTObservable.class.getDeclaredField("_propertyChangeSupport");
            field.setAccessible(true);
            int count = 0;
            for (PropertyChangeListener listener : ((PropertyChangeSupport) field.get(container)).getPropertyChangeListeners())
                if (type.isInstance(listener))
                    count++;
            return count;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
