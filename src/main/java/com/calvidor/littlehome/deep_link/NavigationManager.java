/*
 * Turns a deep-link path into a React Native page. navigateToPath cuts the site base off full
 * links. navigate waits, then picks a handler by path prefix. Each handler pulls a numeric id out
 * with regular expressions and passes a JSON payload of path, routeName, screenName and a nested
 * jsonString of properties to RNPageNavigateUtil.navigateToRNPage. One eager instance is shared,
 * and its MainActivity must be set through getInstanceWithActivity or setMainActivity before
 * navigating, opening a URL or saving UTM data, since all of these use it.
 */
package com.calvidor.littlehome.deep_link;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.rnpage.utils.RNPageNavigateUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationManager {
    /**
     * Created when the class loads, so getInstance never returns null; activity stays null until
     * one is set.
     */
    private static NavigationManager navigationManager = new NavigationManager();

    public static NavigationManager getInstance(){
        return navigationManager;
    }

    public static NavigationManager getInstanceWithActivity(MainActivity activity){
        navigationManager.setMainActivity(activity);
        return navigationManager;
    }

    private NavigationManager() {}

    private MainActivity activity;

    public void setMainActivity(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void navigateToPath(String path) {
        // path must not be null. replace swaps every occurrence of URL_BASE for a slash, so a full
        // link on that base becomes a site path that the prefix checks in navigate can recognise.
        if(path.startsWith("http://home-site.example") || path.startsWith(GlobalDefine.URL_BASE)) {
            path = path.replace(GlobalDefine.URL_BASE, "/");
        }

        this.navigate(path);
    }

    private void navigate(final String path) {
        Log.i("handleBranchLinkClick", "handleBranchLinkClick : 6 " + "navigate" + " " + path);
        // The dispatch waits 1000 ms within five seconds of the start, while the page may not be
        // ready, and 0 ms after that.
        int DELAY_AFTER_COLD_BOOT = activity.fiveSecondPassedAfterStart() ? 0 : 1000;

        // new Handler() binds to the calling thread's Looper, so navigate must be called on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Prefixes are tried in this order and the first hit wins. Any path that fits none
                // of them goes to the generic navigateToRNPage.
                if (path.startsWith("/review/")) {
                    // Deep-linked reviews are opened with has_stamp false and no as_user.
                    navigateToReviewMeta(path, false, null );
                } else if (path.startsWith("/momsplanner/blog_thread/")) {
                    navigateToBlogThread(path);
                } else if (path.startsWith("/interview/interview_threads/")) {
                    navigateToInterviewThread(path);
                } else if (path.startsWith("/event/event_threads/")) {
                    navigateToEventThread(path);
                } else if (path.startsWith("/blogetc/blogetc_threads/")) {
                    navigateToBlogEtcThread(path);
                } else if (path.startsWith("/momsplanner/suda_thread/")) {
                    navigateToSudaThread(path);
                } else if (path.startsWith("/staff_pick/staff_picks/")) {
                    navigateToStaffPicks(path);
                } else if (path.startsWith("/store/products/")) {
                    navigateToProduct(path);
                } else
                    navigateToRNPage(path);
            }
        }, DELAY_AFTER_COLD_BOOT);
    }

    /**
     * Unlike the other id handlers, this one opens the page even when no pattern matched, sending
     * -1 for both ids.
     */
    public void navigateToReviewMeta(String path, Boolean has_stamp, String as_user ){

        String routeName = "/review/review_metas/<review_meta_id>/<slug>/";
        String screenName = "review:review_meta";

        try {
            URL baseUrl = new URL(GlobalDefine.URL_BASE);
            // path is resolved against URL_BASE, so a site path gets the base's host; getPath
            // below then leaves out any query or fragment.
            URL parsedUrl = new URL(baseUrl, path);

            int reviewMetaId = -1;
            int reviewThreadId = -1;

            // Order matters. /review/review_metas/12/34/ fits both the second and third patterns,
            // and the second comes first, so 34 is taken as a thread id rather than a slug.
            // /review/review_metas/12/my-slug/ fits only the third, giving meta id 12 and no
            // thread id.
            String[] regexps = new String[]{"^/review/review_metas/([0-9]+)/?$",
                    "^/review/review_metas/([0-9]+)/([0-9]+)/?$",
                    "^/review/review_metas/([0-9]+)/(?:[^/]+)/?$",
                    "^/review/review_metas/([0-9]+)/(?:[^/]+)/([0-9]+)/?$"
            };

            for (String regexp: regexps) {
                Pattern ptn = Pattern.compile(regexp);
                String parsedUrl_path = parsedUrl.getPath();
                Matcher matcher = ptn.matcher(parsedUrl_path);

                boolean isMatch = matcher.matches() && parsedUrl_path == matcher.group(0);

                if(isMatch) {
                    reviewMetaId = Integer.parseInt(matcher.group(1));
                    // groupCount comes from the pattern, not the match: it is 1 for the first and
                    // third patterns, so the thread id stays -1 there.
                    if(matcher.groupCount() > 1) {
                        reviewThreadId = Integer.parseInt(matcher.group(2));
                    }
                    break;
                }
            }

            String url = parsedUrl.toString();

            Map<String, String> rnPageProperty = new HashMap<>();
            rnPageProperty.put("path", path);
            rnPageProperty.put("routeName", routeName);
            rnPageProperty.put("screenName", screenName);

            try {
                JSONObject jsonObj = new JSONObject();
                // All values go out as strings. A null has_stamp becomes "null", and putting a
                // null as_user leaves that key out, since org.json's put removes a key given null.
                jsonObj.put("review_meta_id", String.valueOf(reviewMetaId));
                jsonObj.put("review_thread_id", String.valueOf(reviewThreadId));
                jsonObj.put("has_stamp", String.valueOf(has_stamp));
                jsonObj.put("as_user", as_user);

                rnPageProperty.put("jsonString", jsonObj.toString());

                // Gson turns the map into a flat JSON object whose jsonString member holds the
                // nested JSON as an escaped string.
                String callingJson = new Gson().toJson(rnPageProperty);
                RNPageNavigateUtil.navigateToRNPage(callingJson, activity);
            } catch (JSONException ejson) {
                ejson.printStackTrace();
            }
        } catch (MalformedURLException e) {
            // A malformed URL_BASE or path lands here, and no page is opened.
            e.printStackTrace();
        }
    }

    public void openExternalUrl(String url) {
        // ACTION_VIEW lets the system choose an app for the URI; startActivity throws
        // ActivityNotFoundException when none can handle it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

    public void navigateToBlogThread(String path) {
        // matches() needs the whole path, so this fits /momsplanner/blog_thread/7 or
        // /momsplanner/blog_thread/7/ but not a path with a slug after the id.
        String[] regexps = new String[] { "^/momsplanner/blog_thread/([0-9]+)/?" };
        String routeName = "Thread";
        String screenName = "momsplanner:blog_thread";

        _navigateToThread(regexps, path, routeName, screenName);
    }

    public void navigateToInterviewThread(String path) {
        // Here a slug is required: /interview/interview_threads/7/some-title/ fits, while
        // /interview/interview_threads/7/ opens nothing.
        String[] regexps = new String[] { "^/interview/interview_threads/([0-9]+)/(?:[^/]+)/?$" };
        String routeName = "Thread";
        String screenName = "interview:interview_thread";

        _navigateToThread(regexps, path, routeName, screenName);
    }

    public void navigateToEventThread(String path) {
        String[] regexps = new String[] { "^/event/event_threads/([0-9]+)/(?:[^/]+)/?$" };
        String routeName = "Thread";
        String screenName = "event:event_thread";

        _navigateToThread(regexps, path, routeName, screenName);
    }

    public void navigateToBlogEtcThread(String path) {
        String[] regexps = new String[] { "^/blogetc/blogetc_threads/([0-9]+)/?" };
        String routeName = "Thread";
        String screenName = "blogetc:blogetc_thread";

        _navigateToThread(regexps, path, routeName, screenName);
    }

    public void navigateToSudaThread(String path) {
        String[] regexps = new String[] { "^/momsplanner/suda_thread/([0-9]+)/?" };
        String routeName = "Thread";
        String screenName = "momsplanner:suda_thread";

        _navigateToThread(regexps, path, routeName, screenName);
    }

    /**
     * Shared by the thread handlers. The first pattern that matches the URL's path supplies the
     * id, which is sent as the id property. With no match the sentinel -1 stays and no page is
     * opened.
     */
    public void _navigateToThread(String[] regexps, String path, String routeName, String screenName) {
        try {
            String thread_id = "-1";

            URL baseUrl = new URL(GlobalDefine.URL_BASE);
            // Resolving against URL_BASE accepts both site paths and full URLs, and getPath leaves
            // out the query and fragment before matching.
            URL parsedUrl = new URL(baseUrl, path);

            for (String regexp: regexps) {
                Pattern ptn = Pattern.compile(regexp);
                String parsedUrl_path = parsedUrl.getPath();
                Matcher matcher = ptn.matcher(parsedUrl_path);

                boolean isMatch = matcher.matches() && parsedUrl_path == matcher.group(0);

                if(isMatch) {
                    thread_id = matcher.group(1);
                    break;
                }
            }

            if(thread_id != "-1") {
                Arguments.createMap();
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("path",path);
                    jsonObj.put("routeName", routeName);
                    jsonObj.put("screenName", screenName);

                    JSONObject propertyJson = new JSONObject();
                    propertyJson.put("id", thread_id);
                    jsonObj.put("jsonString", propertyJson.toString());

                    RNPageNavigateUtil.navigateToRNPage(jsonObj.toString(), activity);
                } catch (JSONException ejson) {
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void navigateToStaffPicks(String path) {
        // The first pattern accepts /staff_pick/staff_picks/3 with an optional trailing slash. The
        // second adds one slug segment, as in /staff_pick/staff_picks/3/some-title/.
        String[] regexps = new String[] { "^/staff_pick/staff_picks/([0-9]+)/?", "^/staff_pick/staff_picks/([0-9]+)/(?:[^/]+)/?$" };
        String routeName = "/staff_pick/staff_picks/<staff_pick_id>/<slug>/";
        String screenName = "staff_pick:staff_pick";
        String pickId = "-1";
        // Uri.getPath returns the decoded path, so percent-escapes are resolved before matching.
        String parsedPath = Uri.parse(path).getPath();

        for (String regexp: regexps) {
            Pattern ptn = Pattern.compile(regexp);
            // Only the path part is tested: /staff_pick/staff_picks/3/?a=b is tested as
            // /staff_pick/staff_picks/3/.
            Matcher matcher = ptn.matcher(parsedPath);

            boolean isMatch = matcher.matches() && parsedPath == matcher.group(0);

            if(isMatch) {
                pickId = matcher.group(1);
                break;
            }
        }

        if(pickId != "-1") {
            Arguments.createMap();
            try {
                JSONObject jsonObj = new JSONObject();
                // The original path, query included, is sent on, while the id goes under
                // staff_pick_id.
                jsonObj.put("path",path);
                jsonObj.put("routeName", routeName);
                jsonObj.put("screenName", screenName);

                JSONObject propertyJson = new JSONObject();
                propertyJson.put("staff_pick_id", pickId);
                jsonObj.put("jsonString", propertyJson.toString());

                RNPageNavigateUtil.navigateToRNPage(jsonObj.toString(), activity);
            } catch (JSONException ejson) {
            }
        }
    }

    public void navigateToProduct(String path) {
        // Only the path part is tested, and only /store/products/15 or /store/products/15/ fit, so
        // any segment after the id is rejected.
        String[] regexps = new String[] { "^/store/products/([0-9]+)/?" };
        String routeName = "/store/products/<product_id>/<slug>/";
        String screenName = "product:details";

        // Stays -1 when nothing matches, and then no page is opened.
        String product_id = "-1";
        String parsedPath = Uri.parse(path).getPath();
        for (String regexp: regexps) {
            Pattern ptn = Pattern.compile(regexp);
            Matcher matcher = ptn.matcher(parsedPath);

            boolean isMatch = matcher.matches() && parsedPath == matcher.group(0);

            if(isMatch) {
                product_id = matcher.group(1);
                break;
            }
        }

        if(product_id != "-1") {
            Arguments.createMap();
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("path", path);
                jsonObj.put("routeName", routeName);
                jsonObj.put("screenName", screenName);

                JSONObject propertyJson = new JSONObject();
                propertyJson.put("product_id", product_id);
                jsonObj.put("jsonString", propertyJson.toString());

                RNPageNavigateUtil.navigateToRNPage(jsonObj.toString(), activity);
            } catch (JSONException ejson) {
            }
        }
    }

    /**
     * Fallback for unrecognised paths: the path is sent with routeName Thread, screenName unknown
     * and no jsonString property.
     */
    public void navigateToRNPage(String path) {
        if(path != "") {
            Arguments.createMap();
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("path", path);
                jsonObj.put("routeName", "Thread");
                jsonObj.put("screenName", "unknown");

                RNPageNavigateUtil.navigateToRNPage(jsonObj.toString(), activity);
            } catch (JSONException ejson) {
            }
        }
    }

    public void setUtmData(String source, String medium, String campaign) {
        Gson gson = new Gson();
        JsonObject obj = new JsonObject();

        String result = null; // This is the date
        Date date = new Date();

        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);
        // The click time is formatted in UTC to the millisecond: year-month-day, a literal T, then
        // hours, minutes, seconds and milliseconds, ending in a literal Z.
        result = df.format(date);

        obj.addProperty("utm_source", source);
        obj.addProperty("utm_medium", medium);
        obj.addProperty("utm_campaign", campaign);

        obj.addProperty("clicked_at", result);

        String jsonObj = gson.toJson(obj);

        // This is the same private preferences file that JwtStorage uses. Each call overwrites the
        // previous UTM_KEY value, and commit writes it synchronously.
        SharedPreferences prefs = activity.getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString("UTM_KEY", jsonObj);
        edit.commit();

    }

}
