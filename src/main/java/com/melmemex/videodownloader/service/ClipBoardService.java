/*
 * Foreground service that watches the clipboard for copied post links and turns them into download
 * records. onStartCommand registers a clipboard listener, and each plain-text change goes through
 * handleText, which starts a LinkFetchTask only when no fetch is running. The task fetches the
 * page off the main thread. parseHtml then fills the shared title, caption, hashtags, URL and
 * media type fields from Open Graph meta tags and an embedded window._sharedData JSON script. It
 * creates one DownloadItem for a single post or one per carousel child, stores each in the
 * database, and either hands it to DownloadService or just announces it in a notification.
 */
package com.melmemex.videodownloader.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.activity.Splash;
import com.melmemex.videodownloader.f.AppPaths;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.util.AppUtils;
import com.melmemex.videodownloader.util.UrlFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ClipBoardService extends Service {


    /**
     * These fields hold scratch state for one link. parseHtml fills them and resetFields clears
     * them before each fetch. Carousel children overwrite mediaType, imageUrl and videoUrl in
     * turn, while title, caption and hashtags are shared by all children.
     */
    String title = "";
    String caption = "";
    String hashtags = "";
    String imageUrl = "";
    String videoUrl = "";
    String mediaType = "";
    /**
     * Guards against overlapping fetches. handleText sets it and LinkFetchTask clears it after
     * parsing, so a link copied while a fetch is running is dropped, not queued.
     */
    private boolean isFetching = false;
    /**
     * Registered in onStartCommand and removed in onDestroy.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {

        @Override
        public void onPrimaryClipChanged() {
            checkClipboard();
        }
    };

    /**
     * Reads only the first item of the primary clip, and skips clips that are not plain text. If a
     * text item's getText() is null, the resulting NullPointerException is caught and printed, so
     * that clip is ignored.
     */
    private void checkClipboard() {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Only plain text clips are handled
        if (clipboard.hasPrimaryClip()) {
            ClipData cdata = clipboard.getPrimaryClip();

            if (cdata.getDescription().hasMimeType("text/plain")) {
                try {

                    String copiedText = cdata.getItemAt(0).getText().toString().trim();

                    handleText(copiedText);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


    }

    /**
     * Posts under id 2, apart from the id-1 status notification, so each call replaces the
     * previous queued-link notice instead of stacking. The count comes before the item's title:
     * with 3 carousel items the text starts "3 link added to queue", followed by that child's
     * title. Tapping the notice opens Splash.
     */
    private void showNotification(int length, DownloadItem item) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(AppInsta.getInstance(), AppInsta.getInstance().getPackageName());

        builder.setContentTitle("InstaSave");
        builder.setLargeIcon(BitmapFactory.decodeResource(AppInsta.getInstance().getResources(),
                R.mipmap.ic_launcher));

        PendingIntent pendingIntent =
                PendingIntent.getActivity(AppInsta.getInstance(), 0, new Intent(AppInsta.getInstance(), Splash.class), 0);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_notification);

        builder.setContentText(length + " link added to queue " + item.getTitle());

        builder.setSound(null);
        NotificationManager mNotificationManager =
                (NotificationManager) AppInsta.getInstance().getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(2, builder.build());
    }

    /**
     * Runs on the main thread from onPostExecute, in three stages: head meta tags, then the
     * _sharedData script (caption, hashtags, carousel children), then building DownloadItems. Any
     * exception outside the per-child try ends parsing and is only logged.
     */
    private void parseHtml(String htmlString, String videoLink) {

        Document document = null;
        try {
            document = Jsoup.parse(htmlString);
            Elements metaTags = document.head().getElementsByTag("meta");


            for (Element metaTag : metaTags) {
                if (metaTag.hasAttr("content") && metaTag.hasAttr("property")) {
                    String content = metaTag.attr("content");
                    String property = metaTag.attr("property");

                    Log.e("Parsing", content + "------" + property);
                    if (property.equalsIgnoreCase("og:video")) {
                        videoUrl = content;
                    }

                    if (property.equalsIgnoreCase("og:type")) {

                        // Any og:type other than "video" counts as an image, so once this tag is
                        // seen mediaType is one of those two values.
                        mediaType = content.equalsIgnoreCase("video") ? "video" : "image";
                    }
                    if (property.equalsIgnoreCase("og:image")) {
                        imageUrl = content;
                    }

                    if (property.equalsIgnoreCase("og:description")) {
                        // Takes the text between the first "(" and the next ")". For example, "x
                        // (abc) y" gives temp "abc) y" and title "abc". With no "(", indexOf
                        // returns -1 and temp is the whole string. With no ")" after it,
                        // substring(0, -1) throws, the outer catch logs it and no item is created.
                        String temp = content.substring(content.indexOf("(") + 1, content.length());
                        title = temp.substring(0, temp.indexOf(")"));
                    }
                }
            }

            Elements scripts = document.body().getElementsByTag("script");
            JSONArray children = null;

            for (Element script : scripts) {

                // The page-state script is recognised by its leading assignment.
                if (script.data().startsWith("window._sharedData")) {

                    // Removes the assignment prefix, then drops the last character, expected to be
                    // the trailing semicolon. "window._sharedData = {...};" becomes " {...}", and
                    // JSONObject skips the leading space.
                    String strJson = script.data().replace("window._sharedData =", "");

                    strJson = strJson.substring(0, strJson.length() - 1);
                    try {
                        JSONObject json = new JSONObject(strJson);

                        JSONObject shortcodeMedia = json.getJSONObject("entry_data").
                                getJSONArray("PostPage").
                                getJSONObject(0).
                                getJSONObject("graphql").
                                getJSONObject("shortcode_media");
                        // edge_sidecar_to_children is present only for multi-media posts. When it
                        // is missing, the exception is swallowed and children stays null, which
                        // selects the single-item path below.
                        try {
                            children = shortcodeMedia.
                                    getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                        } catch (Exception e) {

                        }
                        // The caption comes from the first caption edge. A post with no edges
                        // keeps the empty caption and hashtags set by resetFields.
                        JSONArray captionEdges = shortcodeMedia.getJSONObject("edge_media_to_caption").
                                getJSONArray("edges");
                        if (captionEdges.length() > 0) {
                            String caption = captionEdges.
                                    getJSONObject(0).
                                    getJSONObject("node").getString("text");
                            this.caption = caption;
                            // Each "#" followed by non-whitespace counts as a tag. "Sunset #beach
                            // #sky!" yields "#beach, #sky!", since punctuation is not excluded.
                            Pattern hashtagPattern = Pattern.compile("#(\\S+)");
                            Matcher mat = hashtagPattern.matcher(caption);

                            List<String> hashTagList = new ArrayList<String>();
                            while (mat.find()) {
                                hashTagList.add("#" + mat.group(1));
                            }
                            hashtags = TextUtils.join(", ", hashTagList);
                        }


                    } catch (Exception e) {
                        Log.e("json", "" + e.toString());
                    }
                }
            }
            // Single-media path: one item is built from the values taken from the meta tags.
            if (children == null) {
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setFileType(mediaType);
                downloadItem.setImageUrl(imageUrl);
                downloadItem.setVideoUrl(videoUrl);
                downloadItem.setTitle(title);
                downloadItem.setDescriptions(caption);
                downloadItem.setTags(hashtags);
                downloadItem.setDates(AppUtils.getTimestamp());
                downloadItem.setInstaUrl(videoLink);
                if (mediaType.equalsIgnoreCase("video")) {

                    // The file name is the last path segment of the media URL, query string
                    // included. For example, ".../abc/photo.jpg?x=1" gives "/photo.jpg?x=1", which
                    // is appended to AppPaths.storageDir.
                    String[] split = videoUrl.split("/");
                    String fileName = File.separator + split[split.length - 1];
                    downloadItem.setFilePath(AppPaths.storageDir + fileName);
                } else {
                    String[] split = imageUrl.split("/");
                    String fileName = File.separator + split[split.length - 1];
                    downloadItem.setFilePath(AppPaths.storageDir + fileName);
                }
                // Downloads at once only when the target file is absent and auto-start is on (true
                // when unset). Otherwise the item is still stored, with status 0, and the user is
                // notified.
                if (!new File(downloadItem.getFilePath()).exists() && AppInsta.getInstance().getPreferences().get("isautostart", true)) {
                    Log.e("Arjun", "Parse " + videoLink + "  image");
                    downloadItem.setStatus(1);
                    // The database id is reused as the item's id and as DownloadService's id. The
                    // cast to int keeps only the low 32 bits of the row id.
                    long id = AppInsta.getInstance().getDatabase().insertVideo(downloadItem);
                    downloadItem.setId(id + "");
                    DownloadService.download(AppInsta.getInstance(), (int) id, downloadItem.getDownloadUrl(), downloadItem);
                } else {
                    downloadItem.setStatus(0);
                    AppInsta.getInstance().getDatabase().insertVideo(downloadItem);
                    showNotification(1, downloadItem);
                }
            } else {

                // Carousel path: one item per child, each with its own type and URLs but the
                // post-wide title, caption and hashtags. A child that fails to parse is skipped
                // silently and the loop continues.
                for (int i = 0; i < children.length(); i++) {
                    try {
                        JSONObject childNode = children.getJSONObject(i).getJSONObject("node");

                        if (childNode.getBoolean("is_video")) {
                            mediaType = "video";
                            videoUrl = childNode.getString("video_url");
                            imageUrl = childNode.getString("display_url");
                        } else {
                            mediaType = "image";
                            imageUrl = childNode.getString("display_url");
                            // Cleared so an image child does not keep the previous video child's
                            // URL.
                            videoUrl = "";
                        }


                        DownloadItem downloadItem = new DownloadItem();
                        downloadItem.setFileType(mediaType);
                        downloadItem.setImageUrl(imageUrl);
                        downloadItem.setVideoUrl(videoUrl);
                        downloadItem.setTitle(title);
                        downloadItem.setDescriptions(caption);
                        downloadItem.setTags(hashtags);
                        downloadItem.setDates(AppUtils.getTimestamp());
                        downloadItem.setInstaUrl(videoLink);
                        if (mediaType.equalsIgnoreCase("video")) {
                            String[] split = videoUrl.split("/");
                            String fileName = File.separator + split[split.length - 1];

                            downloadItem.setFilePath(AppPaths.storageDir + fileName);
                        } else {
                            String[] split = imageUrl.split("/");
                            String fileName = File.separator + split[split.length - 1];

                            downloadItem.setFilePath(AppPaths.storageDir + fileName);
                        }


                        if (!new File(downloadItem.getFilePath()).exists() && AppInsta.getInstance().getPreferences().get("isautostart", true)) {

                            Log.e("Arjun", "Parse " + videoLink + "  image");
                            downloadItem.setStatus(1);
                            long id = AppInsta.getInstance().getDatabase().insertVideo(downloadItem);
                            downloadItem.setId(id + "");
                            DownloadService.download(AppInsta.getInstance(), (int) id, downloadItem.getDownloadUrl(), downloadItem);

                        } else {
                            downloadItem.setStatus(0);
                            AppInsta.getInstance().getDatabase().insertVideo(downloadItem);
                            // Passes the total number of children, not the number queued. Because
                            // the notification id is fixed, each call replaces the previous
                            // notice.
                            showNotification(children.length(), downloadItem);
                        }


                    } catch (Exception e) {

                    }

                }


            }
        } catch (Exception e) {
            Log.e("ParsingProblem", "" + e.getMessage());
        }

    }

    /**
     * Clears the scratch fields so values from the previous link do not carry into the next one.
     * Called from handleText and again from the task's onPreExecute.
     */
    private void resetFields() {
        title = "";
        caption = "";
        hashtags = "";
        imageUrl = "";
        videoUrl = "";
        mediaType = "";

    }

    /**
     * Only text containing "instagram.com/p/" triggers a fetch. Empty text, other text and links
     * copied while isFetching is true are ignored.
     */
    public void handleText(String copiedText) {

        if (!TextUtils.isEmpty(copiedText)) {
            if (copiedText.contains("instagram.com/p/")) {

                if (!isFetching) {
                    isFetching = true;
                    resetFields();
                    new LinkFetchTask().execute(copiedText.trim());
                }

            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Builds the ongoing status notification with id 1. On API 26 and later it is tied to the
     * service through startForeground, matching the startForegroundService calls. Below that it is
     * only posted. onDestroy cancels it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The package name is passed as the notification channel id. On API 26 and later a channel
        // with that id must exist for the notification to appear.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(AppInsta.getInstance(), AppInsta.getInstance().getPackageName());

        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setContentTitle(getString(R.string.app_name) + " Active");
        builder.setLargeIcon(BitmapFactory.decodeResource(AppInsta.getInstance().getResources(),
                R.mipmap.ic_launcher));

        PendingIntent pendingIntent =
                PendingIntent.getActivity(AppInsta.getInstance(), 0, new Intent(AppInsta.getInstance(), Splash.class), 0);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_notification);

        builder.setContentText("Copy Link from Insta to Start Downloading");

        builder.setSound(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, builder.build());
        } else {
            NotificationManager mNotificationManager =
                    (NotificationManager) AppInsta.getInstance().getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.notify(1, builder.build());
        }
        Log.e("Notification", "Notification");

    }

    /**
     * Unregisters the clipboard listener and cancels notification 1. It then asks the system to
     * start the service again if AppUtils does not report it as running, and swallows any
     * exception from that start.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("Clipboard", "Started");
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.removePrimaryClipChangedListener(clipListener);
        ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).
                cancel(1);

        try {

            if (!AppUtils.isServiceRunning(ClipBoardService.class, AppInsta.getInstance())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent serviceIntent = new Intent(AppInsta.getInstance(), ClipBoardService.class);
                    AppInsta.getInstance().startForegroundService(serviceIntent);
                } else {

                    Intent serviceIntent = new Intent(AppInsta.getInstance(), ClipBoardService.class);
                    AppInsta.getInstance().startService(serviceIntent);

                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Adds the listener on each start command. START_STICKY asks the system to recreate the
     * service after it is killed, which calls this method again with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(clipListener);
        Log.e("Clipboard", "Started");

        return START_STICKY;
    }

    /**
     * Fetches the page body on a background thread and parses it on the main thread. The URL is
     * kept in pageUrl so parseHtml can store it as each item's source link.
     */
    private class LinkFetchTask extends AsyncTask<String, Void, String> {
        String pageUrl = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread right after handleText's own resetFields, before
            // doInBackground starts.
            resetFields();
        }

        @Override
        protected String doInBackground(String... strings) {
            return fetchPage(strings);
        }

        private String fetchPage(String... strings) {
            pageUrl = strings[0];

            return new UrlFetcher().fetchResponse(ClipBoardService.this, strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        /**
         * A null response skips parsing, but isFetching is reset in every case so the next copied
         * link can be fetched.
         */
        private void handleResult(String s) {
            super.onPostExecute(s);


            if (s != null) {

                parseHtml(s, pageUrl);
            }

            isFetching = false;

        }
    }
}
