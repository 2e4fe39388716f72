/*
 * Main screen of a font preview app: the user picks a font from a spinner and a size from a seek
 * bar, and a sample text is redrawn in that font and size. onCreate also loads a banner ad with a
 * button that hides it, calls StatUtils.initUMengs and RenmeRex.loadRecommend, counts launches to
 * ask once for a store rating, and starts Airpush. The push preferences file holds both the launch
 * counter and the isPushEnable flag. The options menu toggles that flag and reruns loadAirPush so
 * the SDK starts again with the new setting. A button opens GuideActivity.
 */
package com.torriria.font;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.airpush.android.Airpush;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import net.renmerex.RenmeRex;

public class MainActivity extends UMActivity implements
        SeekBar.OnSeekBarChangeListener {

    /**
     * The push preferences file, read and written by rate, the menu code and loadAirPush, and
     * shared with BroadcastServerBootComplete.
     */
    SharedPreferences sp;

    /**
     * Menu.FIRST is 1; this is the only item added, and onMenuItemSelected matches on it.
     */
    public static final int MENU_CONTROL_PUSH = Menu.FIRST;
    /**
     * Set in onCreateOptionsMenu and updated by the confirm buttons of the toggle dialog.
     */
    MenuItem menuPush;

    private Spinner fontSpinner;
    private SeekBar seekBar;
    private Button guideBtn;

    private TextView previewTextView, previewTitleTextView, chooseTitleTextView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        // Mode 0 is MODE_PRIVATE.
        sp = getSharedPreferences("push", 0);

        loadAirPush(this);

        //ads
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
        final Button btnCleanAds = (Button) findViewById(R.id.btnCleanAds);
        // Hides the ad and this button for this activity instance only. Nothing is saved, so the
        // ad appears again the next time onCreate runs.
        btnCleanAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCleanAds.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }
        });

        //umengs
        StatUtils.initUMengs(this);
        //cross marketing
        RenmeRex.loadRecommend(this, 2000);

        // Reads sp, so it must run after the preferences are fetched above.
        rate();

        previewTitleTextView = (TextView) findViewById(R.id.previewTitleText);
        chooseTitleTextView = (TextView) findViewById(R.id.chooseTitleText);
        previewTextView = (TextView) findViewById(R.id.previewText);
        fontSpinner = (Spinner) findViewById(R.id.fontSpinner);
        seekBar = (SeekBar) findViewById(R.id.sizeBar);
        guideBtn = (Button) findViewById(R.id.setAsBtn);

        Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/newspaper.ttf");
        previewTitleTextView.setTypeface(font);
        chooseTitleTextView.setTypeface(font);
        guideBtn.setTypeface(font);

        previewTextView.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/0DroidSans.ttf"));
        previewTextView.setTextSize(24);

        // Shows the names from fontNameList but renders row i in the typeface file at index i of
        // fontPathList, so the two arrays must have the same length and order. A new Typeface is
        // created from assets on every call.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.item, getResources().getStringArray(R.array.fontNameList)) {
            @Override
            public View getDropDownView(int position, View convertView,
                    ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/"
                        + (getResources().getStringArray(R.array.fontPathList))[position]);
                ((TextView) view).setTypeface(mFont);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Typeface mFont = Typeface.createFromAsset(getAssets(),
                        "fonts/"+(getResources().getStringArray(R.array.fontPathList))[position]);
                ((TextView) view).setTypeface(mFont);
                return view;
            }
        };

        adapter.setDropDownViewResource(R.layout.drop_down);
        fontSpinner.setAdapter(adapter);
        // Selecting a font calls dealFont with the same position, so the preview uses the font
        // shown in that row.
        fontSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

        // Called before the listener is attached, so it does not resize the preview, which stays
        // at 24 until the user moves the bar.
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(this);

        guideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GuideActivity.class));
            }
        });
    }

    /**
     * Counts launches in usecount. Stored values 0 to 4 are simply incremented. On the launch that
     * reads 5, the rating dialog appears and the count becomes 6. From then on neither branch
     * runs, so the dialog shows once, on the sixth launch.
     */
    private void rate() {
        int useCount = sp.getInt("usecount", 0);
        if (useCount == 5) {
            final String packageName = getPackageName();
            AlertDialog.Builder rateDialog = new AlertDialog.Builder(this);
            rateDialog.setTitle(getResources().getString(R.string.Invite_evaluation));
            rateDialog.setMessage(getResources().getString(R.string.Invite_info));
            rateDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // Opens the app's own store listing through the market scheme. If starting
                        // it throws, for example when no app handles the scheme, a no-market toast
                        // is shown instead.
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.toast_txt), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(
                                MainActivity.this,
                                getResources().getString(R.string.toast_nomarket),
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });
            rateDialog.show();
            Editor editor = sp.edit();
            // Stored right after show() returns, which does not wait for the user, so the dialog
            // counts as shown whether or not it is answered.
            editor.putInt("usecount", ++useCount).commit();
        } else if (useCount < 5) {
            Editor editor = sp.edit();
            editor.putInt("usecount", ++useCount).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item starts with the enabled title and icon and switches to the disabled pair when
        // the stored flag is false. The flag defaults to true here, as everywhere else it is read.
        menu.add(0, MENU_CONTROL_PUSH, 0, R.string.str_menu_push_enabled)
                .setIcon(R.drawable.menu_push_enabled);
        menuPush = menu.findItem(MENU_CONTROL_PUSH);
        boolean isPushEnabled = sp.getBoolean("isPushEnable", true);
        if (!isPushEnabled) {
            menuPush.setTitle(R.string.str_menu_push_disabled).setIcon(
                    R.drawable.menu_push_disabled);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The push case replaces this title and message; for any other item the builder is dropped
        // without being shown.
        AlertDialog.Builder builder = getDialog(
        		getString(R.string.str_alert_about_title),
                getString(R.string.str_alert_about_mes));
        switch (item.getItemId()) {
        case MENU_CONTROL_PUSH:
			boolean isPushEnabled = sp.getBoolean("isPushEnable", true);
			// The dialog offers the opposite of the current state. Confirming writes the new flag,
			// updates the menu item and calls loadAirPush so Airpush starts again with matching
			// options. Cancel only closes the dialog.
			if (isPushEnabled) {
				builder.setTitle(R.string.str_alert_disable_title);
				builder.setMessage(R.string.str_alert_disable_mes);
				builder.setPositiveButton(R.string.str_btn_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								sp.edit().putBoolean("isPushEnable", false)
										.commit();
								menuPush.setTitle(
										R.string.str_menu_push_disabled)
										.setIcon(R.drawable.menu_push_disabled);
								loadAirPush(MainActivity.this);
							}
						}).setNegativeButton(R.string.str_btn_cancel, null);
			} else {
				builder.setTitle(R.string.str_alert_enable_title);
				builder.setMessage(R.string.str_alert_enable_mes);
				builder.setPositiveButton(R.string.str_btn_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								sp.edit().putBoolean("isPushEnable", true)
										.commit();
								menuPush.setTitle(
										R.string.str_menu_push_enabled)
										.setIcon(R.drawable.menu_push_enabled);
								loadAirPush(MainActivity.this);
							}
						}).setNegativeButton(R.string.str_btn_cancel, null);
			}
			builder.show();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

    /**
     * Returns the builder unshown so callers can change the text and add buttons first.
     */
    protected AlertDialog.Builder getDialog(String title, String mes) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title).setMessage(mes);
        return alert;
    }

    // load push advert
    public void loadAirPush(Context ct) {
        // Reads the flag from the given context's push preferences instead of the sp field. When
        // the flag is true, the last two options are true; when it is false, both are false.
        SharedPreferences sp = ct.getSharedPreferences("push", 0);
        boolean isPushAble = sp.getBoolean("isPushEnable", true);
        if (isPushAble) {
            new Airpush(ct, "YOUR_AIRPUSH_APP_ID", "airpush",
                    false, true, true);
        } else {
            new Airpush(ct, "YOUR_AIRPUSH_APP_ID", "airpush",
                    false, false, false);
        }
    }

    public class MyOnItemSelectedListener implements
            AdapterView.OnItemSelectedListener {
        /**
         * pos indexes the adapter, whose rows follow fontPathList order.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                long id) {
            dealFont(pos);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // The size grows linearly from 20 at progress 0, by 1% of 20 per step: progress 50 gives
        // 30, and 100 gives 40.
        previewTextView.setTextSize((float) (20 * (1 + 0.01 * progress)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void dealFont(int pos) {
        // Rereads the path array on each selection; pos must be a valid index into it.
        String[] fontPaths = getResources().getStringArray(R.array.fontPathList);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/"
                + fontPaths[pos]);
        previewTextView.setTypeface(tf);
    }

}
