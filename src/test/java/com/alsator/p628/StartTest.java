/*
 * Checks that a first start opens exactly two containers, a main menu at index 0 and a login at
 * peek(), and that the login title is among the texts shown.
 */
package com.alsator.p628;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsator.p628.model.Model;
import com.alsator.p628.valueObjects.ContainerLogin;
import com.alsator.p628.valueObjects.ContainerMainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
    @Test
    public void firstStartShowsLoginOverMainMenu() {
        start();

        assertEquals(2, Model.getInstance().getOpenedContainers().size());
        assertTrue(Model.getInstance().getOpenedContainers().get(0) instanceof ContainerMainMenu);
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerLogin);
        // The screen is checked as well as the model: the login navigation title must be among the
        // shown texts.
        assertTrue(shownTexts().contains(activity.getString(R.string.LoginNavigationTitle)));
    }
}
