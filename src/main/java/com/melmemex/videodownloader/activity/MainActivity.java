/*
 * Runs the main screen: a toolbar with a drawer menu, a banner ad, a switch that stores the
 * "isautostart" preference, a content container that swaps list fragments, and two shortcut
 * buttons. Drawer menu taps arrive in onMenuItemSelected and button taps in onClick. Each either
 * puts a new fragment into the main_activity_content_main container or launches another app, then
 * refreshes the menu and the pending-download badge. onCreate counts launches in the preferences,
 * builds the views in initViews and then makes sure the storage directory exists. Preferences and
 * the database are both reached through the AppInsta singleton.
 */
package com.melmemex.videodownloader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.google.android.gms.ads.MobileAds;
import com.nex3z.notificationbadge.NotificationBadge;
import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.adapter.MenuAdapter;
import com.melmemex.videodownloader.base.BaseActivity;
import com.melmemex.videodownloader.e.DownloadListFragment;
import com.melmemex.videodownloader.e.FilesListFragment;
import com.melmemex.videodownloader.e.RepostListFragment;
import com.melmemex.videodownloader.f.AppPaths;
import com.melmemex.videodownloader.widget.CustomTextview;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends BaseActivity implements MenuAdapter.MenuItemListener {

    private CustomTextview titleView;
    private ImageView instagramButton, downloadButton;
    private NotificationBadge downloadBadge;
    private ActionBarDrawerToggle drawerToggle;
    private RecyclerView menuRecycler;
    private MenuAdapter menuAdapter;
    DrawerLayout drawerLayout;
    private Switch serviceSwitch;


    /**
     * Reads the pending count from the database on each call; a count of 3 shows the badge with 3,
     * while 0 or any negative value hides it instead of showing zero.
     */
    private void updateDownloadBadge() {
        int count = AppInsta.getInstance().getDatabase().countPending();
        if (count > 0) {
            downloadBadge.setNumber(count);
            downloadBadge.setVisibility(View.VISIBLE);
        } else {
            downloadBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers an ACTION_SENDTO intent whose data is the mailto resource. The subject gets the
     * current time appended as day/month/year with 24-hour time, so separate messages carry
     * different subjects.
     */
    private void sendFeedbackEmail() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String date = sdf.format(new Date());
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(getString(R.string.mailto)));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_mail)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_subject) + " " + date);
            // When no installed app resolves the mailto intent, falls back to a plain-text
            // ACTION_SEND with the same address and subject, shown through a chooser.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Intent mailintent = new Intent(Intent.ACTION_SEND);
                mailintent.setType("text/plain");
                mailintent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_mail)});
                mailintent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_subject) + " " + date);
                startActivity(Intent.createChooser(mailintent, getString(R.string.send_email)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void shareApp() {
        try {

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // The link is built by appending the package name directly to rateUrl with no
            // separator, so rateUrl has to end in whatever the link needs before the package name.
            String shareBody = getString(R.string.check_out_this_instasave_app) + getString(R.string.rateUrl) + getPackageName();

            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.sharevia)));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches the tapped title by prefix against each string resource in a fixed order and acts on
     * the first match. A title that matches none changes nothing, but it still triggers the
     * refresh at the end.
     */
    @Override
    public void onMenuItemSelected(String title) {

        // isClickAllowed comes from the base class; when it returns false the tap is dropped
        // before the drawer closes or anything else runs.
        if (!isClickAllowed())
            return;

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }


        Fragment current;
        // Each of the three list entries looks up the fragment currently in the content container
        // and passes it to replaceFragment along with a new instance, so every tap builds a fresh
        // list.
        if (title.startsWith(getString(R.string.home))) {
            current = getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main);
            replaceFragment(new FilesListFragment(), current);
        } else if (title.startsWith(getString(R.string.reposts))) {
            current = getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main);
            replaceFragment(new RepostListFragment(), current);

        } else if (title.startsWith(getString(R.string.queued_downloads))) {
            current = getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main);
            replaceFragment(new DownloadListFragment(), current);
        } else if (title.startsWith(getString(R.string.share_app))) {
            shareApp();
        } else if (title.startsWith(getString(R.string.Rate_us))) {
            // Tries the store link first; only when no activity handles it does the
            // ActivityNotFoundException lead to the web link built from rateUrl.
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.marketurl) + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateUrl) + getPackageName())));
            }

            // The rated flag is written once either link opens; if both throw, the exception
            // leaves the method before this line.
            AppInsta.getInstance().getPreferences().put(getString(R.string.prefKeyIsRated), true);
        } else if (title.startsWith(getString(R.string.feedback))) {
            sendFeedbackEmail();
        } else if (title.startsWith(getString(R.string.terms_of_usage))) {
            startActivity(new Intent(this, TermsOfUsageActivity.class));
        }

        // Menu entries and the badge are refreshed after every tap that passes the click check,
        // whichever branch ran; any failure here is ignored.
        try {
            menuAdapter.notifyDataSetChanged();
            updateDownloadBadge();
        } catch (Exception ex) {

        }
    }

    /**
     * Every callback returns false or does nothing, so this listener consumes no gesture.
     */
    final GestureDetector.OnGestureListener gestureListener
            = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

    };

    /**
     * Passes every touch event straight to the default dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        return super.dispatchTouchEvent(ev);
    }

    public void initViews() {
        // The banner is loaded right after MobileAds is initialized with the appid resource. Its
        // listener shows the banner once an ad loads and removes it from the layout when loading
        // fails.
        final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) findViewById(R.id.mAdView);//banner
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.appid));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                adView.setVisibility(View.GONE);
            }
        });


        serviceSwitch = findView(R.id.serviceSwitch);

        // The listener is attached before the stored value is applied. If the saved state differs
        // from the switch's initial state, the listener runs once and writes that same value back;
        // with nothing stored, the switch starts on.
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppInsta.getInstance().getPreferences().put("isautostart", isChecked);
            }
        });

        serviceSwitch.setChecked(AppInsta.getInstance().getPreferences().get("isautostart", true));

        titleView = findView(R.id.main_activity_tv_actionbar_title);
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findView(R.id.drawer_layout);


        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // The default drawer indicator is turned off and replaced by the drawer drawable. The
        // navigation click listener below then opens the drawer from the start edge.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.drawer);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }

        });


        drawerLayout.setDrawerListener(drawerToggle);

        // syncState runs after the toggle is registered as the drawer listener, so the toolbar
        // icon matches whether the drawer is open or closed.
        drawerToggle.syncState();

        menuRecycler = findView(R.id.main_activity_rv_menu);
        menuRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        menuRecycler.setLayoutManager(layoutManager);
        // MenuAdapter receives this activity twice, as context and as MenuItemListener, which
        // routes its item taps into onMenuItemSelected.
        menuAdapter = new MenuAdapter(this, this);
        menuRecycler.setAdapter(menuAdapter);


        // The screen opens on FilesListFragment, the same fragment the home menu entry brings
        // back.
        addFragment(new FilesListFragment());

        downloadButton = findView(R.id.download);
        instagramButton = findView(R.id.instagram);
        // Both buttons report to this activity's onClick override, which runs the base class
        // onClick before its own switch.
        downloadButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);

        downloadBadge = (NotificationBadge) findViewById(R.id.downloadbadge);
        updateDownloadBadge();

    }


    /**
     * Back first closes an open drawer and only leaves the screen when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.download:
                Fragment current = getSupportFragmentManager().findFragmentById(
                        R.id.main_activity_content_main);
                replaceFragment(new DownloadListFragment(), current);
                break;

            // Launches the app named by insta_package_name. Any exception while doing so falls
            // back to that package's store page, and then to its web page if no app handles the
            // store link.
            case R.id.instagram:
                try {

                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getString(R.string.insta_package_name));
                    startActivity(launchIntent);

                } catch (Exception ex) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.marketurl) + getString(R.string.insta_package_name)));
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateUrl) + getString(R.string.insta_package_name))));
                    }

                    ex.printStackTrace();
                }

                break;
        }

        // Refreshes the menu and badge after every click, including ids that match neither case
        // above; errors are swallowed.
        try {
            menuAdapter.notifyDataSetChanged();
            updateDownloadBadge();
        } catch (Exception ex) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Launch counter stored under prefKeyRate: with nothing saved it reads 0 and stores 1, and
        // each later creation adds one.
        int opened = AppInsta.getInstance().getPreferences().get(getString(R.string.prefKeyRate), 0);


        AppInsta.getInstance().getPreferences().put(getString(R.string.prefKeyRate), opened + 1);


        initViews();

        // Creates the storage directory and any missing parents when it is absent; any error is
        // ignored.
        try {
            File file = new File(AppPaths.storageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
