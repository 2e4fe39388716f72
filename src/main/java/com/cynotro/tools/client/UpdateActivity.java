package com.cynotro.tools.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cynotro.tools.client.update.CheckUpdate;
import com.velnolio.service.DownloadService;

/**
 * 显示更新内容，确认后开始下载新版本
 */
public class UpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.client_updatecontent).setMessage(CheckUpdate.desc);
        builder.setPositiveButton(R.string.client_down, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(UpdateActivity.this, DownloadService.class);
                Bundle b = new Bundle();
                b.putString(DownloadService.DOWN_TITLE, getString(R.string.client_down_title));
                GetControls.putDownloadBundleExtras(b, CheckUpdate.url);
                it.putExtras(b);
                startService(it);
                CheckUpdate.isDownloading = true;
                finish();
            }
        }).setNegativeButton(R.string.client_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false).show();
    }
}
