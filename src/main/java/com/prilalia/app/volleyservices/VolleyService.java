/*
 * Sends JSON requests through one shared Volley queue and hands each reply to a VolleyResult
 * callback along with the caller's request type and code. Each send method builds a
 * JsonObjectRequest. On success its listener logs the body and forwards it. On error it logs the
 * raw body, and notifyError then parses it, opens the login screen when the error code is
 * UNAUTHENTICATED, and forwards it. The session variants attach Content-Type and sessionId
 * headers. Success listeners call mResultCallback directly, so the send methods expect an instance
 * built with the VolleyResult constructor.
 */
package com.prilalia.app.volleyservices;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prilalia.app.BuildConfig;
import com.prilalia.app.activity.LoginActivity;
import com.prilalia.app.model.OMError;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyService {

        /**
         * Set only by the VolleyResult constructor; notifyError checks it for null, but the
         * success listeners do not.
         */
        VolleyResult mResultCallback = null;
        /**
         * Set only by the VolleyStringResult constructor, which leaves mResultCallback null.
         */
        VolleyStringResult mStringResultCallback = null;
        /**
         * Used both to reach the shared queue and to start LoginActivity when the session has
         * expired.
         */
        Context mContext;
        public static final String APPLICATION_JSON = "application/json";
        public static final String CONTENT_TYPE = "Content-Type";
        public static final String SESSION_ID = "sessionId";
        public static final String VOLLEY_API = "API: ";
        /**
         * String.matches needs the whole build type to equal one alternative, so "debug" logs
         * while "release" or "debugx" does not.
         */
        public static final String ALLOWED_DEBUG_ENV = "debug|qa|sandbox|uat";
        // One request queue for the whole app, built from the application context on first use.
        private static RequestQueue requestQueue;

        /**
         * Synchronized so that two first calls at once cannot each build a queue and overwrite the
         * static field.
         */
        private static synchronized RequestQueue requestQueue(Context context) {
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            return requestQueue;
        }

        public VolleyService(VolleyResult resultCallback, Context context){
            mResultCallback = resultCallback;
            mContext = context;
        }
        public VolleyService(VolleyStringResult resultCallback, Context context){
            mStringResultCallback = resultCallback;
            mContext = context;
        }

        private void logRequest(String requestType, String url,String payload) {
            if(BuildConfig.BUILD_TYPE.matches(ALLOWED_DEBUG_ENV)){
            Log.d(VOLLEY_API, " \n\nREQUEST: --------------------------------------------------------" +
                    "\nURL: " + url +
                    "\nTYPE: "+ requestType+
                    "\nPAYLOAD: "+ payload+"\n --------------------------------------------------------\n");
            }
        }

        private void logSuccessResponse(String requestType, String url,JSONObject response){
            if(BuildConfig.BUILD_TYPE.matches(ALLOWED_DEBUG_ENV)){
            try{
                // toString(4) pretty-prints with a four-space indent and can throw JSONException;
                // the catch only logs a short note, so the callback still runs.
                Log.d(VOLLEY_API, " \n\nRESPONSE: --------------------------------------------------------" +
                    "\n\nREQUEST TYPE: "+requestType+
                        "\nURL: " + url +
                        "\nBODY: "+ response.toString(4)+
                        "\n---------------------------------------------------------\n");


            }catch (Exception ex){
                Log.d(VOLLEY_API,"\nERROR WHILE LOGGING");
            }
            }
        }
        private void logErrorResponse(String requestType, String url,VolleyError error){
            if(BuildConfig.BUILD_TYPE.matches(ALLOWED_DEBUG_ENV)){
            // The placeholder stays when there is no network response or body, as when the request
            // never got a reply.
            String errorBody = "Unable To parse Error Body";
            if(error!=null && error.networkResponse!=null && error.networkResponse.data!=null){
                // Decoded as UTF-8 whatever charset the server declared.
                errorBody =new String(error.networkResponse.data, StandardCharsets.UTF_8);

            }
                Log.e(VOLLEY_API, " \n\nRESPONSE: --------------------------------------------------------" +
                        "\n\nREQUEST TYPE: "+requestType+
                        "\nURL: " + url +
                        "\nERROR BODY: "+ errorBody+
                        "\n---------------------------------------------------------\n");
            }
        }

    /**
     * Any failure is reported to the callback as an empty JSONObject. This covers a missing
     * network response (the NullPointerException on the next line) and a body that is not JSON. If
     * mResultCallback is null, nothing is reported at all.
     */
    private void notifyError(String requestType, int requestCode, VolleyError error) {
        if(mResultCallback!=null){
            try{
                String respBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                JSONObject data = new JSONObject(respBody);
                // Runs before the callback, so the login screen is already being started when the
                // caller sees the error.
                logoutUserIfRequired(data);
                mResultCallback.notifyError(requestType, data, requestCode);
            } catch (Exception exception){
                mResultCallback.notifyError(requestType, new JSONObject(), requestCode);
            }
        }
    }

    /**
     * Builds an OMError from the error body and checks its error code. Failures such as a null
     * code are printed and swallowed, so notifyError still forwards the error.
     */
    private void logoutUserIfRequired(JSONObject data) {
            try{
                OMError error = new OMError(data);
                // equalsIgnoreCase, so "unauthenticated" or "Unauthenticated" also sends the user
                // to login.
                if(error.getErrorCode().equalsIgnoreCase("UNAUTHENTICATED")){
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("SESSION_EXPIRED", true);
                    // NEW_TASK lets a non-activity context start the screen. CLEAR_TASK, which
                    // needs NEW_TASK, removes the existing task so login becomes its root.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                }

            } catch (Exception exception){
                exception.printStackTrace();
            }
    }

    /**
     * With no method argument, Volley sends POST when sendObj is non-null and GET when it is null.
     * Unlike the session variants, no custom headers are set.
     */
    public void postDataVolley(String requestType, final String url,final JSONObject sendObj,int requestCode) {
            try {
                // Every call adds to the app's one request queue.
                RequestQueue queue = requestQueue(mContext);

                JsonObjectRequest jsonObj = new JsonObjectRequest(url, sendObj,
                        response -> {
                            logSuccessResponse(requestType,url,response);
                            mResultCallback.notifySuccess(requestType, response, requestCode);
                        }, error -> {
                            logErrorResponse(requestType,url,error);
                            notifyError(requestType, requestCode, error);
                        });


                int socketTimeout = 10000;//10 seconds - change to what you want
                // One retry with the default backoff multiplier of 1.0 gives a first attempt of
                // 10000 ms and a retry of 10000 + 10000 × 1.0 = 20000 ms.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonObj.setRetryPolicy(policy);
                // Adding starts the request asynchronously, and Volley delivers the listeners on
                // the main thread.
                queue.add(jsonObj);

                // Logged only after queuing, so if logging throws (a null sendObj, for instance),
                // the catch prints it while the request still goes out.
                logRequest(requestType,url,sendObj.toString(4));
            }catch (Exception ex){
                ex.printStackTrace();
            }

    }


    /**
     * Same POST-or-GET choice as postDataVolley, but every request carries the session headers.
     */
    public void postDataVolleyWithSession(String requestType, final String url,final JSONObject sendObj,final String sessionId,int requestCode) {
            try {

                RequestQueue queue = requestQueue(mContext);
                JsonObjectRequest jsonObj = new JsonObjectRequest(url, sendObj,
                        response -> {
                            logSuccessResponse(requestType,url,response);
                            mResultCallback.notifySuccess(requestType, response, requestCode);
                        }, error -> {
                            logErrorResponse(requestType, url, error);
                            notifyError(requestType, requestCode, error);
                        }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // Overriding getHeaders replaces Volley's empty default map. The map is
                        // rebuilt on each call, including for a retry.
                        Map<String, String> headers = new HashMap<>();
                        headers.put(CONTENT_TYPE,APPLICATION_JSON);
                        headers.put(SESSION_ID,sessionId);
                        return headers;
                    }
                };

                int socketTimeout = 15000;//15 seconds - change to what you want
                // With a 15000 ms start and one retry at multiplier 1.0, the second attempt waits
                // 30000 ms.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonObj.setRetryPolicy(policy);
                queue.add(jsonObj);

                logRequest(requestType,url,sendObj.toString(4));
            }catch (Exception ex){
                ex.printStackTrace();
            }

    }

    public void putDataVolleyWithSession(String requestType, final String url,final JSONObject sendObj,final String sessionId,int requestCode) {
        try {

            RequestQueue queue = requestQueue(mContext);
            // PUT is explicit here, so a null sendObj still goes out as a PUT with no body.
            JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.PUT , url, sendObj,
                    response -> {
                        logSuccessResponse(requestType,url,response);
                        mResultCallback.notifySuccess(requestType, response, requestCode);
                    }, error -> {
                        logErrorResponse(requestType, url, error);
                        notifyError(requestType, requestCode, error);
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(CONTENT_TYPE,APPLICATION_JSON);
                    headers.put(SESSION_ID,sessionId);
                    return headers;
                }
            };

            // Same timing as the POST variant: 15000 ms, then one retry at 30000 ms.
            int socketTimeout = 15000;//15 seconds - change to what you want
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObj.setRetryPolicy(policy);
            queue.add(jsonObj);

            logRequest(requestType,url,sendObj.toString(4));
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

        public void getDataVolleyWithSession(String requestType, final String url, final String sessionId,int requestCode) {
            try {

                RequestQueue queue = requestQueue(mContext);
                // Null body, so nothing but the headers is sent. No retry policy is set, so
                // Volley's default policy applies.
                JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.GET, url, null,
                        response -> {
                            logSuccessResponse(requestType,url,response);
                            mResultCallback.notifySuccess(requestType, response, requestCode);
                        }, error -> {
                            logErrorResponse(requestType, url, error);
                            notifyError(requestType, requestCode, error);
                        }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put(CONTENT_TYPE,APPLICATION_JSON);
                        headers.put(SESSION_ID,sessionId);
                        return headers;
                    }
                };

                queue.add(jsonObj);
                logRequest(requestType,url,null); // GET has no payload; the session id is kept out of the log
            }catch (Exception ex){
                ex.printStackTrace();
            }

    }

        }
