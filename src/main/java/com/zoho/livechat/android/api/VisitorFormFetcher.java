/*
 * Fetches the visitor form configuration on a background thread from the server's
 * fetchvisitorconfigurations.ls endpoint and stores the result in FormDataStore. startFetch starts
 * the thread only when both ids are set, and setCallback must come first because run reads the
 * callback when it ends. On an HTTP 200 reply the form either marks the store empty or has its
 * blank default-valued fields filled and is then saved as the conversation field or the open form;
 * the store is then marked fetched. Whether the request succeeds or fails, completion is posted to
 * the UI handler when one exists.
 */
package com.zoho.livechat.android.api;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.constants.ServerUrls;
import com.zoho.livechat.android.messaging.wms.common.WmsResponseParser;
import com.zoho.livechat.android.models.FormField;
import com.zoho.livechat.android.models.VisitorForm;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.FormDataStore;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ktx.InputStreamExtensions;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class VisitorFormFetcher extends Thread {
    public String avUid;
    public String lsId;
    public FetchCallback callback;

    public VisitorFormFetcher(String avUid, String lsId) {
        this.avUid = avUid;
        this.lsId = lsId;
    }

    public final void notifyFinished(){
        if(callback != null) callback.onComplete();
    }

    /**
     * With a null id the thread never starts, so the callback is never invoked.
     */
    public void startFetch(){
        if (avUid != null && lsId != null) start();
    }

    public void setCallback(FetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String apiUrl = ServerUrls.getServerUrl() + "/" + LiveChatUtil.getScreenName() + "/fetchvisitorconfigurations.ls";
        String url = apiUrl + "?" + "avuid=" + avUid + "&" + "lsid=" + lsId;

        if (!LiveChatUtil.isFormContextStarted()) {
            // ask the server to clear the visitor context when no form context has started
            url += "&clear_context=true";
        }

        LiveChatUtil.log("Form: API url: " + url);

        try {
            URL urlObject = new URL(url);
            HttpURLConnection httpConnection = LiveChatUtil.getCommonHeaders((HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObject.openConnection()));
            httpConnection.setConnectTimeout(30 * 1000);
            httpConnection.setReadTimeout(30 * 1000);
            httpConnection.setInstanceFollowRedirects(true);
            int responseCode = httpConnection.getResponseCode();
            LiveChatUtil.log("Form: API resp code: " + responseCode);

            // Any other status skips storage and leaves the fetched flag as it was; the finally
            // block still notifies.
            if(responseCode == HttpURLConnection.HTTP_OK){
                String response = InputStreamExtensions.readAsString(httpConnection.getInputStream());
                LiveChatUtil.log("Form: API resp: " + response);

                // The parsed reply must be a list whose first entry holds an objString map; a
                // reply of another shape throws, and the catch below only logs it.
                ArrayList<Hashtable<String, Object>> result = (ArrayList<Hashtable<String, Object>>) WmsResponseParser.parse(response);
                Hashtable<String, Object> responseMap = result.get(0);
                Hashtable<String,Object> objString =  (Hashtable<String, Object>) responseMap.get("objString");
                Hashtable<String,Object> formObject = (Hashtable<String, Object>) objString.get("form");

                // A null form object takes the else branch, not the empty case.
                if (formObject != null && formObject.isEmpty()) {
                    FormDataStore.setFormEmpty(true);
                } else {
                    FormDataStore.setFormEmpty(false);
                    VisitorForm selectedFormObject = new VisitorForm(formObject);
                    ArrayList<FormField> formFields = selectedFormObject.getFields();
                    for (FormField field : formFields){
                        if (field.getDefaultValueKey() != null) {
                            // fill an empty value with the field's default string resource
                            if (field.getValue().trim().length() == 0) {
                                field.getLocale();
                                String defaultValue = field.getDefaultValueResId() != null ? MobilistenInitProvider.getAppContext().getString(field.getDefaultValueResId()) : "";
                                field.setValue(defaultValue);
                            }
                        }
                    }
                    if (selectedFormObject.getType().equalsIgnoreCase("conversation")) {
                        // For conversation forms only the last field is stored; an empty field
                        // list throws here and is caught below.
                        FormDataStore.setConversationFormField(formFields.get(formFields.size()-1));
                    } else {
                        FormDataStore.setOpenForm(selectedFormObject);
                    }
                    FormDataStore.saveForm(selectedFormObject);
                }

                FormDataStore.setFormFetched( true);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }finally {
            // Posting through the UI handler runs the callback on that handler's thread; with no
            // application manager or handler, the callback is skipped.
            if (ZohoLiveChat.getApplicationManager()!=null && ZohoLiveChat.getApplicationManager().getUiHandler() != null) ZohoLiveChat.getApplicationManager().getUiHandler().post(() -> notifyFinished());
        }
    }

    public interface FetchCallback{
        void onComplete();
    }
}
