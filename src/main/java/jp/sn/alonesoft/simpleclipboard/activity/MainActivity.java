/*
 * Runs the main screen of the clipboard app: a two-page pager for the all list and the favorite
 * list, a toolbar with search and sort menus, and buttons that start MyService and add a new clip.
 * onCreate gets the database, calls SQLUtil.deleteMaxNumber on it and wires the views. It then
 * either builds a new pager adapter or rebuilds one from the two list fragments stored by
 * onSaveInstanceState. The field showTabPosition holds the visible page; the page listener updates
 * it. It decides which fragment gets search text, which sort menu item is visible and whether the
 * add button shows. Public methods let callers refresh or delete entries in either list, and lock
 * or unlock switching pages.
 */
package jp.sn.alonesoft.simpleclipboard.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.StoreType;

import jp.sn.alonesoft.simpleclipboard.R;
import jp.sn.alonesoft.simpleclipboard.adapter.MyPagerAdapter;
import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData;
import jp.sn.alonesoft.simpleclipboard.db.DBInstance;
import jp.sn.alonesoft.simpleclipboard.fragment.AbsClipListFragment;
import jp.sn.alonesoft.simpleclipboard.fragment.ListAllFragment;
import jp.sn.alonesoft.simpleclipboard.fragment.ListFavoriteFragment;
import jp.sn.alonesoft.simpleclipboard.myview.MyViewPager;
import jp.sn.alonesoft.simpleclipboard.service.MyReceiver;
import jp.sn.alonesoft.simpleclipboard.service.MyService;
import jp.sn.alonesoft.simpleclipboard.util.NotificationHelper;
import jp.sn.alonesoft.simpleclipboard.util.SPUtil;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

/**
 * The activity is its own search listener, so every change to the toolbar search text reaches
 * onQueryTextChange.
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private MyViewPager pager;
    private MyPagerAdapter adapter;
    private SearchView searchView;
    private SQLiteDatabase db;

    /**
     * Compared with AbsClipListFragment.TAB_POSITION_ALL and TAB_POSITION_FAVORITE; it starts at
     * the all tab and is reassigned only in the page listener.
     */
    private int showTabPosition;
    private FloatingActionButton buttonService;
    private FloatingActionButton buttonAdd;

    /**
     * Both keys are written in onSaveInstanceState and read back in onCreate, so each must be
     * identical in both places and distinct from the other.
     */
    private static final String STATE_KEY_ALL_FRAGMENT = "sate_key_all_fragment";
    private static final String STATE_KEY_FAV_FRAGMENT = "sate_key_fav_fragment";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //DB設定
        db = DBInstance.INSTANCE.getDb(this);

        //通知設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationHelper notificationHelper = new NotificationHelper(this);
            notificationHelper.getNotification();
        }

        SQLUtil.deleteMaxNumber(db);

        //savedInstanceStateの確認
        if (savedInstanceState == null) {
            Log.d("MainActivity", "saveinstancestate is null");
        } else {
            Log.d("MainActivity", "saveinstancestate is not null");
        }

        //ツールバー設定
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        //サービス開始ボタン
        buttonService = findViewById(R.id.start_service);
        buttonService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the application context so the start does not depend on this activity
                // instance.
                Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);

                    // From API 26 a service started while the app may be in the background must
                    // use startForegroundService, and that service must then call startForeground
                    // soon after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getApplicationContext().startForegroundService(serviceIntent);
                    } else {
                        getApplicationContext().startService(serviceIntent);
                    }

            }
        });

        //テキスト追加ボタン
        buttonAdd = findViewById(R.id.button_add);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a clip is always delegated to the all-list fragment, whichever tab is
                // showing.
                newClipTextActivity();

            }
        });
        //tablayoutセット
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_name_all)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_name_favorite)));
        //viewpagerセット
        pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // showTabPosition has not been reassigned yet, so this fetches the fragment of the
                // page being left; clearing its filter and collapsing search stops an old query
                // from staying applied there.
                AbsClipListFragment appListFragment = adapter.getShowingFragment(showTabPosition);

                if (appListFragment != null) {

                    // onPageSelected runs on the UI thread, where runOnUiThread executes the
                    // runnable at once. The filter is therefore cleared before the assignment
                    // below. Example: moving from all to favorites runs filterList("") on the all
                    // fragment.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appListFragment.filterList("");
                            Log.d("aaaa", "viewpager scroll onPageSelected");
                            showTabPosition = position;
                            if(toolbar!=null) {
                                toolbar.collapseActionView();
                            }
                        }
                    });
                }
                // Also assigned here because the runnable runs only when a fragment was found.
                showTabPosition = position;

                // The add button only makes sense on the all tab, since newClipTextActivity always
                // targets the all fragment.
                if (showTabPosition == AbsClipListFragment.TAB_POSITION_FAVORITE) {
                    hideButtonAdd();
                } else {
                    showButtonAdd();
                }
                // Forces onCreateOptionsMenu to run again, which picks the sort menu item from the
                // new showTabPosition.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Must be set before updateFragment, which passes it to setCurrentItem.
        showTabPosition = AbsClipListFragment.TAB_POSITION_ALL;

        // Only a fresh start builds a new adapter, initialises the ads and checks the rate dialog
        // conditions, so rotating the screen does not repeat them.
        if (savedInstanceState == null) {
            // The two-argument constructor leaves the adapter to create both list fragments.
            adapter = new MyPagerAdapter(this, getSupportFragmentManager());

            MobileAds.initialize(this, getString(R.string.ad_app_id));
            AdView mAdView = findViewById(R.id.ad_View);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);


            // With these values the rate dialog becomes eligible after 14 days since install and
            // 14 launches. Choosing later asks again after 2 days.
            AppRate.with(this)
                    .setInstallDays(14)
                    .setLaunchTimes(14)
                    .setRemindInterval(2)
                    .setShowLaterButton(true)
                    .setDebug(false)
                    .setStoreType(StoreType.GOOGLEPLAY)
                    .monitor();
            AppRate.showRateDialogIfMeetsConditions(this);

        } else {
            // getFragment returns the instances the fragment manager restored under the saved
            // keys. Passing them to the adapter reuses them instead of creating a second pair.
            AbsClipListFragment allFragment = (AbsClipListFragment) getSupportFragmentManager().getFragment(savedInstanceState, STATE_KEY_ALL_FRAGMENT);
            AbsClipListFragment favFragment = (AbsClipListFragment) getSupportFragmentManager().getFragment(savedInstanceState, STATE_KEY_FAV_FRAGMENT);

            adapter = new MyPagerAdapter(this, getSupportFragmentManager(), allFragment, favFragment);
            // The recreated layout holds a new ad view, which needs its own request.
            ((AdView) findViewById(R.id.ad_View)).loadAd(new AdRequest.Builder().build());

        }

        // Replaces any existing pages with the adapter's fragments and shows the page in
        // showTabPosition.
        updateFragment();
        // Links the tab strip to the pager, so a tap on a tab and a swipe move the same page
        // index.
        tabLayout.setupWithViewPager(pager);

        // While the flag is set, this block clears it, starts the service and registers the
        // date-change receiver. Launches after that skip it, and the floating button remains the
        // manual way to start the service.
        if(SPUtil.isInitV1_0_1Launch(this)){
            SPUtil.setInitV1_0_1Launch(this,false);
            Intent serviceIntent = new Intent(this, MyService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            MyReceiver.registerDateChangeReceiver(getApplicationContext());

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Walks adapter indexes from 0 upward, storing each ListAllFragment and
        // ListFavoriteFragment under its key for onCreate to restore.
        if (outState != null) {
            int i = 0;

            while(true){
                // The loop's only exit is getCreatedFragment returning null, so it depends on that
                // happening for some index past the created fragments.
                AbsClipListFragment fragment = adapter.getCreatedFragment(i);
                if(fragment instanceof ListAllFragment){
                    getSupportFragmentManager().putFragment(outState, STATE_KEY_ALL_FRAGMENT ,fragment);
                }
                if(fragment instanceof ListFavoriteFragment){
                    getSupportFragmentManager().putFragment(outState, STATE_KEY_FAV_FRAGMENT ,fragment);
                }
                // Checked after the instanceof tests, which are false for null, so a null ends the
                // loop without being stored.
                if(fragment == null){
                    break;
                }
                i++;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * Does nothing until both adapter and pager exist. destroyAllItem runs before setAdapter so
     * earlier fragments are removed before the pager is rebound.
     */
    private void updateFragment() {
        if (adapter != null && pager != null) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //古いfragmentを削除
                    adapter.destroyAllItem(pager);
                    adapter.notifyDataSetChanged();
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(showTabPosition);
                }
            });

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //トップメニューの表示
        getMenuInflater().inflate(R.menu.main_menu, menu);

        //検索
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Both callbacks return true, so expanding and collapsing the search item go ahead
        // normally.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.d("aiueo", "サーチ閉じる");
                return true;
            }
        });


        // Taken from the toolbar's menu, which is the same menu inflated above because the toolbar
        // was set as the support action bar.
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(this);
        // Without a submit button, filtering happens only through onQueryTextChange as the user
        // types.
        searchView.setSubmitButtonEnabled(false);
        // Exactly one sort entry is hidden: the all tab offers the sort dialog, the favorite tab
        // offers manual sorting.
        if (showTabPosition == AbsClipListFragment.TAB_POSITION_ALL) {
            MenuItem item = menu.findItem(R.id.menu_sort_manual);
            item.setVisible(false);
        } else {
            MenuItem item = menu.findItem(R.id.menu_sort);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        //各メニュー処理を呼び出す
        switch (menuItem.getItemId()) {
            //設定画面
            case R.id.menu_settings:
                showPreference();
                break;
            //並び順ダイアログ表示
            case R.id.menu_sort:
                showSortDialog();
                break;
            //手動並び替え画面表示
            case R.id.menu_sort_manual:
                showManualSortActivity();
                break;
            default:
                break;

        }
        // Returns true for every id, including ones the switch does not handle.
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Only the visible page is filtered; if its fragment does not exist yet, the text is
        // dropped. Example: typing "ab" on favorites calls filterList("ab") on the favorite
        // fragment only.
        final AbsClipListFragment fragment = adapter.getShowingFragment(showTabPosition);


        if (fragment != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.filterList(newText);
                }
            });
        }


        // Returning false leaves further handling to the SearchView.
        return false;
    }

    public void updateFavoriteList() {
        // Looks the fragment up with getCreatedFragment, whereas updateAllList uses getItem.
        final AbsClipListFragment fragment = adapter.getCreatedFragment(AbsClipListFragment.TAB_POSITION_FAVORITE);
        if (fragment != null) {
            fragment.updateList();
        }
    }

    public void updateAllList() {
        final AbsClipListFragment fragment = adapter.getItem(AbsClipListFragment.TAB_POSITION_ALL);
        if (fragment != null) {
            fragment.updateList();
        }

    }

    /**
     * Removes one clip from the all list's adapter in place, doing nothing when the fragment or
     * its adapter is not ready.
     */
    public void deleteDataForAllList(MyClipData pData) {
        final AbsClipListFragment fragment = adapter.getItem(AbsClipListFragment.TAB_POSITION_ALL);
        if (fragment != null) {
            if(fragment.getAdapter() != null) {
                fragment.getAdapter().deleteData(pData);
            }
        }
    }

    public void deleteDataForFavoriteList(MyClipData pData) {
        final AbsClipListFragment fragment = adapter.getItem(AbsClipListFragment.TAB_POSITION_FAVORITE);

        if (fragment != null) {
            if(fragment.getAdapter() != null) {
                // The favorite list also requires the fragment to be attached to this activity
                // before its adapter is changed.
                if(fragment.isAdded()) {
                    fragment.getAdapter().deleteData(pData);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does the same filter clearing and search collapse as a page change, without changing the
     * page.
     */
    public void closeSearchView() {
        final AbsClipListFragment appListFragment = adapter.getShowingFragment(showTabPosition);

        if (appListFragment != null) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appListFragment.filterList("");
                    Log.d("aaaa", "viewpager scroll onPageSelected");
                    if(toolbar!=null) {
                        toolbar.collapseActionView();
                    }
                }
            });
        }
    }

    private void showPreference() {
        final Intent intent = new Intent(this, MyPreferenceActivity.class);
        startActivity(intent);
        // Collapsing the search here means it is closed when the user comes back from settings.
        toolbar.collapseActionView();
    }

    private void showManualSortActivity() {
        final Intent intent = new Intent(this, ManualSortActivity.class);
        startActivity(intent);
        toolbar.collapseActionView();
    }


    /**
     * The sort dialog belongs to the all-list fragment, so it is shown only when that fragment is
     * a ListAllFragment.
     */
    private void showSortDialog() {
        toolbar.collapseActionView();
        final AbsClipListFragment fragment = adapter.getItem(AbsClipListFragment.TAB_POSITION_ALL);
        if (fragment != null) {
            if (fragment instanceof ListAllFragment) {
                ((ListAllFragment) fragment).showSortDialog();
            }

        }
    }

    private void newClipTextActivity() {
        final AbsClipListFragment fragment = adapter.getItem(AbsClipListFragment.TAB_POSITION_ALL);
        if (fragment != null) {
            if (fragment instanceof ListAllFragment) {
                ((ListAllFragment) fragment).showNewEditActivity();
            }

        }
    }


    private void hideButtonAdd() {
        if (buttonAdd != null) {
            if (buttonAdd.isShown()) {
                buttonAdd.hide();
            }
        }
    }

    private void showButtonAdd() {
        if (buttonAdd != null) {
            if (!buttonAdd.isShown()) {
                buttonAdd.show();
            }
        }
    }

    public FloatingActionButton getButtonAdd() {
        return buttonAdd;
    }

    public void setButtonAdd(FloatingActionButton buttonAdd) {
        this.buttonAdd = buttonAdd;
    }

    /**
     * May return null when the fragment for the visible page has not been created.
     */
    public AbsClipListFragment getShowingFragment(){
        return adapter.getShowingFragment(showTabPosition);
    }

    /**
     * Stops page changes by both routes: setPagingEnabled(false) blocks swiping, and each tab view
     * is disabled so taps do nothing. unlockPaging reverses both steps.
     */
    public void lockPaging(){
        pager.setPagingEnabled(false);

        // Treats the first child of the tab layout as a LinearLayout whose children are the tab
        // views.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);

        for(int i =0;i<tabStrip.getChildCount();i++){
            tabStrip.getChildAt(i).setEnabled(false);
        }
    }

    public void unlockPaging(){
        pager.setPagingEnabled(true);
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);

        for(int i =0;i<tabStrip.getChildCount();i++){
            tabStrip.getChildAt(i).setEnabled(true);
        }
    }
}
