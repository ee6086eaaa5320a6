/*
 * Drives MainActivity and its ForumAccountFragment against a local ForumServer, checking the
 * account and forum cards, the menu and the screens started. Each test points the first module of
 * the shared metadata at the server and routes AsyncTask work to a paused executor. Nothing runs
 * in the background until runTasks drains it together with the main looper. Helpers read rows by
 * their row_label text and click them by position. Tests change module flags, config and stored
 * credentials between refreshes to reach each case.
 */
package com.wellaren.forum.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Egyptian.Product.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.forum.ForumManager;

import forum.ForumServer;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The account screen's jobs, from MainActivity against the forum stand-in; background tasks wait
 * in order until runTasks().
 */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    /**
     * These are the rows of a signed-in account card when messages and conversations are on.
     */
    private static final List<String> SIGNED_IN = asList("Messages", "Conversations", "Profile", "Sign out");

    /**
     * Holds submitted tasks until runAll, which returns how many it ran.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ForumServer server;
    private ApplicationContext app;
    private ForumModule module;
    private MainActivity activity;

    @Before
    public void startForum() throws IOException {
        // This covers the account loads and the sign-in task, which are all AsyncTasks.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The tests sign in against it as alice with password secret; any other password is
        // refused.
        server = new ForumServer(0, "1", "0", "alice:secret");
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        module = app.metadata.forumModules.get(0);
        // The app and its ForumManager share this metadata object, so every forum request now goes
        // to the server's port.
        module.url = "http://127.0.0.1:" + server.port();
    }

    @After
    public void stopForum() {
        server.stop();
    }

    /**
     * Credentials stored before start make the account screen sign in during its first load.
     */
    private void storeCredentials() {
        app.forumCredentials.setUserName(module, "alice");
        app.forumCredentials.setPassword(module, "secret");
    }

    private void start() {
        // setup only queues the first load; runTasks then completes it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
    }

    /** Runs the queued background tasks and the main thread's work until none are left. */
    private void runTasks() {
        do {
            // Fake time lets delayed main-thread work run. A task's result may queue another task,
            // so the loop repeats until a pass of runAll runs none.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } while (background.runAll() > 0);
    }

    private void refresh() {
        // Taps the refresh menu item, then lets the reload finish.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        runTasks();
    }

    private CardWithList accountCard() {
        return ((CardViewNative) activity.findViewById(R.id.card_account)).getCard();
    }

    private TextView headerTitle() {
        // Child 0 of a card view is its header; rows start at child 1.
        return ((ViewGroup) activity.findViewById(R.id.card_account)).getChildAt(0).findViewById(R.id.card_header_title);
    }

    private List<String> rows(int card) {
        ViewGroup view = activity.findViewById(card);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < view.getChildCount(); i++) {
            rows.add(((TextView) view.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return rows;
    }

    private void click(int card, String label) {
        ViewGroup view = activity.findViewById(card);
        // Row i sits at child i+1, so a missing label gives index -1 and clicks the header.
        view.getChildAt(rows(card).indexOf(label) + 1).performClick();
    }

    private Intent clickStarts(int card, String label, Class<?> screen) {
        click(card, label);
        // The start is read from the application's shadow, where the rows' starts are recorded.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Every started screen gets the module id as ARG_MODULE_ID.
        assertEquals(module.id, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private int iconOf(int item) {
        // Compares the drawable resource each icon was created from.
        return shadowOf(menu().findItem(item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void opensWithProgressThenBothCards() {
        // Built without runTasks, so the queued load has not run yet.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
        runTasks();
        assertEquals(asList("Sign in", "Sign up"), rows(R.id.card_account));
        // As a guest under the server's default config, the forum card holds only Statistics.
        assertEquals(asList("Statistics"), rows(R.id.card_forum));
        assertEquals("Account", headerTitle().getText().toString());
        // Once loaded, the progress view hides.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void signsInWithStoredCredentials() {
        storeCredentials();
        start();
        assertEquals(SIGNED_IN, rows(R.id.card_account));
        assertEquals("alice", headerTitle().getText().toString());
        // The header shows the avatar of the user that loadUser fetched.
        assertEquals(module.user.avatarUrl, ((ForumAccountFragment.ForumAccountCard.ForumAccountCardHeader) accountCard().getCardHeader()).avatarUrl);
    }

    @Test
    public void signInScreenSignsInAndStoresCredentials() {
        start();
        click(R.id.card_account, "Sign in");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // This is MainActivity.REQUEST_SIGN_IN, so the result reaches its onActivityResult.
        assertEquals(3, started.requestCode);
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
        EditText userName = signIn.findViewById(R.id.user_name);
        EditText password = signIn.findViewById(R.id.password);
        View button = signIn.findViewById(R.id.sign_in_button);
        // With both fields empty, only the user name is marked and no task is queued.
        button.performClick();
        assertEquals("Required", userName.getError().toString());
        userName.setText("alice");
        password.setText("wrong");
        button.performClick();
        runTasks();
        // The forum refused, so nothing is stored.
        assertEquals("Wrong user name or password", password.getError().toString());
        assertNull(app.forumCredentials.getUserName(module));
        password.setText("secret");
        button.performClick();
        runTasks();
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("secret", app.forumCredentials.getPassword(module));
        // Delivering RESULT_OK makes MainActivity replace the fragment, which loads again with the
        // stored credentials.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        runTasks();
        assertEquals(SIGNED_IN, rows(R.id.card_account));
    }

    @Test
    public void signUpRowStartsSignUpForResult() {
        start();
        click(R.id.card_account, "Sign up");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // MainActivity.REQUEST_SIGN_UP.
        assertEquals(7, started.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void accountRowsStartTheirScreens() {
        storeCredentials();
        start();
        clickStarts(R.id.card_account, "Messages", ForumMessageActivity.class);
        clickStarts(R.id.card_account, "Conversations", ForumConversationActivity.class);
        Intent profile = clickStarts(R.id.card_account, "Profile", ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // Profile also carries the signed-in user's name and id.
        assertEquals(module.user.userId, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void signOutAsksThenEndsTheSession() {
        storeCredentials();
        start();
        ForumManager manager = app.forumManager;
        // Kept so the ended session can be replayed after sign-out.
        String cookie = manager.sessionCookie;
        String token = manager.sessionToken;
        click(R.id.card_account, "Sign out");
        // The negative button cancels, so rows, credentials and session stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runTasks();
        assertEquals(SIGNED_IN, rows(R.id.card_account));
        assertEquals("alice", app.forumCredentials.getUserName(module));

        click(R.id.card_account, "Sign out");
        // The positive button signs out, clears the stored credentials and the session cookie, and
        // returns the card to guest rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        assertEquals(asList("Sign in", "Sign up"), rows(R.id.card_account));
        assertNull(app.forumCredentials.getUserName(module));
        assertNull(app.forumCredentials.getPassword(module));
        assertNull(manager.sessionCookie);
        manager.sessionCookie = cookie;
        manager.sessionToken = token;
        // Replaying the old cookie and token fails, so the forum no longer accepts them once
        // signed out.
        assertThrows(IOException.class, () -> manager.loadUser(module.id));
    }

    @Test
    public void forumRowsStartTheirScreens() {
        storeCredentials();
        start();
        // Signed in, People appears, which the default config hides from guests.
        assertEquals(asList("People", "Statistics"), rows(R.id.card_forum));
        clickStarts(R.id.card_forum, "People", ForumPeopleActivity.class);
        clickStarts(R.id.card_forum, "Statistics", ForumStatisticsActivity.class);
    }

    @Test
    public void refreshReloadsAndIgnoresTapsDuringALoad() {
        storeCredentials();
        start();
        CardWithList before = accountCard();
        // Clearing the user shows that the reload fetches it again.
        module.user = null;
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The second tap comes while the first load is still queued and is ignored, so exactly one
        // task is waiting.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(1, background.runAll());
        runTasks();
        // A reload builds a new account card object.
        assertNotSame(before, accountCard());
        assertEquals(SIGNED_IN, rows(R.id.card_account));
    }

    @Test
    public void searchStartsTheSearchScreen() {
        start();
        assertTrue(menu().findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, iconOf(R.id.menu_search));
        assertEquals(R.drawable.ic_refresh_white_24dp, iconOf(R.id.menu_refresh));
        menu().findItem(R.id.menu_search).expandActionView();
        ((SearchView) menu().findItem(R.id.menu_search).getActionView()).setQuery("cats", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cats", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(module.id, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertFalse(menu().findItem(R.id.menu_search).isActionViewExpanded());
    }

    @Test
    public void result111ReloadsTheAccount() {
        storeCredentials();
        start();
        ForumAccountFragment fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        module.user = null;
        // Request code 110 queues no reload, while 111 does.
        fragment.onActivityResult(110, Activity.RESULT_OK, null);
        assertEquals(0, background.runAll());
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        runTasks();
        assertEquals(SIGNED_IN, rows(R.id.card_account));
    }

    @Test
    public void darkThemePicksDarkLayouts() {
        app.metadata.theme.PrimaryBgColor = "DARK";
        start();
        View screen = (View) activity.findViewById(R.id.card_account).getParent();
        // The card's parent takes the dark background and the header the dark title colour.
        assertEquals(0xFF212121, ((ColorDrawable) screen.getBackground()).getColor());
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), headerTitle().getCurrentTextColor());
    }

    @Test
    public void rowRulesFollowConfigModuleAndSignIn() {
        start();
        // "true" is not "1", so sign-up counts as off and its row goes; "1" lets guests see
        // People.
        module.config.signUpEnabled = "true";
        module.config.guestPeopleEnabled = "1";
        refresh();
        assertEquals(asList("Sign in"), rows(R.id.card_account));
        assertEquals(asList("People", "Statistics"), rows(R.id.card_forum));
        // The module's peopleDisabled flag wins over the config.
        module.peopleDisabled = true;
        refresh();
        assertEquals(asList("Statistics"), rows(R.id.card_forum));

        module.peopleDisabled = false;
        module.messageEnabled = false;
        // With both off, a signed-in card keeps only Profile and Sign out.
        module.conversationEnabled = false;
        storeCredentials();
        refresh();
        assertEquals(asList("Profile", "Sign out"), rows(R.id.card_account));
        // With the forum down and no config, the forum card falls back to Statistics alone.
        server.stop();
        module.config = null;
        refresh();
        assertEquals(asList("Statistics"), rows(R.id.card_forum));
    }

    @Test
    public void searchNeedsGuestSearchOrSignInAndIconsContrastWithTheBar() throws IOException {
        module.guestSearchEnabled = false;
        // ColorUtils.getContrastColor gives this bar a brightness of (299·255 + 587·235 + 114·59)
        // / 1000 = 220, not below 128. Its contrast colour is therefore black, and black icons are
        // expected.
        app.metadata.theme.ActionBarBgColor = "#FFEB3B";
        start();
        // Guest search is off and nobody is signed in yet.
        assertFalse(menu().findItem(R.id.menu_search).isVisible());
        // As after the sign-in screen: signed in, then a new account screen.
        app.forumManager.signIn("alice", "secret");
        // loadUser fills module.user, which is what makes isSignedIn true.
        app.forumManager.loadUser(module.id);
        activity.refreshNavigation();
        runTasks();
        assertTrue(menu().findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, iconOf(R.id.menu_search));
        assertEquals(R.drawable.ic_refresh_black_24dp, iconOf(R.id.menu_refresh));
    }

    @Test
    public void forumManagerFailures() throws IOException {
        ForumManager manager = app.forumManager;
        // Sets the current module that signIn posts to.
        manager.getModule(module.id);
        assertThrows(IOException.class, () -> manager.signIn("alice", "wrong"));
        // A refused sign-in throws before the session fields are set.
        assertFalse(manager.isLoggedIn());
        manager.signIn("alice", "secret");
        server.stop();
        // With the forum down, the failure is logged and signOut returns false.
        assertFalse(manager.signOut(module.id));
    }
}
