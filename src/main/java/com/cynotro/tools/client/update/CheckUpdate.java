/*
 * Asks the server through GetControls whether a newer version exists, and reacts on the UI thread.
 * When one exists it starts UpdateActivity. For checks started from the menu it also shows a
 * progress dialog, then a retry, up-to-date or already-downloading dialog. All state is static and
 * shared: checkUpdate stores the Context and isMenuRequest that the dialogs and CheckUpdateTask
 * read later, and the task stores url and desc in public fields. Checks not started from the menu
 * show nothing unless an update is found.
 */
package com.cynotro.tools.client.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.cynotro.tools.client.GetControls;
import com.cynotro.tools.client.R;
import com.cynotro.tools.client.UpdateActivity;

import org.json.JSONObject;

public class CheckUpdate {

    /**
     * HAS_UPDATE, NO_UPDATE and CHECK_FAILED are the codes doInBackground returns and
     * onPostExecute switches on.
     */
    private static final int HAS_UPDATE = 0;

    private static final int NO_UPDATE = 1;

    private static final int CHECK_FAILED = 2;

    /**
     * Replaced by every constructor or checkUpdate call; the dialogs and the task always use the
     * latest value.
     */
    private static Context context;

    /**
     * Read by checkUpdate but not written in this class; while it is true, no new check task is
     * started.
     */
    public static boolean isDownloading = false;

    private static boolean isMenuRequest = false;

    /**
     * Kept between checks, so a response without a hasUpdate key reuses the previous check's
     * value.
     */
    private static boolean hasUpdate = false;

    /**
     * url and desc are set from the latest response only when their keys are present; otherwise
     * they keep their earlier values.
     */
    public static String url;

    public static String desc;

    private static ProgressDialog pDialog;

    public CheckUpdate(Context ct) {
        CheckUpdate.context = ct;
    }

    public static void checkUpdate(Context ct, boolean isMenuRequest) {

        try {
            CheckUpdate.context = ct;
            CheckUpdate.isMenuRequest = isMenuRequest;
            // The progress dialog is shown only for menu requests; onPostExecute or
            // showDownloadingDialog dismisses it.
            if( CheckUpdate.isMenuRequest ){
                pDialog = new ProgressDialog(CheckUpdate.context);
                pDialog.setTitle(R.string.client_checking);
                pDialog.setMessage(CheckUpdate.context.getString(R.string.client_waiting));
                pDialog.show();
            }

            // If isDownloading is already set, a menu request gets the already-downloading dialog
            // and any other request does nothing.
            if (!CheckUpdate.isDownloading) {
                (new CheckUpdateTask()).execute("");
            } else {
                if (CheckUpdate.isMenuRequest)
                    showDownloadingDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void tryAgainDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.client_prompt)).setMessage(context.getString(R.string.client_network_unavailable));
        builder.setPositiveButton(context.getString(R.string.client_retry), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Retry repeats the check with the stored context and flag, which shows a new
                // progress dialog if the first check came from the menu.
                CheckUpdate.checkUpdate(context, isMenuRequest);
            }
        }).setNegativeButton(context.getString(R.string.client_cancel), new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private static void noUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.client_prompt)).setMessage(context.getString(R.string.client_isnew));
        builder.setPositiveButton(context.getString(R.string.client_sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private static void showDownloadingDialog() {
        // Closes the progress dialog that checkUpdate opened just before, so it does not stay
        // under this prompt.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.client_prompt)).setMessage(context.getString(R.string.client_repeatprompt));
        builder.setPositiveButton(context.getString(R.string.client_sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    static class CheckUpdateTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {

            // -1 means no result yet. It stays -1 when the fetch returns null or GET_FAILED, or
            // when parsing throws, and is then mapped to CHECK_FAILED.
            int result = -1;
            try {
                String retStr = GetControls.getJsonString(context, GetControls.TYPE_UPDATE);
                if (retStr == null || GetControls.GET_FAILED.equals(retStr)) {

                } else {
                    JSONObject jsonObject = new JSONObject(retStr);
                    if (jsonObject.has("hasUpdate")) {
                        hasUpdate = jsonObject.getBoolean("hasUpdate");
                    }
                    if (jsonObject.has("url")) {
                        url = jsonObject.getString("url");
                    }
                    if (jsonObject.has("desc")) {
                        desc = jsonObject.getString("desc");
                    }
                    // For example, the response {"hasUpdate":true} gives HAS_UPDATE,
                    // {"hasUpdate":false} gives NO_UPDATE, and an unparseable body gives
                    // CHECK_FAILED.
                    if (hasUpdate) {
                        result = CheckUpdate.HAS_UPDATE;
                    } else {
                        result = CheckUpdate.NO_UPDATE;
                    } 
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result == -1) {
                result = CheckUpdate.CHECK_FAILED;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            // Dismissed before any result dialog opens, so the progress dialog does not stay on
            // screen over it.
            if (pDialog != null) {
                CheckUpdate.pDialog.dismiss();
            }
            switch (resultCode) {
            case CHECK_FAILED:
                if (CheckUpdate.isMenuRequest)
                    CheckUpdate.tryAgainDialog();
                break;
            case NO_UPDATE:
                if (CheckUpdate.isMenuRequest)
                    CheckUpdate.noUpdateDialog();
                break;
            // HAS_UPDATE starts UpdateActivity whether or not the request came from the menu; any
            // exception from startActivity is printed and ignored.
            case HAS_UPDATE:
                try{
                    context.startActivity(new Intent(context, UpdateActivity.class));
                    System.err.println("startsdfsdfdsf");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
