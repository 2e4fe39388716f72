package com.torriria.font;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String face(Typeface typeface) {
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }

    @Test
    public void spinnerListsFontsInTheirOwnFaceAndPickingOneSetsThePreviewFace() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Spinner spinner = activity.findViewById(R.id.fontSpinner);
        TextView preview = activity.findViewById(R.id.previewText);
        String[] names = activity.getResources().getStringArray(R.array.fontNameList);
        String[] paths = activity.getResources().getStringArray(R.array.fontPathList);
        assertEquals(names.length, spinner.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView item = (TextView) spinner.getAdapter().getView(i, null, spinner);
            assertEquals(names[i], item.getText().toString());
            assertEquals("fonts/" + paths[i], face(item.getTypeface()));
            TextView dropDown = (TextView) spinner.getAdapter().getDropDownView(i, null, spinner);
            assertEquals("fonts/" + paths[i], face(dropDown.getTypeface()));
        }
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("fonts/" + paths[1], face(preview.getTypeface()));
    }

    @Test
    public void sizeBarSetsThePreviewTextSize() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SeekBar sizeBar = activity.findViewById(R.id.sizeBar);
        TextView preview = activity.findViewById(R.id.previewText);
        sizeBar.setProgress(80);
        assertEquals(36f, preview.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }
}
