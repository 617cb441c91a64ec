/*
 * Shows a pager of page images from the app's assets, with a banner ad, interstitial ads,
 * navigation buttons and saving or sharing of the current page. onCreate sets up the banner, loads
 * the first interstitial, attaches the pager adapter for totalPages pages and routes every button
 * to onClick. Save and share first check the storage permissions. If they are missing,
 * EasyPermissions asks for them with a request code, and the answer comes back through
 * onRequestPermissionsResult to onPermissionsGranted, which resumes the same action. showAds shows
 * an interstitial only when one has loaded, then replaces it with a freshly loading one.
 */
package com.pelvotro.oilmalis;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelvotro.oilmalis.util.SectionsPagerAdapter;
import com.pelvotro.oilmalis.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * The two request codes tell onPermissionsGranted whether to resume a save or a share once the
     * user answers.
     */
    private static final int STORAGE_PERMISSION_SAVE_REQUEST = 10;
    private static final int STORAGE_PERMISSION_SHARE_REQUEST = 11;
    /**
     * Write and read storage are requested together, and Utils.hasPermissions is checked against
     * the whole array.
     */
    public static String[] STORAGE_PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    ImageView mImageView;
    TextView pageNo;
    private static final String TAG = "app";
    /**
     * Page count handed to the adapter and used by the end button. Position totalPages - 1 is the
     * last page, and its label reads totalPages.
     */
    int totalPages = 234;
    /**
     * Replaced by a new instance each time showAds displays one, so a fresh ad is loading for the
     * next call.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The banner is created in code and added to adContainer rather than declared in the
        // layout.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.banner_id));
        LinearLayout adContainer = findViewById(R.id.adContainer);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // If the banner fails to load, its view is removed from the container.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                ((LinearLayout) findViewById(R.id.adContainer)).removeAllViews();
            }
        });

        // The first interstitial is requested at startup so that a later showAds call can find a
        // loaded one.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), totalPages);
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.end).setOnClickListener(this);
        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_download).setOnClickListener(this);
        pageNo = findViewById(R.id.pageno);
        // Keeps one page on each side of the current one built in memory.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Labels are 1-based, so position 0 shows "1".
            public void onPageSelected(int position) {
                pageNo.setText(position + 1 + "");
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected void onResume() {
        super.onResume();
        mViewPager.invalidate();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Both branches check again because this callback may report only some of the requested
     * permissions. If either is still missing, the same request is made again with the same code.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case STORAGE_PERMISSION_SAVE_REQUEST:
                if (Utils.hasPermissions(MainActivity.this, STORAGE_PERMISSION)) {
                    saveImage();
                    showAds();
                } else {
                    EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage_save),
                            STORAGE_PERMISSION_SAVE_REQUEST, STORAGE_PERMISSION);
                }
                break;
            case STORAGE_PERMISSION_SHARE_REQUEST:
                if (Utils.hasPermissions(MainActivity.this, STORAGE_PERMISSION)) {
                    // Asset names follow the 1-based page number, so position 4 shares "5.jpg".
                    shareAssetFile((mViewPager.getCurrentItem() + 1) + ".jpg");
                } else {
                    EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage_share),
                            STORAGE_PERMISSION_SHARE_REQUEST, STORAGE_PERMISSION);
                }
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When a permission is permanently denied, a new request would show no prompt, so the user
        // is sent to the app settings screen instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            Toast.makeText(this, "Required permission is not granted.!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Moves back only above position 0. For example, from position 3 it goes to 2 and the
            // label shows "3".
            case R.id.back:
                if (mViewPager.getCurrentItem() > 0) {
                    int previous = mViewPager.getCurrentItem() - 1;
                    mViewPager.setCurrentItem(previous);
                    if (previous + 1 >= 0)
                        pageNo.setText((previous + 1) + "");
                }
                break;
            case R.id.end:
                mViewPager.setCurrentItem(totalPages - 1);
                pageNo.setText(totalPages + "");
                break;
            // Shows an interstitial if one is ready, then closes this screen.
            case R.id.home:
                showAds();
                finish();
                break;
            // Saves directly when both permissions are held; otherwise the save resumes in
            // onPermissionsGranted after the request.
            case R.id.iv_download:
                if (Utils.hasPermissions(MainActivity.this, STORAGE_PERMISSION)) {
                    saveImage();
                    showAds();
                } else {
                    EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage_save),
                            STORAGE_PERMISSION_SAVE_REQUEST, STORAGE_PERMISSION);
                }
                break;
            case R.id.iv_share:
                if (Utils.hasPermissions(MainActivity.this, STORAGE_PERMISSION)) {
                    shareAssetFile((mViewPager.getCurrentItem() + 1) + ".jpg");
                } else {
                    EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage_share),
                            STORAGE_PERMISSION_SHARE_REQUEST, STORAGE_PERMISSION);
                }
                break;
            // From position 5 this moves to position 6 and sets the label to "7".
            case R.id.next:
                if (mViewPager.getCurrentItem() < totalPages) {
                    int following = mViewPager.getCurrentItem() + 1;
                    mViewPager.setCurrentItem(following);
                    if (following + 1 <= totalPages)
                        pageNo.setText((following + 1) + "");
                }
                break;
            case R.id.start:
                mViewPager.setCurrentItem(0);
                pageNo.setText("1");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then an interstitial is shown if one is ready.
        super.onBackPressed();
        showAds();
    }

    /**
     * Builds the request with a request agent and a registered test device, then starts loading
     * into the current mInterstitialAd.
     */
    private void loadInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder
                .setRequestAgent("android_studio:ad_template")
                .addTestDevice("FA1E47C126323E85C753564A1A12BE49")
                .build();
        mInterstitialAd.loadAd(request);
    }

    private void loadNextAd() {
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }

    /**
     * The listener callbacks are empty, so nothing reacts to load, failure or close. showAds
     * checks isLoaded instead.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_publisher_id_intesitial));
        interstitialAd.setAdListener(new AdListener() {
                                         @Override
                                         public void onAdLoaded() {
                                         }

                                         @Override
                                         public void onAdFailedToLoad(int errorCode) {
                                         }

                                         @Override
                                         public void onAdClosed() {
                                         }
                                     }
        );

        return interstitialAd;
    }

    /**
     * Does nothing when no ad has loaded yet. After a show, loadNextAd swaps in a new instance at
     * once.
     */
    private void showAds() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            loadNextAd();
        }
    }

    /**
     * Decodes the current page's asset JPEG and writes it through Utils.saveImage to the public
     * Downloads folder as a PNG named by page number. For example, position 0 gives
     * Downloads/1.png. The toast and media scan happen only if the file exists afterwards. An
     * IOException is only printed.
     */
    public void saveImage() {
        try (InputStream in = getResources().getAssets().open((mViewPager.getCurrentItem() + 1) + ".jpg")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + "/" + (mViewPager.getCurrentItem() + 1) + ".png";
            Utils.saveImage(bitmap, path);
            File file = new File(path);
            if (file.exists()) {
                Toast.makeText(this, "Downloaded: " + path, Toast.LENGTH_LONG).show();
                Utils.scanFiles(this, file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the named asset and writes it to a fixed Downloads/image.jpg, which each share
     * overwrites. If that file exists, it is offered through a share chooser as an image stream.
     */
    public void shareAssetFile(String filename) {
        try (InputStream in = getResources().getAssets().open(filename)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/image.jpg";
            Utils.saveImage(bitmap, path);
            File file = new File(path);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                Uri uri;
                // file:// URIs may not be shared from API 24 on
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    uri = Uri.fromFile(file);
                else
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                MainActivity.this.startActivity(Intent.createChooser(intent, "Share Asset"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
