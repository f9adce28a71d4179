/*
 * Shows a swipeable, full-screen pager over the shared AppData.gifList, starting at the index
 * passed in the intent, and lets the user save, share, set as wallpaper, favourite, rate and
 * report the GIF on the current page. Each page works out the GIF's aspect ratio in the background
 * and then plays it through Fresco. Every page change refreshes the rating, counts, tags and like
 * state from the cached list entry, then starts a GifInfoTask that asks the server for fresh
 * totals and writes them back into both the list and FavoritesStore. Save, share and set-as first
 * pass the storage permission check, then run through UiHelper's action callback into a
 * GifDownloadTask that writes the file under the app's GIFs folder. The pager must be attached
 * before anything that reads viewPager.getCurrentItem() runs.
 */
package com.veltalio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.adapter.TagAdapter;
import com.asynctask.GetGifRatingTask;
import com.asynctask.RateGifTask;
import com.asynctask.ReportGifTask;
import com.interfaces.GetGifRatingCallback;
import com.interfaces.GifActionListener;
import com.interfaces.RateGifCallback;
import com.interfaces.ReportGifCallback;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Picasso;
import com.utils.AppData;
import com.utils.FavoritesStore;
import com.utils.HttpHelper;
import com.utils.RecyclerItemClickListener;
import com.utils.UiHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GIFsDetailsActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 102;
    /**
     * Index into AppData.gifList taken from the "pos" intent extra, defaulting to 0; it is used
     * only while onCreate sets up the first page.
     */
    private int position;

    private UiHelper uiHelper;
    /**
     * Device ANDROID_ID, sent with the rating requests so the server can tell whether this device
     * has already rated a GIF.
     */
    private String androidId;
    private ProgressDialog progressDialog;
    private RelativeLayout rootLayout;
    private LikeButton wallFavButton;
    private LikeButton favReportButton;
    private LinearLayout downloadLayout, shareLayout, rateLayout, setAsLayout, optionToggleLayout;
    private Toolbar toolbar;
    private TextView viewsText, downloadsText, resolutionText, sizeText;
    private RatingBar wallRatingBar;
    private ViewPager viewPager;
    ImageView optionToggle, optionToggle2;
    /**
     * Recreated on every showRatingDialog call; rateGif dismisses it once the server answers.
     */
    private Dialog ratingDialog;
    /**
     * Kept as a field so submitReport's callback can close the sheet after a successful report.
     */
    private BottomSheetDialog reportSheet;

    private RecyclerView tagsRecycler;
    private FavoritesStore favoritesStore;
    /**
     * Backing list shared with tagAdapter; it is cleared and refilled in place on page change, so
     * the adapter keeps the same list object.
     */
    private ArrayList<String> tags;

    private TagAdapter tagAdapter;

    /**
     * Sends the chosen rating (for example "4.0") for the GIF on the current page, with a progress
     * dialog shown from onStart until the answer arrives.
     */
    private void rateGif(String rating) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.loading));

        RateGifTask task = new RateGifTask(new RateGifCallback() {
            @Override
            public void onStart() {
                pd.show();
            }

            @Override
            public void onRated(String status, String message, float newRating) {

                // The server reports success as the string "true"; any other status shows the
                // generic no-connection message instead of the server's text.
                if (status.equals("true"))
                {
                    uiHelper.showMessage(rootLayout, message);

                    // A reply whose message contains "already" means this device had rated the GIF
                    // before, so the local entry and the rating bar are left unchanged.
                    if (!message.contains("already"))
                    {
                        // Storing a non-"0" user rating makes later showRatingDialog calls skip
                        // the server lookup and show this value directly.
                        AppData.gifList.get(viewPager.getCurrentItem()).setUserRating(String.valueOf(newRating));
                        AppData.gifList.get(viewPager.getCurrentItem()).setRating(String.valueOf(newRating));
                        wallRatingBar.setRating(newRating);
                    }
                }
                else
                {
                    uiHelper.showMessage(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                ratingDialog.dismiss();

                if (pd.isShowing())
                {
                    pd.dismiss();
                }
            }
        }, uiHelper.buildRequest("gif_rate", 0, androidId, "", "", "", AppData.gifList.get(viewPager.getCurrentItem()).getId(), rating, "", "", "", "", "", ""));

        task.execute();
    }

    /**
     * Fetches fresh download count, resolution and size for one list entry; nothing is sent when
     * the network is down, and any exception while building the request is only logged.
     */
    private void loadGifInfo(int position)
    {
        try
        {
            if (uiHelper.isNetworkAvailable())
            {
                new GifInfoTask("", position, uiHelper.buildRequest("get_single_gif", 0, "", "", "", "", AppData.gifList.get(position).getId(), "", "", "", "", "", "", "")).execute();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Parses the count as a double and lets UiHelper format it, for example "1500" becomes 1500.0;
     * an empty or non-numeric string throws, is logged, and leaves the old text.
     */
    private void setViewsText(String views)
    {
        try {
            viewsText.setText(uiHelper.formatCount(Double.parseDouble(views)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setDownloadsText(String downloads)
    {
        try {
            downloadsText.setText(uiHelper.formatCount(Double.parseDouble(downloads)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new untitled dialog each time; the bar starts at 1 and is then filled from either
     * the server or the stored user rating.
     */
    private void showRatingDialog()
    {
        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);

        ImageView closeButton = ratingDialog.findViewById(R.id.iv_rate_close);

        final RatingBar ratingBar = ratingDialog.findViewById(R.id.rating_add);
        ratingBar.setRating(1);

        Button rateButton = ratingDialog.findViewById(R.id.button_submit_rating);

        final TextView rateText = ratingDialog.findViewById(R.id.tv_rate_dialog);

        // A user rating of "0" means nothing is stored locally, so the server is asked for this
        // device's earlier rating.
        if (AppData.gifList.get(viewPager.getCurrentItem()).getUserRating().equals("0"))
        {
            GetGifRatingTask getRatingTask = new GetGifRatingTask(new GetGifRatingCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String status, String message, float score) {

                    // Only a non-zero score with status "true" counts as an earlier rating;
                    // otherwise the dialog invites a first rating.
                    if (score != 0 && status.equals("true"))
                    {
                        ratingBar.setRating(score);
                        rateText.setText(getString(R.string.thanks_for_rating));
                    }
                    else
                    {
                        rateText.setText(getString(R.string.rate_this_gif));
                    }
                }
            }, uiHelper.buildRequest("get_gif_rate", 0, androidId, "", "", "", AppData.gifList.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", "", ""));

            getRatingTask.execute();
        }
        else
        {
            rateText.setText(getString(R.string.thanks_for_rating));
            ratingBar.setRating(Float.parseFloat(AppData.gifList.get(viewPager.getCurrentItem()).getUserRating()));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A rating of 0 is refused with a toast, so the server never receives a zero
                // rating.
                if (ratingBar.getRating() != 0)
                {
                    if (uiHelper.isNetworkAvailable())
                    {
                        rateGif(String.valueOf(ratingBar.getRating()));
                    }
                    else
                    {
                        uiHelper.showMessage(rootLayout, getResources().getString(R.string.internet_not_connected));
                    }
                }
                else
                {
                    Toast.makeText(GIFsDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The transparent window background lets the layout's own shape show, and the width is set
        // to match the parent after show() so the dialog spans the screen.
        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ratingDialog.show();
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Inflates the report layout into a bottom sheet and wires its submit button; the sheet stays
     * open until a report succeeds.
     */
    private void showReportSheet()
    {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        assert factory != null;
        final View view = factory.inflate(R.layout.layout_report, null);

        reportSheet = new BottomSheetDialog(GIFsDetailsActivity.this);
        reportSheet.setContentView(view);

        // design_bottom_sheet is the Material container view; clearing its background lets the
        // inflated layout's own background show through.
        reportSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        reportSheet.show();

        Button submit = reportSheet.findViewById(R.id.button_report_submit);
        EditText reportText = reportSheet.findViewById(R.id.et_report);

        TextView title = reportSheet.findViewById(R.id.tv_report);
        title.setText(getString(R.string.report_gif_));

        submit.setBackground(uiHelper.createRoundedBackground(getResources().getColor(R.color.colorPrimary)));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Whitespace-only text counts as empty and only triggers a toast.
                if (reportText.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(GIFsDetailsActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Reports need a signed-in session because submitReport sends the session id;
                    // without one the login prompt is shown instead.
                    if (AppData.isOnline)
                    {
                        submitReport(reportText.getText().toString());
                    }
                    else
                    {
                        uiHelper.showLoginPrompt();
                    }
                }
            }
        });
    }

    /**
     * Ties the options panel in ll_hideshow to the toggle arrow: slideOffset runs from 0 when
     * collapsed to 1 when expanded, so the arrow turns from 0 to 180 degrees.
     */
    private void setupBottomSheet()
    {
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.ll_hideshow));

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                optionToggleLayout.setRotation(slideOffset * 180);
            }

            @Override
            public void onStateChanged(@androidx.annotation.NonNull View bottomSheet, int newState) {

            }
        });
    }

    /**
     * The report button's visibility follows the global AppData.showLikeButton flag.
     */
    private void updateFavVisibility()
    {
        favReportButton.setVisibility(AppData.showLikeButton ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_details);

        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // One shared progress dialog, used by submitReport; GifDownloadTask creates its own.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        favoritesStore = new FavoritesStore(this);

        // UiHelper calls back here for save, share and set-as; the position argument is ignored
        // and the URL always comes from the pager's current item, which is why viewPager must be
        // set before any action can fire.
        uiHelper = new UiHelper(this, new GifActionListener() {
            @Override
            public void onAction(int position, String action) {

                switch (action)
                {
                    case "save":

                        new GifDownloadTask("save").execute(AppData.gifList.get(viewPager.getCurrentItem()).getUrl());
                        break;

                    case "share":

                        new GifDownloadTask("share").execute(AppData.gifList.get(viewPager.getCurrentItem()).getUrl());
                        break;

                    case "setas":

                        new GifDownloadTask("set").execute(AppData.gifList.get(viewPager.getCurrentItem()).getUrl());
                        break;
                }
            }
        });
        uiHelper.setupWindow(getWindow());

        toolbar = findViewById(R.id.toolbar_wall_details);
        // From Lollipop the layout draws under a transparent status bar, so the toolbar is pushed
        // down with a fixed top margin in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = 55;
            toolbar.setLayoutParams(params);
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Falls back to the first GIF when no "pos" extra is given.
        position = getIntent().getIntExtra("pos", 0);

        LinearLayout adViewLayout = findViewById(R.id.ll_adView);
        optionToggleLayout = findViewById(R.id.ll_option_toggle);
        favReportButton = findViewById(R.id.fav_report);

        rootLayout = findViewById(R.id.rl);
        wallFavButton = findViewById(R.id.button_wall_fav);
        downloadLayout = findViewById(R.id.ll_download);
        shareLayout = findViewById(R.id.ll_share);
        rateLayout = findViewById(R.id.ll_rate);
        setAsLayout = findViewById(R.id.ll_setas);
        viewsText = findViewById(R.id.tv_wall_details_views);
        resolutionText = findViewById(R.id.tv_details_resolution);
        sizeText = findViewById(R.id.tv_details_size);
        downloadsText = findViewById(R.id.tv_wall_details_downloads);
        wallRatingBar = findViewById(R.id.rating_wall_details);
        optionToggle = findViewById(R.id.iv_option_toggle);
        optionToggle2 = findViewById(R.id.iv_option_toggle2);

        // Uses the intent index, not the pager, because viewPager is not assigned until further
        // down.
        loadGifInfo(position);

        uiHelper.loadAdView(adViewLayout);

        tagsRecycler = findViewById(R.id.rv_tags);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tagsRecycler.setLayoutManager(layoutManager);
        tagsRecycler.setItemAnimator(new DefaultItemAnimator());

        // Tags are stored as one comma-separated string, for example "cat,funny" gives two chips;
        // an empty string gives one empty tag. The copy into an ArrayList is needed because
        // Arrays.asList is fixed-size and the list is cleared later.
        tags = new ArrayList<>(Arrays.asList(AppData.gifList.get(position).getTags().split(",")));
        tagAdapter = new TagAdapter(tags);
        tagsRecycler.setAdapter(tagAdapter);
        setViewsText(AppData.gifList.get(position).getTotalDownloads());
        // The stored rating string must parse as a float, for example "3.5".
        wallRatingBar.setRating(Float.parseFloat(AppData.gifList.get(position).getRating()));

        viewPager = findViewById(R.id.vp_wall_details);
        viewPager.setAdapter(new GifPagerAdapter());
        // Setting the start item here does not fire onPageSelected because the listener is added
        // later, so the first page's details come from the code above.
        viewPager.setCurrentItem(position);

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the grant the tap only triggers the permission request and the action is
                // not run.
                if (checkStoragePermission()) {
                    uiHelper.performAction(0, "save");
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    uiHelper.performAction(0, "share");
                }
            }
        });

        setAsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    uiHelper.performAction(0, "setas");
                }
            }
        });

        // Likes add the whole current list entry to FavoritesStore; unlikes remove it by id.
        wallFavButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                favoritesStore.addFavorite(AppData.gifList.get(viewPager.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favoritesStore.removeFavorite(AppData.gifList.get(viewPager.getCurrentItem()).getId());
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRatingDialog();
            }
        });

        // Needs viewPager with its adapter and start item set, since it looks up the current item.
        updateLikeState();

        // Each page change first shows cached values from AppData.gifList, then loadGifInfo
        // overwrites them once the server answers.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                int current = viewPager.getCurrentItem();
                updateLikeState();
                wallRatingBar.setRating(Float.parseFloat(AppData.gifList.get(current).getRating()));
                setViewsText(AppData.gifList.get(current).getTotalDownloads());
                resolutionText.setText(AppData.gifList.get(current).getResolution());
                sizeText.setText(AppData.gifList.get(current).getSize());
                loadGifInfo(current);
                tags.clear();
                tags.addAll(Arrays.asList(AppData.gifList.get(current).getTags().split(",")));
                tagAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tagsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {

                // The tapped tag is handed to the search screen through the static
                // AppData.searchQuery rather than an intent extra.
                AppData.searchQuery = tags.get(position);
                Intent i = new Intent(GIFsDetailsActivity.this, SearchGIFActivity.class);
                startActivity(i);
            }
        }));

        favReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportSheet();
            }
        });

        updateFavVisibility();
        setupBottomSheet();

        final Animation animation;
        final Animation animation2;

        // Both toggle icons fade one after the other, at 500 ms and 1000 ms; setFillAfter keeps
        // them in the faded end state.
        animation = AnimationUtils.loadAnimation(this, R.anim.fade);
        animation.setFillAfter(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                optionToggle.startAnimation(animation);
            }
        }, 500);

        animation2 = AnimationUtils.loadAnimation(this, R.anim.fade);
        animation2.setFillAfter(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                optionToggle2.startAnimation(animation2);
            }
        }, 1000);
    }

    /**
     * Sends the report text with the GIF id, session id and the "gif" type; the shared progress
     * dialog covers the request.
     */
    public void submitReport(String reportText)
    {
        if (uiHelper.isNetworkAvailable())
        {
            ReportGifTask reportTask = new ReportGifTask(new ReportGifCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onReported(String status, String loginStatus, String message) {

                    progressDialog.dismiss();

                    // A status of "1" means the request went through; the sheet only closes and
                    // the message only shows when loginStatus is also "1", otherwise the progress
                    // dialog is dismissed and the sheet stays open with no message.
                    if (status.equals("1"))
                    {
                        if (!loginStatus.equals("1"))
                        {
                            return;
                        }
                        reportSheet.dismiss();
                        Toast.makeText(GIFsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(GIFsDetailsActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, uiHelper.buildRequest("user_report", 0, "", "", "", reportText, AppData.gifList.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", AppData.sessionInfo.getSessionId(), "gif"));

            reportTask.execute();
        }
        else
        {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context routes every view inflation in this activity through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        // The shared menu resource includes a set-wallpaper item that this screen hides.
        menu.findItem(R.id.menu_setwall).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Syncs the like button with FavoritesStore for the current page; liked and unLiked set by
     * code here are not relied on to add or remove favourites.
     */
    public void updateLikeState()
    {
        if (favoritesStore.isFavorite(AppData.gifList.get(viewPager.getCurrentItem()).getId()))
        {
            wallFavButton.setLiked(true);
        }
        else
        {
            wallFavButton.setLiked(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case permissionRequestCode: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }

                return;
            }
        }
    }

    /**
     * Returns true when the permission is granted or the SDK is below M.
     * On M and up without the grant, it asks for the permission and returns false, so the tapped
     * action does not run and the user must tap again.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            else {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Pages are created straight from AppData.gifList, one view per entry, and removed when the
     * pager drops them.
     */
    private class GifPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        GifPagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated without attaching, since the view is added to the container at the end of
            // instantiateItem.
            View v = inflater.inflate(R.layout.layout_vp_gif, container, false);
            assert v != null;

            final SimpleDraweeView imageView = v.findViewById(R.id.imagegif);

            // The aspect ratio is worked out off the main thread because the fallback blocks on a
            // network download.
            new AsyncTask<String, String, String>() {
                float ratio;

                @Override
                protected String doInBackground(String... strings) {

                    // With no stored resolution the image itself is fetched with Picasso just to
                    // measure it; if that fails the ratio stays 0 and the portrait layout below is
                    // used.
                    if (AppData.gifList.get(Integer.parseInt(strings[0])).getResolution().equals(""))
                    {
                        try {
                            Bitmap bitmap = Picasso.get().load(AppData.gifList.get(Integer.parseInt(strings[0])).getUrl().replace(" ", "%20")).get();
                            ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        String resolution = AppData.gifList.get(Integer.parseInt(strings[0])).getResolution();
                        // Resolution must look like "480X270" with an uppercase X, giving 480 /
                        // 270 = 1.78.
                        String[] ratioStrings = resolution.split("X");

                        float width = Float.parseFloat(ratioStrings[0]);
                        float height = Float.parseFloat(ratioStrings[1]);

                        ratio = width / height;
                    }

                    return strings[0];
                }

                @Override
                protected void onPostExecute(String s)
                {
                    RelativeLayout.LayoutParams params;
                    // A ratio above 1, such as 1.78, is landscape: fill the width and wrap the
                    // height; 270X480 gives 0.56 and fills the height instead.
                    if (ratio > 1)
                    {
                        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    else
                    {
                        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }

                    params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    imageView.setLayoutParams(params);
                    imageView.setAspectRatio(ratio);

                    // Spaces in the URL are encoded as %20 before Fresco loads it, matching the
                    // Picasso request above.
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(AppData.gifList.get(Integer.parseInt(s)).getUrl().replace(" ", "%20")))
                            .build();
                    PipelineDraweeControllerBuilder imageBuilder = Fresco.newDraweeControllerBuilder()
                            .setUri(imageRequest.getSourceUri())
                            .setControllerListener(listener);
                    imageBuilder.setAutoPlayAnimations(true);

                    AbstractDraweeController imageController = imageBuilder.build();
                    imageView.setController(imageController);

                    super.onPostExecute(s);
                }
            }.execute(String.valueOf(position));

            // The page view is added right away; the image is filled in when the background task
            // finishes.
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // The page view itself is the key returned from instantiateItem, so the match is by
            // identity of that view.
            return v.equals(o);
        }

        @Override
        public int getCount() {
            // Reads the list size on each call, so the page count follows the current contents of
            // AppData.gifList.
            return AppData.gifList.size();
        }

        /**
         * Shared by every page's controller; it starts playback once Fresco has set the final
         * image and that image is animated.
         */
        ControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>()  {
            @Override
            public void onFinalImageSet (
                    String id,
                    ImageInfo imageInfo,
                    Animatable animatable) {
                if (animatable != null) {
                    // Controller is backed by GIF animation.
                    animatable.start();
                }
            }
        };
    }

    /**
     * Downloads the GIF at the given URL to the app's GIFs folder and then, in onPostExecute,
     * saves, shares or hands it to the wallpaper service depending on action.
     */
    public class GifDownloadTask extends AsyncTask<String, String, String> {

        /**
         * Set in doInBackground and read by onPostExecute, so it points at the target file for
         * both "1" and "2" results.
         */
        File file;
        private ProgressDialog progressDialog;
        URL url;
        Bitmap bitmap = null;
        /**
         * One of "save", "share" or "set"; anything other than "save" or "set" takes the share
         * branch in onPostExecute.
         */
        String action;

        GifDownloadTask(String action) {
            this.action = action;
        }

        // Returns "1" when downloaded, "2" when the file already exists, "0" on failure
        @Override
        protected String doInBackground(String... strings) {
            try
            {
                String imageUrl = strings[0];
                url = new URL(imageUrl);

                // Keeps the last path segment as the file name, for example a path
                // "/uploads/gifs/cat.gif" gives "cat.gif"; two URLs with the same last segment map
                // to the same file.
                String filename = url.getPath();
                filename = filename.substring(filename.lastIndexOf('/') + 1);

                // External storage root, then a folder named after the app string, then "GIFs".
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/GIFs");

                try {
                    dir.mkdirs();
                    file = new File(dir, filename);

                    // An existing file is reused without a download, which also lets share and
                    // set-as work offline for GIFs fetched before.
                    if (file.exists()) {
                        return "2";
                    }

                    InputStream is = null;
                    FileOutputStream os = null;
                    try {
                        if("https://wallpapers.example/php_api/".contains("https://")) {
                            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            is = connection.getInputStream();
                        } else {
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            is = connection.getInputStream();
                        }
                        os = new FileOutputStream(file);
                        // Copies in 4 KB chunks so cancellation is checked between reads.
                        byte data[] = new byte[4096];

                        int count;
                        while((count = is.read(data)) != -1) {
                            // On cancel, AsyncTask calls onCancelled instead of onPostExecute, so
                            // the null returned here never reaches the result checks. The partial
                            // file is removed, so a later attempt downloads the GIF again.
                            if(isCancelled()) {
                                is.close();
                                os.close();
                                file.delete();
                                return null;
                            }
                            os.write(data, 0, count);
                        }
                        os.flush();
                        os.close();
                        is.close();

                        // Only saved files are scanned, so the system media index and gallery apps
                        // can pick them up.
                        if (action.equals("save"))
                        {
                            MediaScannerConnection.scanFile(GIFsDetailsActivity.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A broken download leaves no partial file behind to be taken for the GIF.
                        file.delete();
                        if (is != null) is.close();
                        if (os != null) os.close();
                        return "0";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "0";
                }

                return "1";
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return "0";
        }

        @Override
        protected void onPostExecute(String result)
        {
            // "1" and "2" both mean the file is on disk, so every action continues; only "0" ends
            // in the retry message.
            if (result.equals("1") || result.equals("2")) {

                switch (action)
                {
                    case "set":

                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                        // The wallpaper service is told which file to use through the static
                        // AppData fields, so they must be set before start is called.
                        AppData.downloadedDirectory = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)+ "/GIFs";
                        AppData.downloadedFileName = file.getName();
                        SetGIFAsWallpaperService.start(GIFsDetailsActivity.this);
                        break;

                    case "save":

                        // A file that already existed is not counted as a new download on the
                        // server.
                        if (result.equals("2"))
                        {
                            uiHelper.showMessage(rootLayout, getResources().getString(R.string.gif_already_saved));
                        }
                        else
                        {
                            if (uiHelper.isNetworkAvailable())
                            {
                                // Reports the download to the server; its reply refreshes the
                                // count on screen and in favourites.
                                new GifInfoTask("download", viewPager.getCurrentItem(), uiHelper.buildRequest("download_gif", 0, "", "", "", "", AppData.gifList.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", "", "")).execute();
                            }

                            uiHelper.showMessage(rootLayout, getResources().getString(R.string.gif_saved));
                        }
                        break;

                    default:

                        // The file is shared through a FileProvider URI whose authority is the
                        // package name plus ".fileprovider", which must match the provider
                        // declared for the app.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/gif");
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(GIFsDetailsActivity.this, getPackageName() + ".fileprovider", file));
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_gif) + "\n" + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_wallpaper)));
                        progressDialog.dismiss();
                        break;
                }
            }
            else
            {
                uiHelper.showMessage(rootLayout, getResources().getString(R.string.please_try_again));
            }
            // Runs for every result, so the dialog from onPreExecute is always closed.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog per task, with a download message for saves and a generic wait message
            // for other actions.
            progressDialog = new ProgressDialog(GIFsDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(action.equals("save") ? getResources().getString(R.string.downloading_gif) : getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

    /**
     * Posts one request to AppData.baseUrl, reads the first-level "HD_WALLPAPER" array, and copies
     * total_download, resolution and size into the list entry at the position given when the task
     * was created.
     */
    private class GifInfoTask extends AsyncTask<String, String, String> {

        int position;
        String action = "", totalDownloads = "", resolution = "", fileSize = "";
        RequestBody request;

        GifInfoTask(String action, int position, RequestBody request) {
            this.action = action;
            this.position = position;
            this.request = request;
        }

        @Override
        protected String doInBackground(String... strings) {

            // Runs on the background thread; the raw reply is parsed below and any failure just
            // leaves the fields empty.
            String result = HttpHelper.execute(AppData.baseUrl, request);

            try
            {
                JSONObject object = new JSONObject(result);
                JSONArray array = object.getJSONArray("HD_WALLPAPER");

                // If several entries come back, the last one wins. An empty array or a failed
                // parse leaves all three fields as "", and onPostExecute then changes nothing.
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject innerObj = array.getJSONObject(i);
                    totalDownloads = innerObj.getString("total_download");
                    resolution = innerObj.getString("resolution");
                    fileSize = innerObj.getString("size");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The position is passed through as a string so onPostExecute knows which list entry
            // the answer belongs to.
            return String.valueOf(position);
        }

        @Override
        protected void onPostExecute(String position)
        {
            super.onPostExecute(position);

            int pos = Integer.parseInt(position);
            // No download total means the lookup failed or returned nothing, so the screen and the
            // list stay as they were.
            if (totalDownloads.isEmpty()) {
                return;
            }

            AppData.gifList.get(pos).setTotalDownloads(totalDownloads);
            setDownloadsText(totalDownloads);

            if (!action.equals("download")) {
                int previousDownloads = Integer.parseInt(AppData.gifList.get(pos).getTotalDownloads());
                AppData.gifList.get(pos).setDownloads("" + (previousDownloads + 1));
            }

            // Resolution and size labels are only changed when the answered entry is still on
            // screen, since the user may have swiped away while the request was running.
            if (pos == viewPager.getCurrentItem())
            {
                resolutionText.setText(resolution);
                sizeText.setText(fileSize);
            }

            // The cached entry and its favourites record are updated by id whatever page is
            // showing, so later page changes and the favourites screen see the fresh values.
            AppData.gifList.get(pos).setResolution(resolution);
            AppData.gifList.get(pos).setSize(fileSize);
            favoritesStore.updateFavorite(AppData.gifList.get(pos).getId(), AppData.gifList.get(pos).getTotalDownloads(), AppData.gifList.get(pos).getThumbUrl(), AppData.gifList.get(pos).getResolution(), AppData.gifList.get(pos).getSize());
        }
    }

    @Override
    protected void onResume() {
        // Re-applies the report button visibility on each resume so it follows the current
        // AppData.showLikeButton value; the null check guards against the view not yet being
        // found.
        if (favReportButton != null)
        {
            updateFavVisibility();
        }
        super.onResume();
    }
}
