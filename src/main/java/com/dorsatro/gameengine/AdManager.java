/*
 * Places and runs ATSDK ads for a game engine that works in its own design coordinates. A single
 * AdManager is created on first use and ignores most calls until init has run. It keeps positioned
 * slots (banner, native express, or native 300x250) looked up by integer index, interstitials
 * looked up by placement id, and one rewarded video. Each holder posts its view building and SDK
 * calls to the current activity's UI thread and waits 60 seconds after a failed load before
 * loading again. Slots are built invisible and join the shared ads layout only on show(), while
 * interstitial and rewarded holders report events through CommonFunction when its callback flags
 * are on.
 */
package com.dorsatro.gameengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.nativead.banner.api.ATNativeBannerConfig;
import com.anythink.nativead.banner.api.ATNativeBannerListener;
import com.anythink.nativead.banner.api.ATNativeBannerSize;
import com.anythink.nativead.banner.api.ATNativeBannerView;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.dorsatro.kitakubu.R;
import com.dorsatro.kitakubu.SmartApplication;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    /**
     * Created by getInstance, whose lock stops two first callers from each building an instance.
     */
    private static AdManager instance = null;
    /**
     * Set once by init and never cleared. Every public entry except isRewardedVideoReady and
     * showRewardedVideo returns early while it is false, so slots added before init are dropped,
     * not queued.
     */
    private boolean initialized = false;
    /**
     * All four lists stay null until init allocates them. Index lookups search banners first, then
     * nativeExpressAds, then nativeAds.
     */
    private List<BannerHolder> banners;
    private List<NativeExpressHolder> nativeExpressAds;
    private List<NativeAdHolder> nativeAds;
    private List<InterstitialHolder> interstitials;
    /**
     * Only one rewarded video exists at a time. It stays null until initRewardedVideo, and the
     * rewarded methods use that null as their guard.
     */
    private RewardedVideoHolder rewardedVideo;

    // private constructor to prevent instantiation
    private AdManager() { 
        // Lists stay null here and init allocates them, which is why the other methods test
        // initialized before touching them.
        banners = null;
        nativeExpressAds = null;
        nativeAds = null;
        interstitials = null;
        rewardedVideo = null;
    }

    // static method to get the instance of AdManager
    public static synchronized AdManager getInstance() {

        // Runs under the class lock, so concurrent first calls still share one instance.
        if (instance == null) {
            instance = new AdManager();
        }

        return instance;
    }

    /**
     * Sorts a slot by type and size: non-native slots become BannerHolder, native slots of exactly
     * 300 by 250 become NativeAdHolder, and any other native size becomes NativeExpressHolder.
     * screenWidth, screenHeight, screenRatio and safeScreenHeight land in each holder's baseWidth,
     * baseHeight, ratio and screenHeight fields. index is not checked for duplicates, and showAd
     * and hideAd act only on the first match.
     */
    public void addAdSlot(int index, String unitId, float x, float y, float width, float height, float screenWidth, float screenHeight, float screenRatio, float safeScreenHeight, boolean isNativeAd) { 

        if (!initialized) {            
            return;
        }

        if (isNativeAd) {

            // This is an exact float comparison. 300.0 by 250.0 picks the native layout, while 300
            // by 249.5 or 320 by 50 gets a native express view.
            if ((width == 300) && (height == 250)) {

                NativeAdHolder nativeAdHolder = new NativeAdHolder(index, unitId, x, y, width, height, screenWidth, screenHeight, screenRatio, safeScreenHeight);
                nativeAds.add(nativeAdHolder);
            }
            else {

                NativeExpressHolder nativeExpressHolder = new NativeExpressHolder(index,unitId, x, y, width, height, screenWidth, screenHeight, screenRatio, safeScreenHeight);
                nativeExpressAds.add(nativeExpressHolder);
            }
        }
        else {
            BannerHolder bannerHolder = new BannerHolder(index, unitId, x, y, width, height, screenWidth, screenHeight, screenRatio, safeScreenHeight);
            banners.add(bannerHolder);
        }
    }

    /**
     * Each call adds a new holder, which starts loading at once. Adding the same unitId twice
     * keeps both holders, but lookups by placement id only ever reach the first.
     */
    public void addInterstitial(String unitId, boolean rewardFlag) {

        if (!initialized) {            
            return;
        }

        InterstitialHolder interstitial = new InterstitialHolder(unitId, rewardFlag);
        interstitials.add(interstitial);
    }

    /**
     * Replacing rewardedVideo drops the manager's reference to any earlier holder. The new holder
     * starts its own load on construction.
     */
    public void initRewardedVideo(String unitId) {

        if (!initialized) {            
            return;
        }

        rewardedVideo = new RewardedVideoHolder(unitId);
    }

    /**
     * Hides the first slot with this index, searching banners, then nativeExpressAds, then
     * nativeAds. An unknown index does nothing.
     */
    public void hideAd(int index) {

        if (!initialized) {            
            return;
        }

        boolean found = false;

        for (BannerHolder holder : banners) {

            if (holder.getIndex() == index) {
                holder.hide();
                found = true;
                break;
            }                
        }

        // found stops the search after the first list that held the index, so a duplicate index in
        // a later list is left alone.
        if (found) {
            return;
        }

        for (NativeExpressHolder holder : nativeExpressAds) {

            if (holder.getIndex() == index) {
                holder.hide();
                found = true;
                break;
            }                
        }

        if (found) {
            return;
        }

        for (NativeAdHolder holder : nativeAds) {

            if (holder.getIndex() == index) {
                holder.hide();
                found = true;
                break;
            }                
        }        
    }

    /**
     * Synchronized together with the initialized check, so setup runs once even if two calls race.
     * ATSDK.init is posted to the UI thread and runs later, while Fresco and the lists are set up
     * right away on the calling thread. With no activity the SDK call is skipped, but the manager
     * is still marked initialized.
     */
    public synchronized void init(String appId, String appKey) {

        if (initialized) {
            return;
        }

        Activity activity = SmartApplication.getInstance().getActivity();
        Context context = SmartApplication.getInstance();

        if (activity != null) {

            activity.runOnUiThread(() -> {

                ATSDK.init(context, appId, appKey);
            });
        }

        // Fresco must be ready before NativeAdViewBinder creates its SimpleDraweeView icons and
        // images.
        Fresco.initialize(SmartApplication.getInstance());

        banners = new ArrayList<BannerHolder>();
        nativeExpressAds = new ArrayList<NativeExpressHolder>();
        nativeAds = new ArrayList<NativeAdHolder>();
        interstitials = new ArrayList<InterstitialHolder>();
        // Set only after the lists exist, which the initialized guards in the other methods rely
        // on.
        initialized = true;
    }

    /**
     * unitId must not be null, since isEmpty is called on it. Each holder.isReady() can also start
     * a load for an idle holder, so checking readiness also triggers loads.
     */
    public boolean isInterstitialReady(String unitId) {

        if (!initialized || (interstitials == null)) {
            return false;
        }        

        // An empty id asks about any interstitial. The loop stops at the first ready holder, so
        // later holders are not polled and start no load.
        if (unitId.isEmpty()) {
            // if no unit id specified return true if any interstitial ready
            for (InterstitialHolder holder : interstitials) {
            
                if (holder.isReady()) {
                    return true;
                }
            }
        }
        else {
            // find interstitial corresponding to unitId and return status
            for (InterstitialHolder holder : interstitials) {
            
                // The first holder with this placement id decides the result. When no holder
                // matches, the method falls through and returns false.
                if (holder.getPlacementId().contentEquals(unitId)) {
                    return holder.isReady();
                }
            }
        }

        return false;
    }

    /**
     * Skips the initialized check and relies on rewardedVideo staying null until
     * initRewardedVideo, which itself requires init.
     */
    public boolean isRewardedVideoReady() {

        if (rewardedVideo == null) {
            return false;
        }

        return rewardedVideo.isReady();
    }

    /**
     * Works like hideAd: the first match across banners, nativeExpressAds and nativeAds gets
     * show(), and the holder ignores repeated shows.
     */
    public void showAd(int index) {

        if (!initialized) {            
            return;
        }

        boolean found = false;

        for (BannerHolder holder : banners) {

            if (holder.getIndex() == index) {
                holder.show();
                found = true;
                break;
            }                
        }

        if (found) {
            return;
        }

        for (NativeExpressHolder holder : nativeExpressAds) {

            if (holder.getIndex() == index) {
                holder.show();
                found = true;
                break;
            }                
        }

        if (found) {
            return;
        }

        for (NativeAdHolder holder : nativeAds) {

            if (holder.getIndex() == index) {
                holder.show();
                found = true;
                break;
            }                
        }
    }

    /**
     * rewardFlag is handed to the holder, which keeps it for its later load and close callbacks.
     * If no placement id matches, nothing happens and no failure callback is sent.
     */
    public void showInterstitial(String unitId, boolean rewardFlag) {

        if (!initialized || (interstitials == null)) {
            return;
        }        

        // find interstitial corresponding to unitId, set reward flag and show it
        for (InterstitialHolder holder : interstitials) {
        
            if (holder.getPlacementId().contentEquals(unitId)) {
                holder.show(rewardFlag);
                return;
            }
        }

    }

    /**
     * Without initRewardedVideo there is no holder and the call is ignored. Otherwise the holder
     * itself sends the failure callback when it is not ready.
     */
    public void showRewardedVideo() {

        if (rewardedVideo == null) {        
            return;
        }
        
        rewardedVideo.show();
    }

    /**
     * Owns one ATBannerView at a fixed design position inside its own transparent FrameLayout. The
     * view is built later on the UI thread, so container stays null until then, and a show() or
     * hide() that arrives earlier is dropped rather than remembered. A failed load schedules
     * another loadAd after 60 seconds.
     */
    private class BannerHolder implements ATBannerListener {

        private int index;
        /**
         * xPosition and yOffset are in a design space of baseWidth by baseHeight. The x position
         * is mapped onto ratio and the y position onto screenHeight.
         */
        private float xPosition, yOffset, widthDp, heightDp, baseWidth, baseHeight, ratio, screenHeight;
        private String placementId;
        private ATBannerView bannerView;
        /**
         * Tracks the requested visibility. It flips at once, while the matching view change is
         * posted to the UI thread and applied later.
         */
        private boolean shown;
        /**
         * One object sizes both the banner inside container and container inside the ads layout.
         */
        private FrameLayout.LayoutParams layoutParams;
        private FrameLayout container;

        BannerHolder (int index, String placementId, float xPosition, float yOffset, float widthDp, float heightDp, float baseWidth, float baseHeight, float ratio, float screenHeight) {

            this.index = index;
            this.xPosition = xPosition;
            this.yOffset = yOffset;
            this.widthDp = widthDp;
            this.heightDp = heightDp; 
            this.baseWidth = baseWidth; 
            this.baseHeight = baseHeight; 
            this.ratio = ratio;
            this.screenHeight = screenHeight;
            this.placementId = placementId;
            this.shown = false;

            // Construction may happen off the UI thread, so the build is posted. Without an
            // activity the build never runs, because buildView is called only from here.
            Activity activity = SmartApplication.getInstance().getActivity();            

            if (activity != null){

                activity.runOnUiThread(()->{

                    buildView(activity);               
                });                
            }
        }

        private void buildView(Activity activity) {

            Context context = SmartApplication.getInstance();
            container = new FrameLayout(context);

            container.setBackgroundColor(Color.TRANSPARENT);
            // Starts invisible, and showView makes it visible only after attaching it to the ads
            // layout.
            container.setVisibility(View.INVISIBLE);

            // create banner view and set width & height            
            float widthPoints = DisplayUtils.dpToPx(context, (int) widthDp);
            float heightPoints = DisplayUtils.dpToPx(context, (int) heightDp);
            float bannerScale;

            // Chooses which axis to fit. With ratio 1080 and screenHeight 1920 the quotient is
            // about 1.78, so width is fitted: bannerScale = 1080 × (2 × 320 / 640) / widthPoints,
            // width comes out as 1080 whatever widthPoints is, and height is heightPoints times
            // the same scale. With screenHeight 1500 the quotient is about 1.39, so height is
            // fitted instead: 1500 × (2 × 50 / 1136) ≈ 132.04.
            if ((screenHeight / ratio) < 1.5f) {
                // scale by height
                bannerScale = (screenHeight * ((2 * heightDp) / baseHeight)) / heightPoints;
            }      
            else {
                // scale by width
                bannerScale = (ratio * ((2 * widthDp) / baseWidth)) / widthPoints;
            }

            // The int cast truncates, so 132.04 becomes 132 pixels.
            int width = (int) (widthPoints * bannerScale);
            int height = (int) (heightPoints * bannerScale);

            // The banner view is built from the activity, while the container uses the application
            // context.
            bannerView = new ATBannerView(activity);
            bannerView.setPlacementId(placementId);            
       
            // The size also centres the container on the design point. With xPosition 320 of
            // baseWidth 640 and ratio 1080, x = 540 − width/2. With yOffset 100 of baseHeight 1136
            // and screenHeight 1920, y = 1920 − height/2 − 169.0, so yOffset counts upward from
            // the bottom edge.
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = width;
            layoutParams.height = height;
        
            // set x-coordinate                  
            container.setX(((xPosition / baseWidth) * ratio) - width / 2.0f);

            // set y-coordinate of banner
            container.setY(screenHeight - (height / 2.0f) - (yOffset / baseHeight * screenHeight));

            // add banner view to container
            container.addView(bannerView, layoutParams);            

            // The listener is attached before loadAd, so the result of this first load reaches
            // onBannerFailed and its retry.
            bannerView.setBannerAdListener(this);

            // load advert into banner view
            bannerView.loadAd();
        }

        /**
         * Called by the retry timer. With no activity it does nothing, no new failure follows, and
         * the retry cycle for that failure ends.
         */
        private void reloadBanner() {

            Activity activity = SmartApplication.getInstance().getActivity();

            if (activity != null) {                    

                activity.runOnUiThread(() -> {

                    bannerView.loadAd();
                });                
            }
        }

        /**
         * Auto-refresh failures start no retry; only onBannerFailed does.
         */
        @Override
        public void onBannerAutoRefreshFail(AdError adError) {
        }

        @Override
        public void onBannerClicked(ATAdInfo adInfo) {
        }

        /**
         * Each failure starts its own 60 second timer whose ticks do nothing. A reload that fails
         * again starts a new timer, giving one attempt per minute.
         */
        @Override
        public void onBannerFailed(AdError adError) {

            // set timer to reload after 60 seconds
            new CountDownTimer(60000, 1000) {

                public void onTick(long millisUntilFinished) {
                }
        
                public void onFinish() {
        
                    reloadBanner();
                }
            }.start();            
        }

        @Override
        public void onBannerShow(ATAdInfo adInfo) {
        }

        @Override
        public void onBannerClose(ATAdInfo adInfo) {
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo adInfo) {
        }

        @Override
        public void onBannerLoaded() {
        }

        /**
         * Hides the container and then detaches it, both on the UI thread, so a later showView
         * attaches it afresh. If the ads layout is null, the container stays attached but
         * invisible.
         */
        private void hideView() {

            Activity activity = SmartApplication.getInstance().getActivity();

            if (activity != null) {

                activity.runOnUiThread(() -> {

                    container.setVisibility(View.INVISIBLE);

                    FrameLayout layout = SmartApplication.getInstance().getAdsLayout();

                    if (layout != null) {

                        // The parent is taken to be the ads layout, since showView is the only
                        // place that attaches container.
                        if (container.getParent() != null) {

                            layout.removeView(container);
                        }
                    }
                });
            }
        }

        /**
         * Attaches container with the shared layoutParams and then makes it visible. If
         * getAdsLayout returns null, the container is still set visible but has no parent, so
         * nothing is drawn.
         */
        private void showView() {

            Activity activity = SmartApplication.getInstance().getActivity();
            
            if (activity != null) {                    

                activity.runOnUiThread(() -> {

                    // if not already in the ads layout add container to layout
                    FrameLayout layout = SmartApplication.getInstance().getAdsLayout();

                    if (layout != null) {

                        // The parent check prevents a second addView, which Android rejects for a
                        // view that already has a parent.
                        if (container.getParent() == null) {

                            layout.addView(container, layoutParams);
                        }
                    }

                    container.setVisibility(View.VISIBLE);
                });                
            }
        }

        public int getIndex() {

            return index;
        }

        /**
         * Before buildView has run, container is null and shown is left unchanged.
         */
        public void hide() {

            if (container != null) {

                if (shown) {
                    shown = false;
                    hideView();
                }
            }
        }

        /**
         * shown is true after show() and false after hide(). Each call acts only on a change, so
         * repeated calls post no extra UI work.
         */
        public void show() {

            if (container != null) {

                if (!shown) {
                    shown = true;
                    showView();
                }
            }
        }
    }

    /**
     * Wraps one interstitial placement. loading, ready and playing form its state. A load starts
     * only when all three are false. ready is set on load and cleared on start or failure, and
     * playing spans from start to close or a failed play.
     */
    private class InterstitialHolder implements ATInterstitialListener {

        /**
         * Created in loadAd and reused for every later load. It stays null until the posted loadAd
         * runs, which makes isReady false and loadIfIdle do nothing.
         */
        private ATInterstitial interstitialAd;
        /**
         * rewardEnabled starts from the constructor argument and is overwritten by every
         * show(rewardFlag).
         */
        private boolean rewardEnabled, loading, ready, playing;
        private String placementId;        

        InterstitialHolder (String placementId, boolean rewardEnabled) {

            this.rewardEnabled = rewardEnabled;
            loading = false;
            ready = false;
            playing = false;
            this.placementId = placementId;

            // Without an activity the holder never gets an ad object, so it reports not ready and
            // show() sends the failure callback.
            Activity activity = SmartApplication.getInstance().getActivity();
            
            if (activity != null){

                activity.runOnUiThread(()->{

                    loadAd();                  
                });                
            }
        }

        /**
         * Uses the application context, unlike the rewarded holder, which needs the activity.
         * loading is set before load() so loadIfIdle starts no second request while this one is
         * pending.
         */
        private void loadAd() {

            SmartApplication application = SmartApplication.getInstance();
            interstitialAd = new ATInterstitial(application, placementId);
            interstitialAd.setAdListener(this);
            loading = true;
            interstitialAd.load();
        }   
        
        /**
         * The only path that reloads after the first load; it runs from isReady and after a close.
         * It needs an ad object, no pending load, no waiting ad and nothing playing. loading is
         * set on the calling thread before the post, so two quick checks start one load, not two.
         */
        private void loadIfIdle() {

            if ((interstitialAd != null) && !loading && !ready && !playing) {

                Activity activity = SmartApplication.getInstance().getActivity();
                
                if (activity != null) {
                    loading = true;
                    activity.runOnUiThread(()->{

                        interstitialAd.load();                
                    });
                }
            }
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo adInfo) {
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
        }

        /**
         * Clears loading and marks ready. The ready callback goes out only in reward mode and when
         * CommonFunction has interstitial callbacks on.
         */
        @Override
        public void onInterstitialAdLoaded() {

            loading = false;
            ready = true;

            if (rewardEnabled) {

                if (CommonFunction.getInstance().getInterstitialCallback()) {

                    CommonFunction.onAdsInterstitialReady();
                }
            }
        }

        /**
         * A failed play clears ready and playing and releases the session lock taken in show().
         */
        @Override
        public void onInterstitialAdVideoError(AdError adError) {

            if (CommonFunction.getInstance().getInterstitialCallback()) {

                CommonFunction.onAdsInterstitialFailed();
            }

            // No loadIfIdle follows here, unlike the close path. With all three flags now false,
            // the next isReady call starts the reload.
            ready = false;
            playing = false;
            CommonFunction.getInstance().setAppSessionLock(false);
        }

        /**
         * In reward mode the reward callback is sent before the closed callback, so the game sees
         * the reward first.
         */
        @Override
        public void onInterstitialAdClose(ATAdInfo adInfo) {

            if (rewardEnabled) {

                if (CommonFunction.getInstance().getInterstitialCallback()) {
                    
                    CommonFunction.onAdsInterstitialReward();
                }                
            }

            if (CommonFunction.getInstance().getInterstitialCallback()) {
                
                CommonFunction.onAdsInterstitialClosed();   
            }
            
            // ready was already cleared by onInterstitialAdShow, so clearing playing here is what
            // lets loadIfIdle start the next load.
            playing = false;
            CommonFunction.getInstance().setAppSessionLock(false);
            loadIfIdle();
        }

        /**
         * ready is cleared and no failure callback is sent. loading stays true for 60 seconds, so
         * isReady polls in that window start no request; after the timer, only a later isReady
         * call or close reloads.
         */
        @Override
        public void onInterstitialAdLoadFail(AdError adError) {

            ready = false;
               
            // allow loading again after 60 seconds
            new CountDownTimer(60000, 1000) {
              
                public void onTick(long millisUntilFinished) {
                }
        
                public void onFinish() {    
                    
                    loading = false;
                }

            }.start();
        }
     
        /**
         * Clearing ready here makes a second show() during playback report failure instead of
         * showing twice.
         */
        @Override
        public void onInterstitialAdShow(ATAdInfo adInfo) {

            ready = false;
            playing = true;

            if (CommonFunction.getInstance().getInterstitialCallback()) {

                CommonFunction.onAdsInterstitialStarted();             
            }
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
        }
         
        public String getPlacementId() {

            return placementId;
        }
        
        /**
         * This check can also start a load. An idle holder begins loading here but still returns
         * false on this call, since ready only turns true in onInterstitialAdLoaded.
         */
        public boolean isReady() {

            if (interstitialAd == null) {
                return false;
            }

            loadIfIdle();

            if (ready && !playing) {
                return true;
            }

            return false;
        }

        /**
         * rewardFlag is stored before the ready check, so even a failed show changes the mode seen
         * by later load and close callbacks. The session lock is taken on the calling thread
         * before show is posted and is released in onInterstitialAdClose or
         * onInterstitialAdVideoError.
         */
        public void show(boolean rewardFlag) {

            rewardEnabled = rewardFlag;

            if (isReady()) {

                Activity activity = SmartApplication.getInstance().getActivity();

                // With no activity nothing is shown, the lock is not taken and no failure callback
                // is sent.
                if (activity != null) {

                    CommonFunction.getInstance().setAppSessionLock(true);

                    activity.runOnUiThread(()->{

                        interstitialAd.show(activity);          
                    });
                }                
            }
            else {

                if (CommonFunction.getInstance().getInterstitialCallback()) {

                    CommonFunction.onAdsInterstitialFailed();
                }
            }
        }
    }

    /**
     * Follows the same load cycle as InterstitialHolder: loading, ready and playing gate reloads,
     * a failed load blocks loading for 60 seconds, and a close or a failed play calls loadIfIdle.
     * Events go to CommonFunction whenever its video callback flag is on, with no reward mode
     * switch.
     */
    private class RewardedVideoHolder implements ATRewardVideoListener {
        
        private ATRewardVideoAd rewardedAd;
        private boolean loading, ready, playing;
        private String placementId;

        RewardedVideoHolder(String placementId) {

            this.placementId = placementId;
            loading = false;
            ready = false;
            playing = false;
            
            Activity activity = SmartApplication.getInstance().getActivity();
            
            if (activity != null){

                activity.runOnUiThread(()->{

                    loadAd();              
                });                
            }

        }

        /**
         * The ad object needs the activity. When none exists, neither rewardedAd nor loading is
         * set, and since loadIfIdle requires rewardedAd, the holder stays not ready.
         */
        private void loadAd() {

            Activity activity = SmartApplication.getInstance().getActivity();
            
            if (activity != null) {

                rewardedAd = new ATRewardVideoAd(activity, placementId);
                rewardedAd.setAdListener(this);
                loading = true;
                rewardedAd.load();                
            }
        }

        private void loadIfIdle() {

            if ((rewardedAd != null) && !loading && !ready && !playing) {

                Activity activity = SmartApplication.getInstance().getActivity();
                
                if (activity != null) {
                    loading = true;
                    activity.runOnUiThread(()->{

                        rewardedAd.load();                
                    });
                }
            }
        }

        /**
         * The lock taken in show() is released before loadIfIdle requests the next video.
         */
        @Override
        public void onRewardedVideoAdClosed(ATAdInfo adInfo) {

            if (CommonFunction.getInstance().getVideoCallback()) {

                CommonFunction.onAdsVideoClosed();                
            }

            playing = false;
            CommonFunction.getInstance().setAppSessionLock(false);
            loadIfIdle();
        }

        /**
         * No failure callback is sent on a load failure. loading stays true for 60 seconds, so
         * isReady calls in between start no request.
         */
        @Override
        public void onRewardedVideoAdFailed(AdError adError) {

            ready = false;
            
            // allow loading again after 60 seconds
            new CountDownTimer(60000, 1000) {

                public void onTick(long millisUntilFinished) {
                }
        
                public void onFinish() {
        
                    loading = false;
                }
            }.start();  
        }
     
        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
        }

        /**
         * The reward is reported through this separate callback, not as part of close.
         */
        @Override
        public void onReward(ATAdInfo adInfo) {

            if (CommonFunction.getInstance().getVideoCallback()) {

                CommonFunction.onAdsVideoReward();
            }
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {

            ready = false;
            playing = true;

            if (CommonFunction.getInstance().getVideoCallback()) {

                CommonFunction.onAdsVideoStarted();                
            }
        }

        /**
         * Flags are cleared before loadIfIdle so that !ready && !playing holds and a new load can
         * begin at once, unless a load is already pending.
         */
        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {

            if (CommonFunction.getInstance().getVideoCallback()) {

                CommonFunction.onAdsVideoFailed();                
            }

            ready = false;
            playing = false;
            CommonFunction.getInstance().setAppSessionLock(false);
            loadIfIdle();
        }

        /**
         * Can start a load for an idle holder, but returns true only after onRewardedVideoAdLoaded
         * has set ready and while nothing is playing.
         */
        public boolean isReady() {

            if (rewardedAd == null) {
                return false;
            }

            loadIfIdle();

            if (ready && !playing) {
                return true;
            }

            return false;
        }

        /**
         * The lock is taken before show is posted and released on close or on a failed play. When
         * not ready, the failure callback is sent at once. With no activity nothing is shown and
         * no callback is sent.
         */
        public void show() {

            if (isReady()) {

                Activity activity = SmartApplication.getInstance().getActivity();

                if (activity != null) {

                    CommonFunction.getInstance().setAppSessionLock(true);

                    activity.runOnUiThread(()->{

                        rewardedAd.show(activity);          
                    });
                }                
            }
            else {
                if (CommonFunction.getInstance().getVideoCallback()) {

                    CommonFunction.onAdsVideoFailed();                
                }
            }
        }

        /**
         * Unlike interstitials, the ready callback goes out after every load whenever the video
         * callback flag is on.
         */
        @Override
        public void onRewardedVideoAdLoaded() {

            loading = false;
            ready = true;

            if (CommonFunction.getInstance().getVideoCallback()) {

                CommonFunction.onAdsVideoReady();                
            }
        }
    }

    /**
     * Fills one inflated nativead_custom layout with a loaded native ad; the same layout is reused
     * for every ad its holder receives.
     */
    private class NativeAdViewBinder implements ATNativeAdRenderer<CustomNativeAd> {

        View view;        
        /**
         * Rebuilt on every render so it holds only the call-to-action view.
         */
        List<View> subViews = new ArrayList<>();
        Context context;

        public NativeAdViewBinder (Context context) {
            this.context = context;
        }

        /**
         * Inflates once and reuses that view. Detaching it from its current parent lets it be
         * attached again, since a view can have only one parent.
         */
        @Override
        public View createView(Context context, int networkType) {

            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.nativead_custom, null);
            }

            if (view.getParent() != null) {
                ((ViewGroup) (view.getParent())).removeView(view);
            }
            return view;
        }

        @Override
        public void renderAdView(View view, CustomNativeAd adInfo) {
            // populate the layout view

            // get the view components
            TextView titleText = view.findViewById(R.id.title);
            TextView detaillText = view.findViewById(R.id.detail);
            TextView actionTextView = view.findViewById(R.id.action_buton);
            TextView sponsorTextView = view.findViewById(R.id.sponsored);

            // mediaView.getWidth() is the current laid-out width, which is 0 before the first
            // layout pass.
            FrameLayout mediaView = view.findViewById(R.id.ad_big_iv);

            // media view
            View mAdMedia = adInfo.getAdMediaView(mediaView, mediaView.getWidth());                   
           
            // The SDK's icon view is preferred. Without one, a Fresco SimpleDraweeView loads
            // getIconImageUrl instead.
            View adIcon = adInfo.getAdIconView();
            FrameLayout iconLayout = view.findViewById(R.id.ad_icon_iv);
            // The icon frame is emptied first so icons from earlier ads do not pile up in the
            // reused layout.
            iconLayout.removeAllViews();
            SimpleDraweeView adIconViewFrsco = new SimpleDraweeView(context);
            adIconViewFrsco.setImageDrawable(null);

            if (adIcon == null) {
                iconLayout.addView(adIconViewFrsco);
                adIconViewFrsco.setImageURI(adInfo.getIconImageUrl());
            } 
            else {
                iconLayout.addView(adIcon);
            }

            // The choice image shows only when a URL is given and is hidden otherwise, so a
            // previous ad's image does not linger.
            SimpleDraweeView adChoiceView = view.findViewById(R.id.iv_choice);            
            
            // choices icon view
            if (!TextUtils.isEmpty(adInfo.getAdChoiceIconUrl())) {
                adChoiceView.setVisibility(View.VISIBLE);
                adChoiceView.setImageURI(adInfo.getAdChoiceIconUrl());
            }
            else {
                adChoiceView.setVisibility(View.GONE);
            }

            // Cleared before new media is added, so only the current ad's media or fallback image
            // remains.
            mediaView.removeAllViews();

            if (mAdMedia != null) {

                // For express ads only the media stays visible: title, detail, action text, choice
                // image and the Fresco icon view are hidden.
                if (adInfo.isNativeExpress()) {
                    titleText.setVisibility(View.GONE);
                    detaillText.setVisibility(View.GONE);
                    actionTextView.setVisibility(View.GONE);
                    adChoiceView.setVisibility(View.GONE);
                    adIconViewFrsco.setVisibility(View.GONE);
                }

                mediaView.addView(mAdMedia, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }            
            else {
                //render the default image below
                SimpleDraweeView mainImageView = new SimpleDraweeView(context);
                // With no media view, the main image URL is loaded through Fresco to fill the
                // media frame.
                mainImageView.setImageURI(adInfo.getMainImageUrl());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mainImageView.setLayoutParams(lp);
                mediaView.addView(mainImageView, lp);
            }

            titleText.setText(adInfo.getTitle());
            detaillText.setText(adInfo.getDescriptionText());
            actionTextView.setText(adInfo.getCallToActionText());

            // isEmpty is true for both null and empty text, so the sponsor label shows only when
            // getAdFrom has content.
            if (!TextUtils.isEmpty(adInfo.getAdFrom())) {
                sponsorTextView.setText(adInfo.getAdFrom() != null ? adInfo.getAdFrom() : "");
                sponsorTextView.setVisibility(View.VISIBLE);
            } 
            else {
                sponsorTextView.setVisibility(View.GONE);
            }

            subViews.clear();
            subViews.add(actionTextView);
        }
    }

    /**
     * Uses the same placement, sizing, show/hide and 60 second retry as BannerHolder, but wraps an
     * ATNativeBannerView set to automatic size with a white call-to-action background.
     */
    private class NativeExpressHolder implements ATNativeBannerListener {

        private ATNativeBannerView bannerView;
        private int index;
        private float xPosition, yOffset, widthDp, heightDp, baseWidth, baseHeight, ratio, screenHeight;
        private String placementId;
        private boolean shown;
        private FrameLayout.LayoutParams layoutParams;
        private FrameLayout container;

        NativeExpressHolder (int index, String placementId, float xPosition, float yOffset, float widthDp, float heightDp, float baseWidth, float baseHeight, float ratio, float screenHeight) {

            this.index = index;
            this.xPosition = xPosition;
            this.yOffset = yOffset;
            this.widthDp = widthDp;
            this.heightDp = heightDp; 
            this.baseWidth = baseWidth; 
            this.baseHeight = baseHeight; 
            this.ratio = ratio;
            this.screenHeight = screenHeight;
            this.shown = false;
            this.placementId = placementId;

            Activity activity = SmartApplication.getInstance().getActivity();
            
            if (activity != null){

                activity.runOnUiThread(()->{

                    buildView(activity);                
                });                
            }
        }

        private void buildView(Activity activity) {

            Context context = SmartApplication.getInstance();        
            container = new FrameLayout(context);

            container.setBackgroundColor(Color.TRANSPARENT);
            container.setVisibility(View.INVISIBLE);           
            
            // create banner view and set width & height            
            float widthPoints = DisplayUtils.dpToPx(context, (int) widthDp);
            float heightPoints = DisplayUtils.dpToPx(context, (int) heightDp);
            float bannerScale;

            // Same axis choice as BannerHolder: a screenHeight/ratio below 1.5 fits the height,
            // and anything else fits the width.
            if ((screenHeight / ratio) < 1.5f) {
                // scale by height
                bannerScale = (screenHeight * ((2 * heightDp) / baseHeight)) / heightPoints;
            }      
            else {
                // scale by width
                bannerScale = (ratio * ((2 * widthDp) / baseWidth)) / widthPoints;
            }

            int width = (int) (widthPoints * bannerScale);
            int height = (int) (heightPoints * bannerScale);

            bannerView = new ATNativeBannerView(activity);

            ATNativeBannerConfig bannerConfig = new ATNativeBannerConfig();
            bannerConfig.bannerSize = ATNativeBannerSize.BANNER_SIZE_AUTO;  
            bannerConfig.ctaBgColor = Color.WHITE;   

            bannerView.setBannerConfig(bannerConfig);
            bannerView.setUnitId(placementId);
       
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = width;
            layoutParams.height = height;
        
            // set x-coordinate                  
            container.setX(((xPosition / baseWidth) * ratio) - width / 2.0f);

            // set y-coordinate of banner
            container.setY(screenHeight - (height / 2.0f) - (yOffset / baseHeight * screenHeight));

            // add banner view to container
            container.addView(bannerView, layoutParams);            

            // The listener is attached before loadAd(null), so errors from this first load reach
            // onAdError and its retry.
            bannerView.setAdListener(this);

            // load advert into banner view
            bannerView.loadAd(null);
        }

        /**
         * With no activity the reload is skipped, and no further error means no further retry.
         */
        private void reloadBanner() {

            Activity activity = SmartApplication.getInstance().getActivity();

            if (activity != null) {                    

                activity.runOnUiThread(() -> {

                    bannerView.loadAd(null);
                });                
            }
        }

        @Override
        public void onAdClick(ATAdInfo adInfo) {
        }

        @Override
        public void onAdShow(ATAdInfo adInfo) {
        }

        /**
         * Auto-refresh failures start no retry; only onAdError does.
         */
        @Override
        public void onAutoRefreshFail(String error) {

        }

        /**
         * Every error starts a new 60 second timer, and when it finishes, reloadBanner posts
         * loadAd(null) again.
         */
        @Override
        public void onAdError(String error) {

            // set timer to retry
            new CountDownTimer(60000, 1000) {
    
                public void onTick(long millisUntilFinished) {
                }
        
                public void onFinish() {
        
                    reloadBanner();
                }
            }.start();
        }

        @Override
        public void onAutoRefresh(ATAdInfo adInfo) {
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdClose() {
        }

        /**
         * Same as BannerHolder: hide and then detach on the UI thread, leaving the container
         * attached if the ads layout is null.
         */
        private void hideView() {

            Activity activity = SmartApplication.getInstance().getActivity();

            if (activity != null) {

                activity.runOnUiThread(() -> {

                    container.setVisibility(View.INVISIBLE);

                    FrameLayout layout = SmartApplication.getInstance().getAdsLayout();

                    if (layout != null) {

                        if (container.getParent() != null) {

                            layout.removeView(container);
                        }
                    }
                });
            }
        }

        private void showView() {

            Activity activity = SmartApplication.getInstance().getActivity();
            
            if (activity != null) {                    

                activity.runOnUiThread(() -> {

                    // if not already in the ads layout add container to layout
                    FrameLayout layout = SmartApplication.getInstance().getAdsLayout();

                    if (layout != null) {

                        // Guards against adding a container that already has a parent.
                        if (container.getParent() == null) {

                            layout.addView(container, layoutParams);
                        }
                    }

                    container.setVisibility(View.VISIBLE);                    
                });                
            }
        }

        public int getIndex() {

            return index;
        }

        public void hide() {

            if (container != null) {

                if (shown) {
                    shown = false;
                    hideView();     
                }
            }
        }

        public void show() {

            if (container != null) {

                if (!shown) {
                    shown = true;
                    showView();
                }             
            }
        }
    }

    /**
     * Requests native ads through ATNative, renders each loaded ad into a fixed ATNativeAdView
     * with NativeAdViewBinder, and requests again 60 seconds after a failure. Placement and
     * show/hide work as in BannerHolder.
     */
    private class NativeAdHolder implements ATNativeEventListener, ATNativeNetworkListener {

        private int index;
        private float xPosition, yOffset, widthDp, heightDp, baseWidth, baseHeight, ratio, screenHeight;
        private String placementId;
        private ATNativeAdView adView;
        private NativeAd nativeAd;
        private ATNative adRequest;
        /**
         * One binder per holder, so its single inflated layout is reused for every ad this slot
         * renders.
         */
        private NativeAdViewBinder binder;
        private boolean shown;
        private FrameLayout.LayoutParams layoutParams;
        private FrameLayout container;

        NativeAdHolder (int index, String placementId, float xPosition, float yOffset, float widthDp, float heightDp, float baseWidth, float baseHeight, float ratio, float screenHeight) {

            this.index = index;
            this.placementId = placementId;
            this.xPosition = xPosition;
            this.yOffset = yOffset;
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            this.baseWidth = baseWidth; 
            this.baseHeight = baseHeight; 
            this.ratio = ratio;
            this.screenHeight = screenHeight;
            this.shown = false;
         
            Activity activity = SmartApplication.getInstance().getActivity();

            if (activity != null) {

                activity.runOnUiThread(() -> {

                    buildView(activity);
                });                
            }
        }

        private void buildView(Activity activity) {

            Context context = SmartApplication.getInstance();    
            container = new FrameLayout(context);

            container.setBackgroundColor(Color.TRANSPARENT);
            container.setVisibility(View.INVISIBLE);    

            // create view and set width & height            
            float widthPoints = DisplayUtils.dpToPx(context, (int) widthDp);
            float heightPoints = DisplayUtils.dpToPx(context, (int) heightDp);
            float scale;

            if ((screenHeight / ratio) < 1.5f) {
                // scale by height
                scale = (screenHeight * ((2 * heightDp) / baseHeight)) / heightPoints;
            }    
            else {
                // scale by width
                scale = (ratio * ((2 * widthDp) / baseWidth)) / widthPoints;
            }

            // In the width branch, width equals ratio × 2 × widthDp / baseWidth; for a 300 dp slot
            // that is 1080 × 600 / 640 = 1012.5, truncated to 1012.
            int width = (int) (widthPoints * scale);
            int height = (int) (heightPoints * scale);

            binder = new NativeAdViewBinder(context);
            adView = new ATNativeAdView(activity);
      
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = width;
            layoutParams.height = height;
        
            // set x-coordinate                  
            container.setX(((xPosition / baseWidth) * ratio) - width / 2.0f);

            // set y-coordinate 
            container.setY(screenHeight - (height / 2.0f) - (yOffset / baseHeight * screenHeight));

            // add view to container
            container.addView(adView, layoutParams);
                 
            // The holder is the network listener, so onNativeAdLoaded or onNativeAdLoadFail
            // follows the request. adRequest is kept for the retries in loadAd.
            adRequest = new ATNative(context, placementId, this);
            adRequest.makeAdRequest();      
        }

        /**
         * Called by the retry timer. It reuses the ATNative built in buildView and does nothing
         * without an activity.
         */
        private void loadAd() {

            Activity activity = SmartApplication.getInstance().getActivity();
            
            if (activity != null) {                    

                activity.runOnUiThread(() -> {

                    adRequest.makeAdRequest();
                });                
            }
        }

        private void hideView() {

            Activity activity = SmartApplication.getInstance().getActivity();

            if (activity != null) {

                activity.runOnUiThread(() -> {

                    container.setVisibility(View.INVISIBLE);

                    FrameLayout layout = SmartApplication.getInstance().getAdsLayout();

                    if (layout != null) {

                        if (container.getParent() != null) {

                            layout.removeView(container);
                        }
                    }
                });
            }
        }

        private void showView() {

            Activity activity = SmartApplication.getInstance().getActivity();
            
            if (activity != null) {                    

                activity.runOnUiThread(() -> {

                    // if not already in the ads layout add container to layout
                    FrameLayout layout = SmartApplication.getInstance().getAdsLayout();

                    if (layout != null) {

                        if (container.getParent() == null) {

                            layout.addView(container, layoutParams);
                        }
                    }

                    container.setVisibility(View.VISIBLE);                    
                });                
            }
        }

        @Override
        public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
        }

        @Override
        public void onAdVideoStart(ATNativeAdView atNativeAdView) {
        }

        @Override
        public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo adInfo) {
        }

        @Override
        public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
        }

        @Override
        public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo adInfo) {
        }

        @Override
        public void onNativeAdLoaded() {

            // A null result leaves the current ad in place.
            NativeAd newAd = adRequest.getNativeAd();
            
            if (newAd != null) {

                // release the previously shown ad
                if (nativeAd != null) {
                    // The old ad is released only once a replacement exists, so a reload never
                    // leaves the slot without an ad object.
                    nativeAd.destory();
                }
    
                nativeAd = newAd;
                nativeAd.setNativeEventListener(this);
    
                // register the native ad view and render the ad content
                try {
                    // A rendering exception is printed, and prepare still runs on adView
                    // afterwards.
                    nativeAd.renderAdView(adView, binder);
                } 
                catch (Exception e) {
                    e.printStackTrace();
                }
    
                // show the ad content
                nativeAd.prepare(adView);
            }            
        }

        /**
         * Each failure schedules one new request through loadAd, 60 seconds later.
         */
        @Override
        public void onNativeAdLoadFail(AdError adError) {

            // set timer to retry
            new CountDownTimer(60000, 1000) {
    
                public void onTick(long millisUntilFinished) {
                }
        
                public void onFinish() {
        
                    loadAd();
                }
            }.start();
        }

        public int getIndex() {

            return index;
        }

        public void hide() {

            if (container != null) {

                if (shown) {
                    shown = false;
                    hideView();
                }
            }
        }

        public void show() {

            if (container != null) {

                if (!shown) {

                    shown = true;
                    showView();
                }             
            }
        }
    }
}
