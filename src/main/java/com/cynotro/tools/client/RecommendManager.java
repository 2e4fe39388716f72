/*
 * Supplies a list of recommended apps, read as a JSON array from a cache file in the app's private
 * files directory, or from a bundled asset when the cache yields no entries. Only array elements
 * whose resType is "download" become Recommend objects. Every read also starts a background thread
 * that fetches a fresh body over HTTP, using app details from EnvInfo, and overwrites the cache,
 * so a refresh only affects later reads. Callers get either every entry or only those whose
 * package is not installed on the device.
 */
package com.cynotro.tools.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cynotro.tools.client.utils.HttpUtils;
import com.cynotro.tools.client.utils.XMLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendManager {
    private static int connectTimeout = 20000;
    private static int readTimeout = 20000;
    /**
     * Created lazily by getInstance; the private constructor makes getInstance the only way to
     * obtain an instance.
     */
    private static RecommendManager instance = null;
    /**
     * Resolved against the files directory both when reading and when the refresh writes, so both
     * sides use the same file.
     */
    private static String adsFile = ".ads.dat";

    private RecommendManager() {
    }

    public static RecommendManager getInstance() {
        if (instance == null) {
            instance = new RecommendManager();
        }
        return instance;
    }

    public List<Recommend> getUninstalledRecommends(Context ct) {
        return getRecommends(ct, false);
    }

    public List<Recommend> getRecommendsAll(Context ct) {
        return getRecommends(ct, true);
    }

    // Reads the cached list, falls back to the bundled asset, then refreshes the cache in the background.
    private List<Recommend> getRecommends(final Context ct, boolean all) {
        // Stays null when the cache file does not exist yet, because the FileNotFoundException is
        // caught and the asset fallback takes over.
        List<Recommend> recommendList = null;
        List<Recommend> retList = new ArrayList<>();
        try {
            recommendList = getRecommendFromFile(new FileInputStream(new File(ct.getFilesDir(), adsFile)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        XMLog.v("recommendList:" + recommendList);
        // An empty list also triggers the fallback, for example when the cache holds unparseable
        // JSON or contains no "download" entries.
        if (recommendList == null || recommendList.size() == 0) {
            try {
                recommendList = getRecommendFromFile(ct.getAssets().open("ads.txt"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        XMLog.v("recommendList1:" + recommendList);
        if (recommendList != null && recommendList.size() > 0) {
            if (!all) {
                for (Recommend ads : recommendList) {
                    if (!isSoftInstalled(ct, ads.getPackName())) {
                        retList.add(ads);
                    }
                }
            } else {
                retList.addAll(recommendList);
            }
        }
        // Runs on every call, whether or not the cache was used, so the list returned now still
        // reflects the cache as it was before this refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveOnlineRecommendToFile(ct);
            }
        }).start();
        return retList;
    }

    /**
     * Returns an empty list rather than null when the text is not a JSON array, because the list
     * is created before parsing begins.
     */
    private List<Recommend> getRecommendFromFile(InputStream inputStream) {
        BufferedReader bf = null;
        List<Recommend> retList = null;
        try {
            bf = new BufferedReader(new InputStreamReader(inputStream));
            retList = new ArrayList<>();
            StringBuilder adsinfo = new StringBuilder();
            while (true) {
                String line = bf.readLine();
                if (line == null) {
                    break;
                }
                // The line breaks are only whitespace between JSON tokens, so rejoining the lines
                // with CRLF does not change the parsed result.
                adsinfo.append(line).append("\r\n");
                XMLog.v("adsinfo:" + adsinfo);
            }
            try {
                JSONArray jsonArray = new JSONArray(adsinfo.toString());
                XMLog.v("jsonArray:" + jsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A missing resType throws a JSONException that ends the whole loop, but
                    // entries added before that element are kept and returned.
                    if (jsonObject.getString("resType").equals("download")) {
                        String pack = "";
                        // pkg is optional; when it is absent the entry keeps an empty package
                        // name.
                        try {
                            pack = jsonObject.getString("pkg");
                        } catch (Exception e) {
                        }
                        Recommend ads = new Recommend();
                        ads.setPackName(pack);
                        // These four keys are required; if one is missing, parsing stops at this
                        // element, and a list of three elements with the second faulty yields only
                        // the first.
                        ads.setName(jsonObject.getString("resTitle"));
                        ads.setDesc(jsonObject.getString("resDesc"));
                        ads.setIconUrl(jsonObject.getString("resIcon"));
                        ads.setDownloadUrl(jsonObject.getString("url"));
                        XMLog.v("ads:" + jsonObject.getString("resTitle"));
                        retList.add(ads);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retList;
    }

    private void saveOnlineRecommendToFile(Context context) {
        try {
            EnvInfo env = EnvInfo.getEnvInfo(context);
            if (env != null) {
                String requestUrl = "http://push.example:9080/operate/Recommend?packageName=" + env.getPkgName() + "&versionCode=" + env.getVersionCode() + "&chanId=" + env.getAppKey();
                // Both timeouts are 20000, as set in the static fields.
                String retStr = HttpUtils.getWebContentByGet(requestUrl, connectTimeout, readTimeout);
                XMLog.v("retStr:" + retStr);
                // A null or blank response leaves the existing cache file untouched, so a failed
                // fetch does not erase the last stored list.
                if (retStr != null && retStr.trim().length() > 0) {
                    File f = new File(context.getFilesDir(), adsFile);
                    BufferedWriter bw = null;
                    try {
                        // FileWriter opened without append replaces the entire previous cache
                        // contents.
                        bw = new BufferedWriter(new FileWriter(f));
                        bw.write(retStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (bw != null) {
                            try {
                                bw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during the fetch or write is swallowed here, so the background thread
            // ends quietly.
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not present, which leaves
     * info null and yields false.
     */
    private boolean isSoftInstalled(Context ct, String packName) {
        PackageInfo info = null;
        try {
            info = ct.getPackageManager().getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info != null;
    }
}
