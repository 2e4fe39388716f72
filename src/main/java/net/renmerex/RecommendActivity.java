package net.renmerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torriria.font.R;

/**
 * 显示交叉推广的应用：去看看、以后再说、不再提示
 */
public class RecommendActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Recommend recommend = (Recommend) getIntent().getSerializableExtra("obj");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(recommend.getTitle()).setMessage(recommend.getContent());
        builder.setPositiveButton(R.string.str_renmerex_btn_cool, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + recommend.getPackName())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }).setNeutralButton(R.string.str_renmerex_btn_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton(R.string.str_renmerex_btn_never, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getSharedPreferences("recommend", 0).edit()
                        .putInt("neverCode", recommend.getVersion()).commit();
                finish();
            }
        });
        builder.setCancelable(false).show();
    }
}
