/*
 * Shows a forum module's account screen as two cards: one with sign-in and sign-up links or, for a
 * signed-in user, messaging, profile and sign-out links, and one with forum-wide links to people
 * and statistics. When the activity is created, the fragment reads the module id from its
 * arguments, looks up the module through the forum manager, hides both cards and starts a
 * background load. That load fetches the module config and, when no user is loaded, signs in with
 * stored credentials before loading the user. When the load ends, both cards are built again from
 * the module's state at that moment and swapped into their views, and the progress bar fades out.
 * The options menu has a refresh item that starts a new load, and a search view whose submitted
 * queries open the search screen. Signing out clears the user and stored credentials on the UI
 * thread, then ends the server session in a background task.
 */
package com.wellaren.forum.fragment;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Egyptian.Product.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.fragment.AppFragment;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends AppFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Application context cast to ApplicationContext; it holds the theme metadata, forumManager
     * and forumCredentials that every nested card and task reads. It is set in onCreate, so
     * nothing may use it before then.
     */
    protected ApplicationContext context;

    /**
     * Read from the arguments in onActivityCreated and passed as ARG_MODULE_ID to every activity
     * this fragment starts.
     */
    protected long moduleId;

    /**
     * Assigned in onCreateOptionsMenu; onQueryTextSubmit collapses it after starting a search.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;

    /**
     * Sets the progress bar to GONE when the fade-out ends, so the bar no longer takes layout
     * space once the load finishes.
     */
    private static class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are
        // never called, and the refresh and search items never appear.
        setHasOptionsMenu(true);

        // The cast requires the application class to be ApplicationContext, and getActivity() must
        // be attached at this point.
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dark layout is chosen only when PrimaryBgColor is exactly "DARK"; any other value,
        // including "dark" in lower case, gives the light layout.
        if (context.metadata.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    /**
     * Looked up once in onActivityCreated. The load task checks its config and user fields to
     * decide what to fetch, the cards read it to choose their items, and sign-out sets its user to
     * null.
     */
    private ForumModule moduleInfo;
    private CardViewNative accountCard;
    private CardViewNative infoCard;
    /**
     * Holds the most recent load; the refresh item checks its status so that only one load started
     * from the menu runs at a time.
     */
    private AccountLoadTask loadTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong returns 0 when ARG_MODULE_ID is missing, so the caller must always supply
        // it.
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        moduleInfo = context.forumManager.getModule(moduleId);

        // The card views are found through the activity's hierarchy, which contains this
        // fragment's view once it has been added.
        accountCard = getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until the first load has built them, so no empty card frames are
        // shown.
        accountCard.setVisibility(View.GONE);

        infoCard = getActivity().findViewById(R.id.card_forum);
        infoCard.setVisibility(View.GONE);

        // The first load runs each time the activity is created, and again after a recreate.
        loadTask = new AccountLoadTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search appears only when guests may search or the user is signed in, and only when
            // the host is MainActivity; in every other case the item is hidden.
            if ((moduleInfo.isGuestSearchEnabled() || moduleInfo.isSignedIn()) && (getActivity() instanceof MainActivity)) {
                searchItem.setVisible(true);

                /* SearchView */
                searchView = (SearchView) searchItem.getActionView();
                // A failure while setting up the search view is logged here, so the icon tinting
                // below still runs.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    final SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);

                    if (searchManager != null) {
                        final SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    // Routes submitted queries to onQueryTextSubmit and closing to onClose, both
                    // in this fragment.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
                // A colour string that Color.parseColor cannot parse throws; the outer catch logs
                // it and the icons keep their menu defaults. In the branch where search is hidden,
                // the refresh icon is never tinted.
                int actionBarColor = Color.parseColor(context.metadata.theme.ActionBarBgColor);
                if (ColorUtils.getContrastColor(actionBarColor) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchItem.setVisible(false);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap during a running load is ignored, and the event is still passed to super
                // in every case.
                if ((loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)) {
                    loadTask = new AccountLoadTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * BackgroundTask subclass: onPreExecute shows the progress bar, doBackground does the
     * fetching, and onPostExecute rebuilds both cards. Its status field lets the refresh item
     * detect a load that is still running.
     */
    private class AccountLoadTask extends BackgroundTask {
        @Override
        protected void onPreExecute() {
            try {
                // getView() can be null if the view is already gone; the exception that follows is
                // logged and the load still runs.
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected Boolean doBackground() {
            return loadAccount();
        }

        /**
         * Fetches the config first, because the cards read its flags. When no user is loaded, it
         * signs in with the stored credentials only if the manager is not already logged in, then
         * loads the user. Any exception is logged and gives false.
         */
        private Boolean loadAccount() {
            try {
                // The config is fetched only while it is null, so later refreshes reuse it.
                if (moduleInfo.config == null) {
                    context.forumManager.loadConfig(moduleId);
                }

                // The user fetch is skipped while a user is set; sign-out sets the user to null,
                // so the next load fetches it again.
                if (moduleInfo.user == null) {
                    if (!context.forumManager.isLoggedIn()) {
                        String username = context.forumCredentials.getUserName(moduleInfo);
                        String password = context.forumCredentials.getPassword(moduleInfo);
                        context.forumManager.signIn(username, password);
                    }
                    context.forumManager.loadUser(moduleId);
                }

                return true;
            } catch (Exception e) {
                ErrorLogger.log(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The task can finish after the fragment has been detached, and getString and
            // getActivity inside the cards would then fail.
            if (!isAdded()) {
                return;
            }

            // The cards are built whatever the load returned, from the current module state. After
            // a failed sign-in, for example, they show the guest items.
            ForumAccountCard forumAccountCard = new ForumAccountCard(context);
            forumAccountCard.init();
            // The first load attaches a card to the view; later loads replace the card already
            // bound to it.
            if (accountCard.getCard() == null) {
                accountCard.setCard(forumAccountCard);
            } else {
                accountCard.replaceCard(forumAccountCard);
            }

            accountCard.setVisibility(View.VISIBLE);


            ForumInfoCard forumInfoCard = new ForumInfoCard(context);
            forumInfoCard.init();
            if (infoCard.getCard() == null) {
                infoCard.setCard(forumInfoCard);
            } else {
                infoCard.replaceCard(forumInfoCard);
            }

            infoCard.setVisibility(View.VISIBLE);

            try {
                // The view may have been destroyed while the task ran, and then no fade is
                // started.
                View view = getView();
                if (view != null) {
                    ProgressBar progressBar = getView().findViewById(R.id.progress);

                    // The listener sets the bar to GONE once the fade ends.
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    anim.setAnimationListener(new HideProgressListener(progressBar));
                    progressBar.startAnimation(anim);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * List card whose items and header depend on whether the module's user is signed in.
     */
    public final class ForumAccountCard extends CardWithList {
        public final class ForumAccountCardHeader extends CardHeader {

            /**
             * Set by initCardHeader only for a signed-in user with a non-empty name. When it is
             * empty or null, the header shows the theme's default avatar.
             */
            public String avatarUrl;

            public ForumAccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(View view) {
                if (view != null) {

                    SimpleDraweeView avatarView = view.findViewById(R.id.card_header_ico);
                    if (avatarView != null) {
                        try {
                            // All three branches build the same Fresco request and differ only in
                            // the source URI. Animated images do not start playing on their own,
                            // and setOldController lets Fresco reuse the view's existing
                            // controller.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (context.metadata.theme.PrimaryBgColor.equals("DARK")) {
                                    Uri imageUri = UriUtil.getUriForResourceId(R.drawable.default_avatar_dark);
                                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
                                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(request);
                                    builder.setAutoPlayAnimations(false);
                                    avatarView.setController(builder.setOldController(avatarView.getController()).build());
                                } else {
                                    Uri imageUri = UriUtil.getUriForResourceId(R.drawable.default_avatar_light);
                                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
                                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(request);
                                    builder.setAutoPlayAnimations(false);
                                    avatarView.setController(builder.setOldController(avatarView.getController()).build());
                                }
                            } else {
                                // Any exception while building the request is logged, and the
                                // avatar view is left as it was.
                                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build();
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(request);
                                builder.setAutoPlayAnimations(false);
                                avatarView.setController(builder.setOldController(avatarView.getController()).build());
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }

                    TextView headerTitle = view.findViewById(R.id.card_header_title);
                    if (headerTitle != null) {
                        // mTitle is the value passed to setTitle in initCardHeader.
                        headerTitle.setText(mTitle);
                        if (context.metadata.theme.PrimaryBgColor.equals("DARK")) {
                            headerTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            headerTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        private List<ListObject> items;

        public ForumAccountCard(Context context) {
            super(context);
        }

        @Override
        protected CardHeader initCardHeader() {
            ForumAccountCardHeader mainHeader = new ForumAccountCardHeader(getContext());
            // A signed-in user with an empty name still gets the generic account title and the
            // default avatar.
            if (moduleInfo.isSignedIn() && (!TextUtils.isEmpty(moduleInfo.user.userName))) {
                mainHeader.setTitle(moduleInfo.user.userName);
                mainHeader.avatarUrl = moduleInfo.user.avatarUrl;
            } else {
                mainHeader.setTitle(getString(R.string.account));
            }

            return mainHeader;
        }

        @Override
        protected void initCard() {
            // The list is never empty: a guest always gets sign-in, and a signed-in user always
            // gets profile and sign-out.
            setUseEmptyView(false);
        }

        @Override
        protected List<ListObject> initChildren() {
            // The order is fixed. A guest gets sign-in, then sign-up when enabled. A signed-in
            // user gets messages and conversations when each is enabled, then profile and
            // sign-out. For example, a signed-in user with messaging off and conversations on sees
            // conversations, profile and sign-out.
            items = new ArrayList<ListObject>();

            if (!moduleInfo.isSignedIn()) {
                ForumAccountListItem item = new ForumAccountListItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign-up is offered only when the forum config flags it as enabled
            if (!moduleInfo.isSignedIn() && moduleInfo.config != null && moduleInfo.config.signUpEnabled != null
                    && moduleInfo.config.signUpEnabled.equals("1")) {
                // Only the exact string "1" counts; a null config or any other value leaves
                // sign-up out.
                ForumAccountListItem item = new ForumAccountListItem(this);
                item.label = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            if (moduleInfo.isSignedIn() && moduleInfo.isMessageEnabled()) {
                ForumAccountListItem item = new ForumAccountListItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (moduleInfo.isSignedIn() && moduleInfo.isConversationEnabled()) {
                ForumAccountListItem item = new ForumAccountListItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (moduleInfo.isSignedIn()) {
                ForumAccountListItem item = new ForumAccountListItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (moduleInfo.isSignedIn()) {
                ForumAccountListItem item = new ForumAccountListItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        /**
         * Each item carries its own click listener, which chooses the activity from the action
         * string. Value is never assigned when the items are built, so the value column shows
         * empty text.
         */
        public final class ForumAccountListItem extends DefaultListObject {

            public String label;
            public String value;
            public int iconRes;
            public String action;

            public ForumAccountListItem(Card parent) {
                super(parent);

                this.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject itemInfo) {
                        // The cast holds because this card adds only ForumAccountListItem
                        // instances to its list.
                        ForumAccountListItem item = (ForumAccountListItem) itemInfo;

                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // Sign-in is checked again at click time because the user may have
                            // signed out after the list was built; the profile screen needs the
                            // user's name and id.
                            if (moduleInfo.isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", moduleInfo.user.userName);
                                intent.putExtra("ARG_USER_ID", moduleInfo.user.userId);
                                context.startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started from the host activity, so the result goes to the activity
                            // with request code REQUEST_SIGN_IN or REQUEST_SIGN_UP.
                            getActivity().startActivityForResult(intent, MainActivity.REQUEST_SIGN_IN);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started the same way as sign-in, but with the sign-up request code.
                            getActivity().startActivityForResult(intent, MainActivity.REQUEST_SIGN_UP);
                        } else if (item.action.equals("SIGNOUT")) {
                            // The "no" button only dismisses the dialog.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The user and stored credentials are cleared first, so the
                                    // next load treats the module as signed out and does not sign
                                    // in again. The server call runs in the background, and
                                    // refreshNavigation does not wait for it. This card is not
                                    // rebuilt here; it changes on the next load.
                                    moduleInfo.user = null;
                                    context.forumCredentials.setUserName(moduleInfo, null);
                                    context.forumCredentials.setPassword(moduleInfo, null);
                                    new SignOutTask().execute();
                                    ((MainActivity) getActivity()).refreshNavigation();
                                }
                            }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Binds the label, value and icon of a row. Every icon gets the same tint, with alpha 200
         * of 255, about 78% opaque.
         */
        @Override
        public View setupChildView(ListObject cardItem, View view) {
            TextView cTitle = view.findViewById(R.id.row_label);
            TextView cValue = view.findViewById(R.id.row_value);
            ImageView cIcon = view.findViewById(android.support.v4.R.id.icon);

            final ForumAccountListItem item = (ForumAccountListItem) cardItem;
            cTitle.setText(item.label);
            cValue.setText(item.value);
            cIcon.setImageResource(item.iconRes);
            cIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int getChildLayoutId() {
            // The row layout follows the same "DARK" test as the fragment's own layout.
            if (context.metadata.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            return R.layout.forum_account_cardwithlist_item_light;
        }
    }

    /**
     * List card with links that do not depend on the account: people and statistics.
     */
    public final class ForumInfoCard extends CardWithList {
        public final class ForumInfoCardHeader extends CardHeader {

            public String iconUrl;

            public ForumInfoCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView iconView = view.findViewById(R.id.card_header_ico);
                    if (iconView != null) {
                        // An empty or null icon URL hides the icon view altogether, unlike the
                        // account header, which falls back to a default avatar.
                        if (TextUtils.isEmpty(iconUrl)) {
                            iconView.setVisibility(View.GONE);
                        } else {
                            try {
                                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build();
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(request);
                                builder.setAutoPlayAnimations(false);
                                iconView.setController(builder.setOldController(iconView.getController()).build());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    TextView headerTitle = view.findViewById(R.id.card_header_title);
                    if (headerTitle != null) {
                        headerTitle.setText(mTitle);
                        if (context.metadata.theme.PrimaryBgColor.equals("DARK")) {
                            headerTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            headerTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Its click listener handles only the STATISTICS and PEOPLE actions; any other action does
         * nothing.
         */
        public final class ForumInfoListItem extends DefaultListObject {

            public String label;
            public String value;
            public int iconRes;
            public String action;

            public ForumInfoListItem(Card parent) {
                super(parent);

                this.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject itemInfo) {
                        ForumInfoListItem item = (ForumInfoListItem) itemInfo;

                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }

        private List<ListObject> items;

        public ForumInfoCard(Context context) {
            super(context);
        }

        @Override
        protected CardHeader initCardHeader() {
            ForumInfoCardHeader infoHeader = new ForumInfoCardHeader(getContext());
            // The header always shows the generic forum title and sets no icon URL.
            infoHeader.setTitle(getString(R.string.forum));
            return infoHeader;
        }

        @Override
        protected void initCard() {
            setUseEmptyView(false);
        }

        @Override
        protected List<ListObject> initChildren() {
            // People comes first, and only when the config has loaded, people are not disabled,
            // and either guests may view people ("1") or the user is signed in. For example, a
            // guest with guestPeopleEnabled "0" sees only statistics, and a null config gives only
            // statistics even when the user is signed in.
            items = new ArrayList<ListObject>();

            // People are listed when the config allows it for guests, or the user is signed in
            if (moduleInfo.config != null && !moduleInfo.isPeopleDisabled()
                    && ((moduleInfo.config.guestPeopleEnabled != null && moduleInfo.config.guestPeopleEnabled.equals("1"))
                    || moduleInfo.isSignedIn())) {
                ForumInfoListItem item = new ForumInfoListItem(this);
                item.label = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            {
                // Statistics is added unconditionally, so this list always has at least one item.
                ForumInfoListItem item = new ForumInfoListItem(this);
                item.label = getString(R.string.statistics);
                item.action = "STATISTICS";
                item.iconRes = R.drawable.ic_view_list_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public View setupChildView(ListObject cardItem, View view) {
            TextView cTitle = view.findViewById(R.id.row_label);
            TextView cValue = view.findViewById(R.id.row_value);
            ImageView cIcon = view.findViewById(android.support.v4.R.id.icon);

            final ForumInfoListItem item = (ForumInfoListItem) cardItem;
            cTitle.setText(item.label);
            cValue.setText(item.value);
            cIcon.setImageResource(item.iconRes);
            cIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int getChildLayoutId() {
            if (context.metadata.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            return R.layout.forum_account_cardwithlist_item_light;
        }
    }

    /**
     * Ends the server session off the UI thread. The session cookie and token are cleared only
     * after signOut returns.
     */
    private class SignOutTask extends BackgroundTask {
        boolean cleared = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doBackground() {
            cleared = context.forumManager.signOut(moduleId);
            context.forumManager.sessionCookie = null;
            context.forumManager.sessionToken = null;
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // The only work after sign-out is this attachment check; the screen is refreshed
                // by the sign-out click handler instead.
                if (!isAdded()) {
                    return;
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Returning false lets the SearchView do its default clear and collapse.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Returning false leaves typing to the SearchView's default handling; no search runs until
     * submit.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Opens the search screen for this module with the query. Returning true tells the
        // SearchView that the submit was handled, so it does not send its own searchable intent.
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        context.startActivity(intent);
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with request code 111 starts a fresh load whatever its resultCode; other
        // codes go only to super. Unlike the refresh item, this path does not check whether a load
        // is already running.
        if (requestCode == 111) {
            loadTask = new AccountLoadTask();
            loadTask.execute();
        }
    }
}
