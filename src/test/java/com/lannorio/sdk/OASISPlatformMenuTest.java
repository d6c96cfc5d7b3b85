/*
 * Drives the floating menu through OASISPlatform.showMenu on the session's game activity: shown,
 * tapped into the account info screen, hidden, shown again, and gone once GameState is cleared.
 */
package com.lannorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lannorio.sdk.activity.AccountSession;
import com.lannorio.sdk.activity.LoginSupport;
import com.lannorio.sdk.activity.OasisSdkPersonalInfoActivity;
import com.lannorio.sdk.activity.PayGame;
import com.lannorio.sdk.base.integration.GameState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OASISPlatformMenuTest {

    @Rule
    public final AccountSession session = new AccountSession();

    @Test
    public void floatingMenuShowsHidesOpensAccountInfoAndGoesOnLogout() {
        ViewGroup content = AccountSession.game.findViewById(android.R.id.content);
        // The menu is appended after the existing children, so its index is the old child count.
        int views = content.getChildCount();
        OASISPlatform.showMenu(AccountSession.game, 1, true);
        // Idling the main looper runs any work posted to the main thread before the view is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        View menu = content.getChildAt(views);
        assertEquals(View.VISIBLE, menu.getVisibility());

        menu.performClick();
        PayGame.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Account info");
        LoginSupport.started(OasisSdkPersonalInfoActivity.class);

        OASISPlatform.showMenu(AccountSession.game, 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding keeps the same view attached, so the reference stays valid for the next show.
        assertEquals(View.GONE, menu.getVisibility());
        OASISPlatform.showMenu(AccountSession.game, 1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, menu.getVisibility());

        GameState.clear();
        // Clearing the game state detaches the button and drops the menu.
        assertNull(menu.getParent());
        assertNull(GameState.gameMenu);
    }
}
