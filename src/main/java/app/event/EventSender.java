/*
 * Keeps a persistent queue of tracking events and sends them one at a time over HTTP on a handler
 * thread. trackUrl and trackWithParams expand the URL's macros, store the event and post the send
 * task. processQueue then sends the head event through sendCurrentEvent, and the response callback
 * either drops it with scheduleNext or hands it to retryEvent, which re-sends it after a growing
 * delay via retry. The retry counter is kept in Prefs, so it survives restarts. init must run
 * before any other static call, because it creates the handler, the store and the state.
 */
package app.event;

import app.device.DeviceInfo;
import app.log.Logger;
import app.http.HttpContract;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.util.ConnectionUtils;
import app.util.EventStore;
import app.util.Prefs;
import ads.sdk.util.Scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton; all public entry points are static and act on the one instance from
 * getInstance.
 */
public class EventSender {

    /**
     * Minimum gap, in seconds, between two sends of an event whose URL (and, for non-GET,
     * pramString field) matches the previously discarded one.
     */
    private static int minIntervalSeconds = 3;

    // Thread
    private boolean useMainLooper;
    /**
     * Built once by initHandler and reused; every send, hold and retry task is posted here.
     */
    private Handler handler;
    private Context context;
    private EventListener listener;
    /**
     * IDLE means processQueue may start a send, RUNNING blocks it while a request or retry is in
     * flight, PAUSE blocks it until resume.
     */
    private State state;

    // Queue
    private EventStore store = null;
    /**
     * Event being sent or retried; it stays set until discardCurrentEvent, so peekEvent keeps
     * returning it across retries.
     */
    private JSONObject currentEvent;
    /**
     * Last event removed from the store, compared by isSameEvent to throttle repeats.
     */
    private JSONObject lastEvent;

    // Retry Count
    private int maxRetries = 5;
    /**
     * Scale for the quadratic retry delay, in seconds.
     */
    private int retryBaseSeconds = 30;

    // Send Interval
    private long lastSendTime = 0;
    /**
     * True from a successful request.send() until the response callback runs; resume checks it so
     * it does not start a second send.
     */
    private boolean awaitingResponse = false;

    // Request Parameter
    private static String defaultSendType = "GET";
    /**
     * Registered substitutions applied to every tracked URL by replaceMacros; init replaces it
     * with an empty map.
     */
    private HashMap<String, String> params;

    private enum State {
        IDLE,
        RUNNING,
        PAUSE
    }

    public interface EventListener {
        void onSend(String requestUrl);
        void onRetry(String requestUrl, int retryCount);
        void onFinish(String requestUrl, boolean success);
    }

    private EventSender() {
    }

    private static class InstanceHolder {
        private static final EventSender instance = new EventSender();
    }

    public static EventSender getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Calling init again keeps the existing handler and store but resets state to IDLE and clears
     * the registered params. A non-zero stored retry count means the previous run stopped
     * mid-retry, so the store's head becomes the current event again.
     */
    public static void init(Context context) {
        EventSender sender = EventSender.getInstance();
        sender.context = context;
        sender.state = State.IDLE;
        sender.handler = sender.initHandler();
        sender.params = new HashMap<>();
        if (sender.store == null) sender.store = EventStore.open("event", context);
        if (sender.hasRetries()) sender.currentEvent = sender.peekEvent();
    }

    public static void setListener(EventListener listener) {
        EventSender.getInstance().listener = listener;
    }

    public static void trackUrl(String urlStr) {
        EventSender sender = EventSender.getInstance();
        EventSender.enqueue("GET", sender.replaceMacros(urlStr), null, null);
    }

    /**
     * Builds the stored event as a JSON object with sendType and url. For a POST with both strings
     * non-empty, data is stored under the key named by pramString's value.
     */
    private static void enqueue(String sendType, String requestUrl, String pramString, String data) {
        EventSender sender = EventSender.getInstance();

        Map<String, Object> map = new HashMap<>();
        map.put("sendType", sendType);
        map.put("url", requestUrl);

        if (sendType.equals("POST") && ConnectionUtils.isNotEmpty(pramString) && ConnectionUtils.isNotEmpty(data)) {
            map.put(pramString, data);
        }

        // The event is persisted before the send task is posted, so a queued event is not lost if
        // the task never runs.
        sender.store.add(new JSONObject(map));
        sender.handler.post(sender.getSendTask());
    }

    /**
     * Macros and registered params are replaced first, then the caller's params, so a caller key
     * only matches text still left after the first pass.
     */
    public static void trackWithParams(String urlStr, HashMap<String, String> params) {
        EventSender sender = EventSender.getInstance();

        urlStr = sender.replaceMacros(urlStr);
        urlStr = sender.replaceParams(urlStr, params);

        EventSender.enqueue("GET", urlStr, null, null);
    }

    /**
     * GET events (or events with no send type) match on URL alone; any other type must also match
     * the pramString field. A null last or current event never matches.
     */
    private boolean isSameEvent(JSONObject last) {
        if (last == null || this.currentEvent == null) return false;

        String currentSendType = getSendType();

        boolean isSamePram = false;
        boolean isSameUrl = last.optString("url","").equals(getCurrentUrl());
        if (ConnectionUtils.isEmpty(currentSendType) || "GET".equals(currentSendType)) {
            isSamePram = isSameUrl;
        } else {
            isSamePram = last.optString("pramString","").equals(getParamString());
            isSamePram = isSameUrl && isSamePram;
        }

        return isSamePram;
    }

    /**
     * Each __NAME__ token is replaced by the URL-encoded value, and all occurrences are replaced.
     * Tokens that depend on the Context are left untouched when context is null.
     */
    private String replaceMacros(String data) {
        // Registered params
        String newData = data;
        newData = replaceParams(newData, params);

        // SDK Time
        String sdkTimeMacro = "__SDK_TIME__";
        // Seconds, not milliseconds: 12345678 ms becomes 12345.
        long sdkTime = System.currentTimeMillis()/1000;
        String sdkTimeNew = ConnectionUtils.encode(String.valueOf(sdkTime));
        newData = newData.replace(sdkTimeMacro, sdkTimeNew);

        // User Agent
        String userAgentMacro = "__USER_AGENT__";
        String userAgentNew = ConnectionUtils.encode(DeviceInfo.getUserAgent());
        newData = newData.replace(userAgentMacro, userAgentNew);

        // OS Version
        String osVersionMacro = "__OS_VERSION__";
        String osVersionNew = ConnectionUtils.encode(DeviceInfo.getOsVersion());
        newData = newData.replace(osVersionMacro, osVersionNew);

        // OS
        String osMacro = "__OS__";
        String osNew = ConnectionUtils.encode(DeviceInfo.getOs());
        newData = newData.replace(osMacro, osNew);

        // Model
        String modelMacro = "__MODEL__";
        String modelNew = ConnectionUtils.encode(DeviceInfo.getModel());
        newData = newData.replace(modelMacro, modelNew);

        // hardware Version
        String hardwareVersionMacro = "__HARDWARE_VERSION__";
        // Always substituted as the constant 1.
        int hardwareVersion = 1;
        String hardwareVersionNew = ConnectionUtils.encode(String.valueOf(hardwareVersion));
        newData = newData.replace(hardwareVersionMacro, hardwareVersionNew);

        // Maker
        String makerMacro = "__MAKER__";
        String makerNew = ConnectionUtils.encode(DeviceInfo.getMaker());
        newData = newData.replace(makerMacro, makerNew);

        // Context
        if (this.context != null) {
            // Language
            String languageMacro = "__LANGUAGE__";
            String languageNew = ConnectionUtils.encode(DeviceInfo.getLanguage(this.context));
            newData = newData.replace(languageMacro, languageNew);

            // Device Type
            String deviceTypeMacro = "__DEVICE_TYPE__";
            String deviceTypeNew = ConnectionUtils.encode(String.valueOf(DeviceInfo.getDeviceType(this.context)));
            newData = newData.replace(deviceTypeMacro, deviceTypeNew);

            // Country
            String countryMacro = "__COUNTRY__";
            String countryNew = ConnectionUtils.encode(DeviceInfo.getCountry(this.context));
            newData = newData.replace(countryMacro, countryNew);

            // Connection Type
            String connectionTypeMacro = "__CONNECTION_TYPE__";
            String connectionTypeNew = ConnectionUtils.encode(String.valueOf(DeviceInfo.getConnectionType(this.context)));
            newData = newData.replace(connectionTypeMacro, connectionTypeNew);

            // Carrier Name
            String carrierNameMacro = "__CARRIER_NAME__";
            String carrierNameNew = ConnectionUtils.encode(DeviceInfo.getCarrierName(this.context));
            newData = newData.replace(carrierNameMacro, carrierNameNew);

            // App Version
            String appVersionMacro = "__APP_VERSION__";
            String appVersionNew = ConnectionUtils.encode(DeviceInfo.getAppVersion(this.context));
            newData = newData.replace(appVersionMacro, appVersionNew);

            // App Bundle
            String appBundleMacro = "__APP_BUNDLE__";
            String appBundleNew = ConnectionUtils.encode(DeviceInfo.getAppBundle(this.context));
            newData = newData.replace(appBundleMacro, appBundleNew);

            // IFA
            String ifaMacro = "__IFA__";
            String ifaNew = ConnectionUtils.encode(DeviceInfo.getIfa(this.context));
            newData = newData.replace(ifaMacro, ifaNew);
        }

        return newData;
    }

    /**
     * Replaces every literal occurrence of each key with its encoded value. HashMap iteration
     * order is unspecified, so keys that overlap each other can give order-dependent results.
     */
    private String replaceParams(String urlStr, HashMap<String, String> params) {
        String requestUrl = urlStr;
        if(null != params && ! params.isEmpty()) {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                requestUrl = requestUrl.replace(entry.getKey(), ConnectionUtils.encode(entry.getValue()));
            }
        }
        return requestUrl;
    }

    public static void pause() {

        EventSender sender = EventSender.getInstance();

        // removeCallbacks matches by instance, so only the shared sendTask and retryTask objects
        // are removed here. An in-flight request is not cancelled; its callback still runs.
        sender.handler.removeCallbacks(sender.sendTask);
        sender.handler.removeCallbacks(sender.retryTask);
        sender.state = State.PAUSE;

    }

    /**
     * Leaves PAUSE in one of three ways: keep waiting for a pending response, continue a retry in
     * progress, or start a fresh pass over the queue.
     */
    public static void resume() {

        EventSender sender = EventSender.getInstance();

        if (sender.awaitingResponse) {
            // A request still awaiting its response moves the queue on when the response comes.
            sender.state = State.RUNNING;
        } else if (sender.hasRetries()) {
            sender.state = State.IDLE;
            // retryEvent reads the stored count and schedules the next attempt with the matching
            // delay, instead of sending immediately.
            sender.retryEvent();
        } else {
            sender.state = State.IDLE;
            sender.handler.post(sender.sendTask);
        }

    }

    /**
     * Called by processQueue when the queue is empty. Zeroing lastSendTime means the next matching
     * event is not held by the interval check.
     */
    public static void reset() {

        EventSender sender = EventSender.getInstance();

        sender.lastSendTime = 0;
        sender.state = State.IDLE;

    }

    // Thread

    private Handler initHandler() {
        // Without the main looper, a dedicated HandlerThread is started first so getLooper returns
        // a live looper. That thread is never quit here.
        if (handler == null) {
            if (useMainLooper) {
                handler = new Handler(Looper.getMainLooper());
            } else {
                HandlerThread thread = new HandlerThread("glossomAdsLibraryEvent");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
        }
        return handler;
    }

    private Runnable getSendTask() {
        // With the main looper, a new Runnable is returned each time, so pause cannot remove it.
        // Otherwise the shared sendTask is returned, and pause can remove it.
        if (useMainLooper) {
            return new Runnable() {
                @Override
                public void run() {
                    processQueue();
                }
            };
        } else {
            return sendTask;
        }
    }

    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            processQueue();
        }
    };

    // Queue

    private void processQueue() {

        // Only one event is handled at a time: a running send, a pause or no network ends the
        // pass, and a later post picks the queue up again.
        if (state.equals(State.RUNNING) || cannotSend()) {
            return;
        }

        // Snapshot taken before peekEvent so the comparison uses the event discarded before this
        // one.
        JSONObject lastEvent = this.lastEvent;
        this.currentEvent = peekEvent();

        if (this.currentEvent == null) {
            // Nothing queued: clear the throttle and go back to IDLE.
            reset();
            return;
        }

        boolean isRunning;
        if (isSameEvent(lastEvent)) {
            // Example with a 3-second interval: a previous send at 10000 ms and now at 11500 ms
            // gives 11500 < 13000, so the event is held and processQueue runs again 3000 ms later.
            if (System.currentTimeMillis() < lastSendTime + (minIntervalSeconds*1000)) {
                // Hold
                isRunning = false;
                Scheduler.postDelayed(handler, getSendTask(), minIntervalSeconds*1000);
            } else {
                isRunning = true;
            }
        } else {
            isRunning = true;
        }

        if (isRunning) {
            state = State.RUNNING;
            sendCurrentEvent();
        } else {
            state = State.IDLE;
        }
    }

    /**
     * Does not remove anything from the store; removal happens only in discardCurrentEvent, after
     * a success or a final failure.
     */
    private synchronized JSONObject peekEvent() {
        if (currentEvent != null) {
            return currentEvent;
        }

        JSONObject event = null;

        if(store.size() > 0) {
            event = store.first();
        }

        return event;
    }

    private void discardCurrentEvent() {
        if(currentEvent != null) {
            store.remove(currentEvent);
            // Remembered so the next identical event is spaced by minIntervalSeconds.
            this.lastEvent = currentEvent;
            this.currentEvent = null;
        }
    }

    private boolean cannotSend() {
        return state.equals(State.PAUSE) || !ConnectionUtils.isNetworkAvailable(context);
    }

    // Send & Retry

    private void sendCurrentEvent() {

        // Recorded before the request so the repeat throttle counts from this attempt, including
        // failed ones.
        lastSendTime = System.currentTimeMillis();
        String urlStr = getCurrentUrl();
        String pramString = getParamString();

        if (listener != null) {
            listener.onSend(urlStr);
        }
        Logger.log("sQueue urlStr : " + urlStr);

        // An event without a URL cannot be sent, so it is reported as failed and dropped, and the
        // queue moves on.
        if (ConnectionUtils.isEmpty(urlStr)) {
            if (listener != null) {
                String decodeUrl = ConnectionUtils.decode(urlStr);
                if (decodeUrl != null) {
                    listener.onFinish(decodeUrl, false);
                } else {
                    Logger.log("send finish event failed. decoded url is null");
                }
            }
            scheduleNext();
        } else {

            String sendType = getSendType();

            if (ConnectionUtils.isEmpty(sendType)) {
                // Events stored without a sendType are sent as GET.
                sendType = defaultSendType;
            }

            HttpRequest request;
            if (context != null) {
                if ("GET".equals(sendType)) {
                    request = new HttpRequest(context, getResponseCallback(), urlStr, HttpContract.HttpMethod.GET, 60000, 60000);
                } else {
                    request = new HttpRequest(context, getResponseCallback(), urlStr, HttpContract.HttpMethod.POST, pramString, 60000, 60000);
                }

                // If send() starts the request, the response callback drives what happens next;
                // the state stays RUNNING until then.
                awaitingResponse = request.send();
                // The request could not start. The event stays current and is not discarded, so
                // the send task posted one second later tries it again without using a retry.
                if (!awaitingResponse) {
                    if (listener != null) {
                        String decodeUrl = ConnectionUtils.decode(urlStr);
                        if (decodeUrl != null) {
                            listener.onFinish(decodeUrl, false);
                        } else {
                            Logger.log("send finish event failed. decoded url is null");
                        }
                    }
                    request.cancel();
                    state = State.IDLE;
                    Scheduler.postDelayed(handler, getSendTask(), 1000);
                }
            }
        }
    }

    /**
     * Drops the current event and zeroes the stored retry count so the next event starts from the
     * first retry. While paused the event is still dropped, but nothing is posted until resume.
     */
    private void scheduleNext() {
        discardCurrentEvent();
        Prefs.putInt(this.context, "GlossomAdsLibrary", "eventRetry", 0);
        if (state == State.PAUSE) return;
        state = State.IDLE;
        handler.post(getSendTask());
    }

    private HttpContract.ResponseCallback responseCallback;

    /**
     * Created lazily once and shared by every request, so it always acts on whatever event is
     * current when the response arrives.
     */
    private HttpContract.ResponseCallback getResponseCallback() {

        if (responseCallback == null) {
            responseCallback = new HttpContract.ResponseCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    // Cleared first so resume, if called during the rest of this handling, does
                    // not assume a request is still pending.
                    awaitingResponse = false;
                    if (response.isError() || !response.isSuccess()) {
                        String reason = response.getReason();
                        Logger.log("failed to send event url = " + ConnectionUtils.decode(response.getUrl()) + ", reason = " + reason);
                        // A failure that carries a URL is retried; one without a URL cannot be
                        // resent, so it is reported and dropped.
                        if (ConnectionUtils.isNotEmpty(response.getUrl())) {
                            retryEvent();
                        } else {
                            if (listener != null) {
                                String decodeUrl = ConnectionUtils.decode(response.getUrl());
                                if (decodeUrl != null) {
                                    listener.onFinish(decodeUrl, false);
                                } else {
                                    Logger.log("send finish event failed. decoded url is null");
                                }
                            }
                            scheduleNext();
                        }
                    } else {
                        // Success: report it, then remove the event and move to the next one.
                        if (listener != null) {
                            String decodeUrl = ConnectionUtils.decode(response.getUrl());
                            if (decodeUrl != null) {
                                listener.onFinish(decodeUrl, true);
                            } else {
                                Logger.log("send finish event failed. decoded url is null");
                            }
                        }
                        Logger.log("send event url = " + ConnectionUtils.decode(response.getUrl()));
                        scheduleNext();
                    }
                }
            };
        }

        return responseCallback;
    }

    /**
     * The count is read before it is incremented, so the first failure sees 0 and is resent with
     * no delay. If the count has already reached maxRetries, the event is reported as failed and
     * dropped.
     */
    private void retryEvent() {

        // Paused, nothing is scheduled: resume sends the event again.
        if (state == State.PAUSE) return;

        // Offline, nothing is scheduled either: the next event or resume sends it again.
        if (!ConnectionUtils.isNetworkAvailable(context)) {
            state = State.IDLE;
            return;
        }

        // RUNNING keeps processQueue from starting another event while the retry is pending.
        state = State.RUNNING;

        int retryCount = getRetryCount();
        incrementRetryCount();

        // With maxRetries 5, counts 0 to 4 schedule a resend, and count 5 gives up, so an event
        // gets at most six sends in total.
        if (retryCount < this.maxRetries) {
            if (!ConnectionUtils.isNetworkAvailable(context)) {
                state = State.IDLE;
                return;
            }
            // wait grows with the square of the retry count
            int retryAfter = retryCount * retryCount * this.retryBaseSeconds * 1000;
            Logger.log("wait before retry event(" + retryAfter / 1000 + " sec)");
            // Delays for counts 0 to 4 are 0, 30, 120, 270 and 480 seconds; the largest, 480000
            // ms, fits easily in an int.
            Scheduler.postDelayed(handler, getRetryTask(), retryAfter);
        }
        else {
            if (listener != null) {
                String decodeUrl = ConnectionUtils.decode(getCurrentUrl());
                if (decodeUrl != null) {
                    listener.onFinish(decodeUrl, false);
                } else {
                    Logger.log("send finish event failed. decoded url is null");
                }
            }
            // scheduleNext also zeroes the stored count after giving up.
            scheduleNext();
        }
    }

    private Runnable getRetryTask() {
        if (useMainLooper) {
            return new Runnable() {
                @Override
                public void run() {
                    retry();
                }
            };
        } else {
            return retryTask;
        }
    }

    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            retry();
        }
    };

    /**
     * Runs when the backoff delay ends and resends the same current event through
     * sendCurrentEvent.
     */
    private void retry() {
        if (cannotSend()) {
            // Offline: the next event or resume sends the event again. A pause stays as it is.
            if (state == State.RUNNING) state = State.IDLE;
            return;
        }

        // This value was already incremented by retryEvent, so onRetry sees 1 for the first
        // resend.
        int retryCount = Prefs.getInt(this.context, "GlossomAdsLibrary", "eventRetry", 0);

        if (listener != null) {
            String decodeUrl = ConnectionUtils.decode(getCurrentUrl());
            if (decodeUrl != null) {
                listener.onRetry(decodeUrl, retryCount);
            } else {
                Logger.log("retry event failed. decoded url is null");
            }
        }

        Logger.log("retry event request (url = " + ConnectionUtils.decode(getCurrentUrl()) + ", count = " + retryCount + ")");
        sendCurrentEvent();
    }

    /**
     * Stored in Prefs rather than a field, so a retry sequence can continue after a restart
     * through init and resume.
     */
    private int getRetryCount() {
        return Prefs.getInt(this.context, "GlossomAdsLibrary", "eventRetry", 0);
    }

    private boolean hasRetries() {
        return getRetryCount() > 0;
    }

    private void incrementRetryCount() {
        int count = getRetryCount() + 1;
        Prefs.putInt(this.context, "GlossomAdsLibrary", "eventRetry", count);
    }

    // Getter

    public String getCurrentUrl() {
        // Returns null when there is no current event or it has no url; sendCurrentEvent treats
        // that as empty and drops the event.
        String currentUrl = null;
        if (this.currentEvent != null) {
            currentUrl = currentEvent.optString("url", null);
        }
        return currentUrl;
    }

    /**
     * Returns null when there is no current event or no stored type; callers then treat the event
     * as GET.
     */
    public String getSendType() {
        String sendType = null;
        if (this.currentEvent != null) {
            sendType = currentEvent.optString("sendType", null);
        }
        return sendType;
    }

    /**
     * Reads the field named pramString from the current event, or null when there is no current
     * event or no such field. isSameEvent and POST requests use this value.
     */
    public String getParamString() {
        String pramString = null;
        if (this.currentEvent != null) {
            pramString = currentEvent.optString("pramString", null);
        }
        return pramString;
    }
}
