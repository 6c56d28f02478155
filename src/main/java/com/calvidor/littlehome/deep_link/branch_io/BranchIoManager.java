/*
 * Wraps the Branch SDK singleton for two jobs: reading the referring parameters Branch holds, and
 * generating short share links. handleBranchLinkClick is the entry point for reading. It acts only
 * if the latest params report a link click. It then reports install data to Mixpanel on a first
 * session and navigates to the link's "path". createLink turns a BranchLinkProperty into link
 * metadata and control parameters and returns the short URL asynchronously through a
 * Handler.Callback.
 */
package com.calvidor.littlehome.deep_link.branch_io;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.common.base.Strings;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.analytics.mixpanel.MixpanelManager;
import com.calvidor.littlehome.deep_link.NavigationManager;
import com.calvidor.littlehome.util.url.UrlUtil;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchIoManager {

    /**
     * Created eagerly at class load; the private constructor makes this the only instance.
     */
    private static BranchIoManager branchIoManager = new BranchIoManager();

    public static BranchIoManager getInstance(){
        return branchIoManager;
    }

    private BranchIoManager(){

    }


    /**
     * Reads the first referring params, which are not the latest ones, and returns null when the
     * key is absent.
     */
    public String getInstallParam(String paramName){
        // optString takes the key to query and a default value
        String param = Branch.getInstance().getFirstReferringParams().optString(paramName, null);
        Log.i("handleBranchLinkClick", "getInstallParam" + param);
        return param;
    }

    /**
     * Does nothing unless +clicked_branch_link is true, and optBoolean yields false when the key
     * is missing. Install data is sent before navigation.
     */
    public void handleBranchLinkClick(){
        boolean isBranchLinkClick = Branch.getInstance().getLatestReferringParams().optBoolean("+clicked_branch_link");
        if(isBranchLinkClick){
            maybeSendInstallData();
            maybeHandleDeepLink();
        }
    }

    public void maybeHandleDeepLink()
    {
        JSONObject latestReferringParams = Branch.getInstance().getLatestReferringParams();
        if(latestReferringParams.has("path")) {
            try {
                String path = latestReferringParams.getString("path");
                NavigationManager.getInstance().navigateToPath(path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the latest params, but the decision rests on the first referring params via
     * isFirstInstall.
     */
    public void maybeSendInstallData(){
        JSONObject latestReferringParams = Branch.getInstance().getLatestReferringParams();
        if(isFirstInstall()){
            MixpanelManager.getInstance().sendInstallData(latestReferringParams);
        }
    }

    /**
     * True only when +is_first_session is present and true in the first referring params; a
     * missing key gives false.
     */
    public boolean isFirstInstall(){
        JSONObject firstReferringParams = Branch.getInstance().getFirstReferringParams();
        Log.i("TRACK TEST","First Referring Params : "+ firstReferringParams.toString());
        if(firstReferringParams.optBoolean("+is_first_session")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Copies metadata, adds a fallback URL when path is set, and asks Branch for a short URL; the
     * callback runs only on success.
     */
    public void createLink(BranchLinkProperty property, final Handler.Callback callback){
        final BranchUniversalObject buo = new BranchUniversalObject().setCanonicalIdentifier(property.identifier);
        final LinkProperties lp = new LinkProperties();


        String invitationId = "";
        Iterator it = property.metaData.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            buo.addContentMetadata((String)pair.getKey(), (String)pair.getValue());
            // Any key containing the substring counts. With several such keys the last one
            // iterated wins, and HashMap order is unspecified.
            if(((String)pair.getKey()).contains("invitation_id")){
                invitationId = (String)pair.getValue();
            }
            // Removing through the iterator empties the caller's metaData map, so the same
            // property yields no metadata if reused.
            it.remove();
        }

        // Example: path "/a/b" gives a $fallback_url of URL_BASE combined with "/a/b", and
        // metadata path="/a/b" that maybeHandleDeepLink reads back on open.
        if (!Strings.isNullOrEmpty(property.path)){

            String fallbackUrl = property.path;
            lp.addControlParameter("$fallback_url", UrlUtil.getInstance().combineUrlPath(GlobalDefine.URL_BASE,fallbackUrl));

            buo.addContentMetadata("path",fallbackUrl);
        }

        // The campaign value is passed as the link's stage.
        lp.setChannel(property.channel)
            .setFeature(property.feature)
            .setStage(property.campaign);

        final String finalInvitationId = invitationId;
        buo.generateShortUrl(MainApplication.getContext(), lp,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        // On error nothing is logged and the callback is not invoked.
                        if (error == null) {
                            Log.i("MyApp", "branch link create: " + url);

                            // obj carries the short URL and arg1 the invitation id parsed as an
                            // int (0 for a link without one, such as a share link).
                            Message msg = new Message();
                            msg.obj = url;
                            msg.arg1 = finalInvitationId.isEmpty() ? 0 : Integer.parseInt(finalInvitationId);
                            callback.handleMessage(msg);
                        }
                    }
                });
    }

}
