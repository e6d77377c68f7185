/*
 * Singleton that drives promotions from a remote config. init stores the context and, if the last
 * request is over two hours old, fetches the config in the background and stores it through
 * PromoteConfig. If no promotion was shown in the last two minutes, it then shows the stored item
 * as a text dialog (type 1) or an image dialog (type 2), unless its package is installed. The same
 * stored config feeds the exit dialog's ad list and the topApp counter. fetchTask and itemTask
 * keep at most one task of each kind running.
 */
package com.spark.mobile.promote;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.spark.mobile.list.dialog.CustomDialogBuilder;
import com.spark.mobile.list.dialog.ExitDialogItem;
import com.spark.mobile.notification.CustomLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PromoteManager
{

    /**
     * Callbacks for the exit dialog: onConfirm for Exit, onAlternate for the neutral Rate or More
     * button, onCancel for Cancel. Each is called before its dialog is dismissed.
     */
    public interface ExitDialogListener
    {

        public void onConfirm();

        public void onAlternate();

        public void onCancel();

    }

    /**
     * Created when the class loads; init must run before any fetch, because the background work
     * and its checks read the stored context field.
     */
    private static PromoteManager instance = new PromoteManager();

    public static synchronized PromoteManager getInstance()
    {
        return instance;
    }

    private static String REMOTE_URL = "http://promote.example:8080/hahaweb/splashwindow";

    private AsyncTask<Void, Void, Void> fetchTask;
    private AsyncTask<Void, Void, PromoteItem> itemTask;
    private Context context;

    private PromoteManager()
    {

    }

    /**
     * A fetch starts only when needsFetch passes; otherwise this call shows no promotion at all,
     * because showing is chained to the end of the fetch.
     */
    public void init(Context context)
    {
        this.context = context;
        if (needsFetch())
        {
            fetchRemoteConfig();
        }
    }

    /**
     * The very first call writes 0 and returns false. For example, with a stored topApp of 3 and
     * no value yet, the first call returns false; later calls return true (3 > 0) until
     * markTopAppSeen writes 3.
     */
    public boolean hasNewTopApp(Context context)
    {
        int lastReadTopApp = PromoteConfig.getLastReadTopApp(context);
        if (lastReadTopApp == -1)
        {
            PromoteConfig.setLastReadTopApp(context, 0);
            return false;
        }
        PromoteItem item = PromoteConfig.getPromoteItem(context);
        int topApp = 0;
        if (item != null)
        {
            topApp = item.topApp;
        }

        return topApp > lastReadTopApp;
    }

    public void markTopAppSeen(Context context)
    {
        PromoteItem item = PromoteConfig.getPromoteItem(context);
        int topApp = 0;
        if (item != null)
        {
            topApp = item.topApp;
        }
        PromoteConfig.setLastReadTopApp(context, topApp);
    }

    /**
     * Returns null only when there is no stored config; otherwise it returns a list, empty when
     * every ad's package is installed or there are no ads.
     */
    private List<ExitDialogItem> buildExitItems(Context context)
    {
        PromoteItem item = PromoteConfig.getPromoteItem(context);
        ArrayList<ExitAd> exitAds = null;

        if (item != null)
        {
            exitAds = item.exitAds;
        }
        if (exitAds == null)
        {
            return null;
        }
        List<ExitDialogItem> result = new ArrayList<ExitDialogItem>();
        for (ExitAd exitAd : exitAds)
        {
            if (!isPackageInstalled(context, exitAd.packageName))
            {
                ExitDialogItem exitDialogItem = new ExitDialogItem();
                exitDialogItem.label = exitAd.description;
                exitDialogItem.iconBase64 = exitAd.base64Icon;
                exitDialogItem.url = exitAd.url;
                result.add(exitDialogItem);
            }
        }
        return result;
    }

    /**
     * The neutral button reads "Rate" when isLast is set and "More" otherwise. When there are ads
     * to offer they replace the sub-message; when there are none, a sub-message matching the
     * neutral button is shown instead. Exit, Cancel and the neutral button each call the listener,
     * if there is one, and then dismiss.
     */
    public void showExitDialog(final Context context, int style, final ExitDialogListener listener, boolean isLast)
    {
        final List<ExitDialogItem> exitItems = buildExitItems(context);
        CustomDialogBuilder builder = new CustomDialogBuilder(context)
                .setStyle(style)
                .setMessage("Are you sure to exit?")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (listener != null)
                            listener.onConfirm();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (listener != null)
                            listener.onCancel();
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(isLast ? "Rate" : "More",
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (listener != null)
                                    listener.onAlternate();
                                dialog.dismiss();
                            }
                        });
        if (exitItems != null && exitItems.size() > 0)
        {
            builder.setItems(exitItems, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (context != null)
                    {
                        // Looks up the tapped ad by which in the same list handed to setItems; the
                        // URL opens while the dialog stays up.
                        ExitDialogItem item = exitItems.get(which);
                        PromoteManager.openUrl(context, item.url);
                    } else
                    {
                        dialog.dismiss();
                    }
                }
            });
        } else
        {
            if (isLast)
            {
                builder.setSubMessage("Rate the app with 5 stars if you like it and don't hesitate to tell us your impression, ideas or suggestions. This way we can do even better app.");
            } else
            {
                builder.setSubMessage("Would you like to try more apps?");
            }
        }
        builder.create().show();
    }

    /**
     * Appends the package name after an already percent-encoded "&utm_content=", so it joins the
     * URL's last parameter value instead of adding a new parameter; for example "?r=a" with
     * package "com.app" ends in "?r=a%26utm_content%3Dcom.app". If no app can handle the intent,
     * the exception is swallowed and nothing happens.
     */
    public static void openUrl(Context context, String url)
    {
        if (context != null)
        {
            Uri uri = Uri.parse(url + "%26utm_content%3D" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                context.startActivity(intent);
            } catch (Exception e)
            {

            }
        }

    }

    private boolean needsFetch()
    {
        // Passes when more than 2 * 3600 * 1000 = 7,200,000 ms have gone by. The request time is
        // written only after a response was read, so a network failure leaves it unchanged and the
        // next init tries again.
        long cTime = System.currentTimeMillis();
        long lastRequestTime = PromoteConfig.getLastRequestTime(context);
        return cTime - lastRequestTime > 2 * 3600 * 1000L;
    }

    /**
     * Passes when more than 2 * 60 * 1000 = 120,000 ms have gone by since the last promotion was
     * chosen for display.
     */
    private boolean canShowPromote()
    {
        long cTime = System.currentTimeMillis();
        long lastPromoteTime = PromoteConfig.getLastPromoteTime(context);
        return cTime - lastPromoteTime > 2 * 60 * 1000L;
    }

    private void fetchRemoteConfig()
    {
        // The null check keeps to one fetch at a time; onPostExecute clears the field on the main
        // thread when the task ends.
        if (fetchTask == null)
        {
            fetchTask = new AsyncTask<Void, Void, Void>()
            {

                protected Void doInBackground(Void... params)
                {
                    HttpURLConnection conn = null;
                    try
                    {
                        URL url = new URL(buildConfigUrl(context));
                        conn = (HttpURLConnection) url.openConnection();
                        InputStream inStream = conn.getInputStream();
                        String result = readStream(inStream).toString();
                        PromoteConfig.setLastRequestTime(context, System.currentTimeMillis());
                        // An empty reply or one starting with "0" leaves the previously stored
                        // config in place, yet the request time above is still updated.
                        if (!TextUtils.isEmpty(result) && !result.startsWith("0"))
                        {
                            PromoteConfig.setPromoteItem(context, result);
                        }
                        inStream.close();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    } finally
                    {
                        if (conn != null)
                            conn.disconnect();
                    }
                    return null;
                }

                // Runs whether the fetch succeeded or failed, so a config stored by an earlier
                // fetch can still be shown.
                protected void onPostExecute(Void result)
                {
                    super.onPostExecute(result);
                    fetchTask = null;
                    if (canShowPromote())
                    {
                        showPromoteIfAvailable();
                    }
                }
            };
            fetchTask.execute();
        }
    }

    private void showPromoteIfAvailable()
    {
        if (itemTask == null)
        {
            itemTask = new AsyncTask<Void, Void, PromoteItem>()
            {

                @Override
                protected PromoteItem doInBackground(Void... params)
                {
                    PromoteItem item = PromoteConfig.getPromoteItem(context);
                    //Do not show promote for installed apps
                    if (item == null || isPackageInstalled(context, item.packageName))
                    {
                        return null;
                    }
                    return item;
                }

                protected void onPostExecute(PromoteItem result)
                {
                    super.onPostExecute(result);
                    itemTask = null;
                    if (result != null)
                    {
                        // The time is recorded before the type is checked, so an unknown type, or
                        // an image that later fails to load, still starts the two-minute wait.
                        PromoteConfig.setLastPromoteTime(context, System.currentTimeMillis());
                        switch (result.type)
                        {
                            case 1:
                                new PromoteDialog(context, result).show();
                                break;
                            case 2:
                                String imageUrl = result.image;
                                if (!TextUtils.isEmpty(imageUrl))
                                {
                                    showImagePromote(result);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            itemTask.execute();
        }
    }

    /**
     * Downloads and decodes the image in its own task; a failed download or undecodable data means
     * no dialog is shown.
     */
    private void showImagePromote(final PromoteItem item)
    {
        new AsyncTask<Void, Void, Bitmap>()
        {

            @Override
            protected Bitmap doInBackground(Void... params)
            {
                try
                {
                    InputStream inStream = new URL(item.image).openStream();
                    Bitmap image = BitmapFactory.decodeStream(inStream);
                    inStream.close();
                    return image;
                } catch (Exception e)
                {
                    e.printStackTrace();
                    return null;
                }
            }

            protected void onPostExecute(Bitmap image)
            {
                if (image != null)
                {
                    new PromoteImageDialog(context, item, image).show();
                }
            }
        }.execute();
    }

    /**
     * Returns true exactly when getPackageInfo finds the package; any other outcome counts as not
     * installed.
     */
    private static boolean isPackageInstalled(Context context, String packageName)
    {
        final PackageManager pm = context.getPackageManager();
        try
        {
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Checks two market app package names; the result is sent as the "imi" query value.
     */
    private static boolean hasMarketApp(Context context)
    {
        return isPackageInstalled(context, "com.android.vending")
                || isPackageInstalled(context, "com.google.market");
    }

    /**
     * Hashes the UTF-8 bytes and returns lowercase hex, two characters per byte: a byte 0x0A gives
     * "0a" rather than "a", so the result is always 32 characters. It returns null if MD5 or UTF-8
     * is unavailable.
     */
    public static String md5(String string) {
        byte[] hash;

        try {

            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));

        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {

            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);

        for (byte b : hash) {

            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    /**
     * Tries the telephony device id first, where a missing permission throws and is caught, then
     * ANDROID_ID, then the id built from the device's build fields; each later source is used only
     * when the earlier result is null or empty.
     */
    private String getDeviceId()
    {
        String di = "";
        try
        {
            final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (mTelephony != null)
            {
                di = mTelephony.getDeviceId();
                if (di == null)
                    di = "";
            }
        } catch (Exception e)
        {
            // fall back when the device id cannot be read
        }

        if (TextUtils.isEmpty(di))
        {
            di = getAndroidId();
        }

        if (TextUtils.isEmpty(di))
        {
            di = getFallbackDeviceId();
        }

        return di;
    }

    private String getAndroidId()
    {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private String getFallbackDeviceId()
    {
        // The result starts with "17", then has 13 digits, each a build string's length mod 10 (a
        // BOARD of length 7 gives 7), then the install time in milliseconds. If the package info
        // is not found, the current time is used, and the id then changes from call to call.
        StringBuilder fallbackId = new StringBuilder("17");

        fallbackId.append(Build.BOARD.length() % 10)
                .append(Build.BRAND.length() % 10)
                .append(Build.CPU_ABI.length() % 10)
                .append(Build.DEVICE.length() % 10)
                .append(Build.DISPLAY.length() % 10)
                .append(Build.HOST.length() % 10)
                .append(Build.ID.length() % 10)
                .append(Build.MANUFACTURER.length() % 10)
                .append(Build.MODEL.length() % 10)
                .append(Build.PRODUCT.length() % 10)
                .append(Build.TAGS.length() % 10)
                .append(Build.TYPE.length() % 10)
                .append(Build.USER.length() % 10);

        // the install time, not the time of this call, so that the id stays the same on each request
        try
        {
            fallbackId.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e)
        {
            fallbackId.append(System.currentTimeMillis());
        }

        return fallbackId.toString();
    }

    private String getHashedDeviceId()
    {
        // The device id is sent only as its MD5 hex, never raw.
        return md5(getDeviceId());
    }

    /**
     * Builds the request URL from the remote base with the package name, hashed device id, local
     * hour (0 to 23), market flag and the value from CustomLog.getMyLocal; Uri.Builder encodes
     * each value.
     */
    private String buildConfigUrl(Context context)
    {
        Calendar c = Calendar.getInstance();
        int ch = c.get(Calendar.HOUR_OF_DAY);
        String imi = hasMarketApp(context) ? "true" : "false";
        String loc = CustomLog.getMyLocal(context, true);
        Uri.Builder builder = Uri.parse(REMOTE_URL).buildUpon();
        builder.appendQueryParameter("pn", context.getPackageName())
                .appendQueryParameter("di", getHashedDeviceId())
                .appendQueryParameter("ch", String.valueOf(ch))
                .appendQueryParameter("imi", imi)
                .appendQueryParameter("lo", loc);
        return builder.build().toString();
    }

    /**
     * Reads the stream line by line and closes it.
     *
     * @param inStream the stream to read
     * @return the text read, or null if the stream is null
     * @throws IOException if reading fails
     */
    private StringBuffer readStream(InputStream inStream)
            throws IOException
    {
        // Adds "\n" after every line, so non-empty text always ends with a newline; the "0" check
        // in the fetch looks only at the first character.
        StringBuffer buffer = null;
        if (inStream != null)
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
            String line = null;
            buffer = new StringBuffer();
            while ((line = reader.readLine()) != null)
            {
                buffer.append(line).append("\n");
            }
            inStream.close();
        }
        return buffer;
    }

}
