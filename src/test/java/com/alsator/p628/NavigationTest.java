/*
 * Drives the whole app UI under Robolectric: the main menu tiles, the five tabs, the back button
 * and the hardware back key, the service web pages with their offline overlay, the legal screens
 * and the catch game. Each test calls start() and onboard() first, then finds views by walking the
 * shown view tree for an image bitmap or a text. It asserts on the top of the model's
 * opened-container stack and on the navigation title. For the game, startGame cancels both
 * java.util.Timer threads and the test then calls the timer tasks' gameTimerElapsed itself, so
 * each frame or second is deterministic. Private fields such as _gameView, _movingView and
 * _handlers are read by reflection.
 */
package com.alsator.p628;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alsator.p628.controller.GameHandler;
import com.alsator.p628.model.Database;
import com.alsator.p628.model.Model;
import com.alsator.p628.valueObjects.ContainerContacts;
import com.alsator.p628.valueObjects.ContainerDiary;
import com.alsator.p628.valueObjects.ContainerGame;
import com.alsator.p628.valueObjects.ContainerGame.ContainerGameItemColors;
import com.alsator.p628.valueObjects.ContainerGame.ContainerGameItemTypes;
import com.alsator.p628.valueObjects.ContainerGame.ContainerGameStates;
import com.alsator.p628.valueObjects.ContainerImprint;
import com.alsator.p628.valueObjects.ContainerLegal;
import com.alsator.p628.valueObjects.ContainerMainMenu;
import com.alsator.p628.valueObjects.ContainerPrescription;
import com.alsator.p628.valueObjects.ContainerPrivacy;
import com.alsator.p628.valueObjects.ContainerService;
import com.alsator.p628.valueObjects.ContainerUser;
import com.alsator.p628.valueObjects.ContainerWebsite;
import com.alsator.p628.valueObjects.GameItem;
import com.alsator.p628.view.NavigationView;
import com.alsator.p628.view.TabView;
import com.alsator.p628.view.controls.GameItemView;
import com.alsator.p628.view.templates.ContainerGameTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTest {
    /**
     * Index i holds the selected image of tab i, in the order tabs() returns the buttons, and
     * assertActiveTab relies on that order.
     */
    private static final int[] SELECTED_TABS = {R.drawable.button_navi_home_selected, R.drawable.button_navi_diary_selected,
            R.drawable.button_navi_prescription_selected, R.drawable.button_navi_service_selected, R.drawable.button_navi_imprint_selected};

    @Test
    public void tilesTabsBackAndHomeOpenTheirScreens() {
        start();
        onboard();
        assertEquals(View.GONE, backButton().getVisibility());
        assertActiveTab(0);

        // tiles, screens and titles are parallel arrays: clicking tiles[i] must show screens[i]
        // with the title titles[i].
        int[] tiles = {R.drawable.button_main_prescription, R.drawable.button_main_contacts, R.drawable.button_main_game,
                R.drawable.button_main_service_center, R.drawable.button_main_diary};
        Class<?>[] screens = {ContainerPrescription.class, ContainerContacts.class, ContainerGame.class, ContainerService.class, ContainerDiary.class};
        int[] titles = {R.string.ContainerPrescriptionTitle, R.string.ContactsNavigationTitle, R.string.GameNavigationTitle,
                R.string.ServiceNavigationTitle, R.string.DiaryNavigationTitle};
        // After each tile the back key must return to the main menu, so every tile is tested from
        // the menu with a visible back button.
        for (int i = 0; i < tiles.length; i++) {
            click(shownImage(tiles[i]));
            assertScreen(screens[i], titles[i]);
            assertEquals(View.VISIBLE, backButton().getVisibility());
            activity.onBackPressed();
            idle();
            assertScreen(ContainerMainMenu.class, R.string.MainMenuNavigationTitle);
        }

        // Index 0 is left null because the loop starts at tab 1. The home tab is checked later,
        // where it must pop back to the menu.
        Class<?>[] tabScreens = {null, ContainerDiary.class, ContainerPrescription.class, ContainerService.class, ContainerLegal.class};
        int[] tabTitles = {0, R.string.DiaryNavigationTitle, R.string.ContainerPrescriptionTitle, R.string.ServiceNavigationTitle, R.string.ContainerImprintTitle};
        for (int i = 1; i < 5; i++) {
            click(tabs().get(i));
            assertScreen(tabScreens[i], tabTitles[i]);
            assertActiveTab(i);
        }

        // The tabs were opened Diary, Prescription, Service and Legal, so the back button pops
        // Legal to Service and the back key then pops to Prescription.
        click(backButton());
        assertScreen(ContainerService.class, R.string.ServiceNavigationTitle);
        activity.onBackPressed();
        idle();
        assertScreen(ContainerPrescription.class, R.string.ContainerPrescriptionTitle);
        click(tabs().get(0));
        assertScreen(ContainerMainMenu.class, R.string.MainMenuNavigationTitle);
        // The home tab clears the stack down to the main menu alone, hence a size of 1.
        assertEquals(1, Model.getInstance().getOpenedContainers().size());
        assertActiveTab(0);
        // selecting the user class opens the current user itself
        top().getSelectCommand().execute(ContainerUser.class);
        // assertSame shows that the model's own user object is pushed, not a new ContainerUser.
        assertSame(Model.getInstance().getCurrentUser(), top());
    }

    @Test
    public void selectingAScreenOnTheStackPopsToItAndBackOnTheMenuLeavesTheApp() {
        start();
        onboard();
        // Service, Diary, Service: the second Service selection pops back to the Service screen
        // already on the stack instead of pushing a copy, which leaves the menu and Service.
        click(tabs().get(3));
        click(tabs().get(1));
        click(tabs().get(3));
        assertEquals(2, Model.getInstance().getOpenedContainers().size());
        assertScreen(ContainerService.class, R.string.ServiceNavigationTitle);

        click(tabs().get(0));
        // Back on the main menu finishes the activity instead of popping, since the menu is the
        // last container.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceTilesLoadTheirPagesAndOfflineShowsTheOverlay() {
        start();
        onboard();
        click(shownImage(R.drawable.button_main_service_center));
        // tiles, titles and urls are parallel: tile i opens a ContainerWebsite titled titles[i]
        // that loads urls[i].
        int[] tiles = {R.drawable.button_schedule, R.drawable.button_news, R.drawable.button_mslife_login, R.drawable.button_ms_coach};
        int[] titles = {R.string.ServiceTitleTipps, R.string.ServiceTitleNews, R.string.ServiceTitleLogin, R.string.ServiceTitleCoach};
        int[] urls = {R.string.ServiceURLTipps, R.string.ServiceURLNews, R.string.ServiceURLLogin, R.string.ServiceURLCoach};
        for (int i = 0; i < tiles.length; i++) {
            click(shownImage(tiles[i]));
            assertScreen(ContainerWebsite.class, titles[i]);
            // The shadow WebView records the last URL passed to it, so this checks what was
            // requested without any network.
            assertEquals(activity.getString(urls[i]), shadowOf(webView()).getLastLoadedUrl());
            assertFalse(shownTexts().contains(activity.getString(R.string.InternetAlertText)));
            click(backButton());
            assertScreen(ContainerService.class, R.string.ServiceNavigationTitle);
        }

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app counts as offline. The saved NetworkInfo restores it
        // later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(shownImage(R.drawable.button_news));
        assertScreen(ContainerWebsite.class, R.string.ServiceTitleNews);
        // Offline, the website screen shows the overlay and loads no page at all.
        assertNull(shadowOf(webView()).getLastLoadedUrl());
        assertTrue(shownTexts().contains(activity.getString(R.string.InternetAlertText)));

        // shown again from a tab's screen: one overlay while offline, none and the page once back online
        click(tabs().get(1));
        click(backButton());
        // Coming back to the still-offline page must not add a second overlay: frequency counts
        // the text exactly once.
        assertEquals(1, Collections.frequency(shownTexts(), activity.getString(R.string.InternetAlertText)));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(tabs().get(1));
        click(backButton());
        // Back online, returning to the page loads its URL and removes the overlay.
        assertEquals(activity.getString(R.string.ServiceURLNews), shadowOf(webView()).getLastLoadedUrl());
        assertFalse(shownTexts().contains(activity.getString(R.string.InternetAlertText)));
    }

    @Test
    public void legalButtonsOpenImprintAndPrivacy() {
        start();
        onboard();
        click(tabs().get(4));
        // The legal screen offers two headlines, each opening its own container with its own
        // texts.
        tap(R.string.ImprintHeadline);
        assertSame(ContainerImprint.class, top().getClass());
        assertTrue(shownTexts().contains(activity.getString(R.string.ImprintHeaderOne)));
        assertTrue(shownTexts().contains(activity.getString(R.string.ImprintLiabilityText)));
        click(backButton());
        tap(R.string.PrivacyHeadline);
        assertSame(ContainerPrivacy.class, top().getClass());
        assertTrue(shownTexts().contains(activity.getString(R.string.PrivacyHeaderOne)));
        assertTrue(shownTexts().contains(activity.getString(R.string.PrivacyTextTwo)));
    }

    @Test
    public void gameCatchesDiamondsAndAMissEndsItWithTheHighScore() throws Exception {
        start();
        onboard();
        // From here on the timers are cancelled, so nothing moves unless drop or the test calls
        // gameTimerElapsed.
        ContainerGameTemplate template = startGame();
        ContainerGame game = (ContainerGame) top();
        // A started game shows 60 seconds as 01:00 and hides the start button.
        assertTrue(shownTexts().contains("Time: 01:00"));
        assertFalse(shownTexts().contains(activity.getString(R.string.GameStart)));

        // A blue single that is caught scores 10, and the current user's points follow the game's
        // points at once.
        drop(template, game, item(ContainerGameItemColors.Blue, ContainerGameItemTypes.Single), true);
        assertTrue(shownTexts().contains("Points: 10"));
        assertEquals(10, Model.getInstance().getCurrentUser().getPoints());
        // Catching an orange double adds no points but two seconds, taking the clock from 01:00 to
        // 01:02.
        drop(template, game, item(ContainerGameItemColors.Orange, ContainerGameItemTypes.Double), true);
        assertEquals(10, game.getPoints());
        assertTrue(shownTexts().contains("Time: 01:02"));
        assertEquals(ContainerGameStates.Running, game.getState());

        // an item let pass by the miss command is worth nothing
        GameItem passed = item(ContainerGameItemColors.Blue, ContainerGameItemTypes.Single);
        // The item is added to the game's list first so that the miss command handles a live item.
        game.getItems().add(passed);
        game.getItemMissCommand().execute(passed);
        assertEquals(10, game.getPoints());

        GameItem missed = item(ContainerGameItemColors.Green, ContainerGameItemTypes.Single);
        // With the catcher dragged to x = 0 the green item falls past it. It is marked no longer
        // catchable and the game completes.
        drop(template, game, missed, false);
        assertFalse(missed.isStillCatchable());
        assertEquals(ContainerGameStates.Completed, game.getState());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The end alert formats GameAlertText with the final score of 10.
        assertEquals(activity.getString(R.string.GameAlertText, 10), shadowOf(alert).getMessage().toString());
        alert.dismiss();
        assertTrue(shownTexts().contains(activity.getString(R.string.GameStart)));

        // The score is also written to the active user's row in the users table.
        assertEquals(10, (int) Database.getInstance().select(Database.TableUsers, "isActive=1").get(0).getAsInteger("points"));
        click(tabs().get(0));
        // The home tab's menu shows the stored high score.
        assertTrue(shownTexts().contains(activity.getString(R.string.UserHightscore, 10)));
    }

    @Test
    public void clockRunsOutAfterSixtySecondsAndALowerScoreKeepsTheHighScore() throws Exception {
        start();
        onboard();
        // The user starts with a score of 7 so that a lower game score can be checked against it.
        Model.getInstance().getCurrentUser().setPoints(7);
        startGame();
        ContainerGame game = (ContainerGame) top();
        // The GameHandler's timer task is the one-second game clock. Each gameTimerElapsed call is
        // one second.
        GameHandler.GameTimerTask clock = (GameHandler.GameTimerTask) field(handler(GameHandler.class), "_gameTimerTask");
        clock.gameTimerElapsed();
        idle();
        // One tick shows 00:59 and spawns the first item.
        assertTrue(shownTexts().contains("Time: 00:59"));
        assertEquals(1, game.getItems().size());
        // 58 more ticks make 59 in all, which leaves one second. The game still runs and holds 5
        // items.
        for (int i = 0; i < 58; i++)
            clock.gameTimerElapsed();
        assertEquals(ContainerGameStates.Running, game.getState());
        assertEquals(5, game.getItems().size());
        // The 60th tick reaches 00:00, which completes the game with a score of 0.
        clock.gameTimerElapsed();
        idle();
        assertEquals(ContainerGameStates.Completed, game.getState());
        assertTrue(shownTexts().contains("Time: 00:00"));
        assertEquals(activity.getString(R.string.GameAlertText, 0), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Restarting creates new timers, so they are cancelled again. template() is looked up
        // afresh rather than reusing the earlier reference.
        tap(R.string.GameStart);
        cancelTimers(template());
        assertEquals(0, game.getPoints());
        assertEquals(60, game.getTimeLeft());
        // A restart resets points to 0 and time to 60 and empties the game view of the old item
        // views.
        assertEquals(0, ((ViewGroup) field(template(), "_gameView")).getChildCount());
        // A gray single is worth 5 points.
        drop(template(), game, item(ContainerGameItemColors.Gray, ContainerGameItemTypes.Single), true);
        assertEquals(5, game.getPoints());
        // 5 is lower than the stored 7, so the user's high score stays 7.
        assertEquals(7, Model.getInstance().getCurrentUser().getPoints());

        click(backButton());
        // Leaving the game screen sets the handler's clock timer to null.
        assertNull(field(handler(GameHandler.class), "_gameTimer"));
        assertTrue(shownTexts().contains(activity.getString(R.string.UserHightscore, 7)));
    }

    @Test
    public void pausingTheAppPausesARunningGameAndResumingRunsItOn() throws Exception {
        start();
        onboard();
        click(shownImage(R.drawable.button_main_game));
        find(root(), activity.getString(R.string.GameStart)).performClick();
        idle();
        ContainerGame game = (ContainerGame) top();
        // Here the real timers keep running. Pausing the activity puts a running game into Paused.
        controller.pause();
        assertEquals(ContainerGameStates.Paused, game.getState());
        // 1.5 seconds is longer than one clock tick, yet the time must still read 60 while paused.
        Thread.sleep(1500);
        idle();
        assertEquals(60, game.getTimeLeft());

        controller.resume();
        assertEquals(ContainerGameStates.Running, game.getState());
        // The loop polls for up to 150 × 20 ms = 3 s until the resumed clock has ticked once.
        for (int i = 0; i < 150 && game.getTimeLeft() == 60; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(59, game.getTimeLeft());
    }

    // ---- helpers

    private ContainerGameTemplate startGame() throws Exception {
        // The timers are cancelled before idle() so that no real tick runs before the test takes
        // over.
        click(shownImage(R.drawable.button_main_game));
        ContainerGameTemplate template = template();
        find(root(), activity.getString(R.string.GameStart)).performClick();
        cancelTimers(template);
        idle();
        return template;
    }

    /** The game runs on java.util.Timer threads; the test stops them and runs their ticks itself. */
    private void cancelTimers(ContainerGameTemplate template) throws Exception {
        ((Timer) field(template, "_gameTimer")).cancel();
        ((Timer) field(handler(GameHandler.class), "_gameTimer")).cancel();
    }

    /** Lets the item fall with the catcher dragged under it or to the far left, until it is caught or the game stops. */
    private void drop(ContainerGameTemplate template, ContainerGame game, GameItem item, boolean underCatcher) throws Exception {
        // The loop runs over a copy because it removes from game.getItems() itself. This clears
        // every item the game spawned, so only the test's item can be caught or missed.
        for (Object spawned : new ArrayList<>(game.getItems()))
            game.getItems().remove(spawned);
        game.getItems().add(item);
        idle();
        ViewGroup gameView = (ViewGroup) field(template, "_gameView");
        // The newest child of the game view is the view for the item just added, which the
        // assertSame below confirms.
        GameItemView itemView = (GameItemView) gameView.getChildAt(gameView.getChildCount() - 1);
        assertSame(item, itemView.getItem());
        View catcher = (View) field(template, "_movingView");
        // underCatcher puts the catcher at the horizontal centre of the item. Otherwise x = 0
        // keeps it away from the item.
        float x = underCatcher ? itemView.getX() + itemView.getWidth() / 2f : 0;
        // A DOWN followed by a MOVE at the same x drags the catcher there.
        catcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
        catcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
        ContainerGameTemplate.GameTimerTask frames = (ContainerGameTemplate.GameTimerTask) field(template, "_gameTimerTask");
        // Frames run until the item leaves the list or the game stops, capped at 2000 so a stuck
        // item cannot hang the test.
        for (int i = 0; i < 2000 && game.getItems().contains(item) && game.getState() == ContainerGameStates.Running; i++)
            frames.gameTimerElapsed();
        idle();
        // A caught item is removed from the list. A missed one stays, and in that case the game
        // has stopped.
        assertEquals(underCatcher, !game.getItems().contains(item));
    }

    private static GameItem item(ContainerGameItemColors color, ContainerGameItemTypes type) {
        GameItem item = new GameItem();
        item.setColor(color);
        item.setType(type);
        // New items start catchable, as drop and the miss command expect.
        item.setStillCatchable(true);
        return item;
    }

    private Object handler(Class<?> cls) throws Exception {
        // The controller is read from the activity's _controller field and its handler list from
        // _handlers. The first handler of the given class is returned, or null if none matches.
        for (Object handler : (List<?>) field(field(activity, "_controller"), "_handlers"))
            if (cls.isInstance(handler))
                return handler;
        return null;
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, so fields declared in a
        // superclass are not found.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private ContainerGameTemplate template() {
        return first(root(), ContainerGameTemplate.class);
    }

    private WebView webView() {
        return first(root(), WebView.class);
    }

    private void assertScreen(Class<?> cls, int titleId) {
        assertSame(cls, top().getClass());
        // A screen matches only if the top container has the expected class and the
        // NavigationView's title label shows the expected string.
        assertEquals(activity.getString(titleId), first(root(), NavigationView.class).getTitleLabel().getText().toString());
    }

    /** The active screen's tab is disabled and shows its _selected image; the others are enabled. */
    private void assertActiveTab(int active) {
        for (int i = 0; i < 5; i++) {
            ImageButton tab = tabs().get(i);
            // Only the active tab is disabled. Its state drawable's current image must be its
            // _selected bitmap.
            assertEquals(i != active, tab.isEnabled());
            if (i == active)
                assertTrue(shows(tab.getDrawable().getCurrent(), SELECTED_TABS[i]));
        }
    }

    private List<ImageButton> tabs() {
        // The tab buttons are the children of the TabView's first child, in on-screen order.
        ViewGroup buttons = (ViewGroup) first(root(), TabView.class).getChildAt(0);
        List<ImageButton> tabs = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++)
            tabs.add((ImageButton) buttons.getChildAt(i));
        return tabs;
    }

    private View backButton() {
        // The back button is the NavigationView's second child.
        return first(root(), NavigationView.class).getChildAt(1);
    }

    private void click(View view) {
        // A lookup that found nothing fails here with an assertion rather than a
        // NullPointerException.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** The shown image view that displays the given drawable. */
    private View shownImage(int drawableId) {
        // find stops at the first visible ImageView whose bitmap matches, so hidden screens are
        // never hit.
        return find(root(), v -> v instanceof ImageView && shows(((ImageView) v).getDrawable(), drawableId));
    }

    private static boolean shows(Drawable drawable, int drawableId) {
        // Images are compared pixel by pixel with Bitmap.sameAs against the resource. A non-bitmap
        // drawable or a null bitmap never matches.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null && ((BitmapDrawable) drawable).getBitmap()
                .sameAs(((BitmapDrawable) RuntimeEnvironment.getApplication().getDrawable(drawableId)).getBitmap());
    }

    /** The first shown view that matches. */
    private static View find(View view, Predicate<View> match) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (match.test(view))
            return view;
        // The search is depth-first in child order and stops at the first match, returning null
        // when there is none.
        View found = null;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && found == null; i++)
                found = find(((ViewGroup) view).getChildAt(i), match);
        return found;
    }
}
