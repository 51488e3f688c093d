/*
 * Shows a splash screen and starts the app once the user has accepted the agreement. onCreate
 * decodes the background image and hands off to initAgreement, which either shows the agreement
 * dialog or calls loadNext directly. loadNext sets up the local stores, push registration, the
 * image loader and the Weibo SDK, then warms the image cache. For an empty stored code it fetches
 * hot lists on a worker thread, otherwise it reads covers from the shelf database. A message
 * posted on the shared handler then opens the guide or main screen after two seconds. The handler
 * also receives the worker's results, so clearing it in onDestroy cancels both.
 */
package com.ixrevex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.entities.UserSettingEntity;
import com.ixrevex.local.BookClassLocal;
import com.ixrevex.local.BookStoreLocal;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.FreeBookLocal;
import com.ixrevex.local.MainPreferences;
import com.ixrevex.local.SearchCommendLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.widget.Dialog_Agreement;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MainLoading extends Activity {

    /**
     * Read once for the agreement flag and written when the user accepts, so the dialog is skipped
     * on later launches.
     */
    private UserSettingEntity userSetting;
    /**
     * Kept so onDestroy can recycle the decoded background; it stays null on the pre-API-16 path,
     * which uses a resource background.
     */
    private Bitmap bitmap;
    private Drawable backgroundDrawable;
    Dialog_Agreement dialogBox;

    /**
     * Runs on the main thread and receives the two hot lists that loadData posts as what 1 and 2;
     * both cases do the same thing. Each cover URL is passed to loadImage with a null listener, so
     * the result only fills the image caches. The delayed navigation runnable is also posted here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the splash has finished are dropped.
            if(isFinishing()){
                return;
            }
            switch(msg.what){
                case 1:
                case 2:
                    List<HotImgFav> list = (List<HotImgFav>) msg.obj;
                    // A failed or empty fetch leaves nothing to prefetch, so the message is
                    // ignored.
                    if(list == null || list.isEmpty()){
                        return;
                    }
                    for(HotImgFav entity:list){
                        ImageLoader.getInstance().loadImage(entity.getCover(), null);
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_loading);
        userSetting = new UserSettingEntity(this);
        LinearLayout background = (LinearLayout)findViewById(R.id.backLoading);
        try {
            // View.setBackground exists only from API 16, so older devices take the resource path
            // instead of the manually decoded bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true; // 同时设置才会有效
                options.inInputShareable = true;// 当系统内存不够时候图片自动被回收
                InputStream is = getResources().openRawResource(R.drawable.none);
                bitmap = BitmapFactory.decodeStream(is, null, options);
                // If decoding or closing throws IOException, the catch below falls back to the
                // resource background, so the layout always gets one.
                is.close();
                backgroundDrawable = new BitmapDrawable(getResources(), bitmap);
                background.setBackground(backgroundDrawable);
            }else{
                background.setBackgroundResource(R.drawable.none);
            }

        } catch (IOException e) {
            e.printStackTrace();
            background.setBackgroundResource(R.drawable.none);
        }
        // Nothing else starts until the agreement is settled; loadNext runs either now or from the
        // dialog's OK button.
        initAgreement();
    }

    /**
     * Must run only after the agreement is accepted. initApplication comes first because it
     * initialises MainPreferences and ImageLoader, which the next lines read and use.
     */
    private void loadNext(){
        // On API levels above 28 the shared permission list is emptied.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            MApplication.mPermissionList.clear();
        }
        initApplication();
        // Captured as final so the delayed runnable picks the same branch. An empty code selects
        // the hot-list prefetch and the guide screen; any other value selects the shelf prefetch
        // and the main screen.
        final boolean isEmpty = TextUtils.isEmpty(MainPreferences.getInstance().getMCode());
        if(isEmpty) {
            loadData();
        }else{
            DbHelper helper = DbHelper.Instance(MainLoading.this);
            List<ShelfEntity> list = helper.getShelfListFav();
            // Shelf covers are queued into the image cache before the main screen needs them; an
            // empty shelf list queues nothing.
            for(ShelfEntity book:list){
                ImageLoader.getInstance().loadImage(book.getImageurl(), null);
            }
        }
        // The delay is a fixed 2000 ms and does not wait for the prefetches, which carry on in the
        // background. Posting through the handler lets onDestroy cancel the switch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isEmpty){
                    Intent intent = new Intent(MainLoading.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(MainLoading.this, MainActivity.class);
                    intent.putExtras(new Bundle());
                    startActivity(intent);
                    finish();
                }
            }
        }, 2000);
    }

    /**
     * The two fetches run one after the other on a new thread: type 1, then type 2. Each result is
     * stored in a static field on MApplication before it is posted, so other screens can reuse it
     * even if the splash is gone.
     */
    private void loadData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                MApplication.maleList = BookUtils.getHotImgFav(1);
                handler.sendMessage(handler.obtainMessage(1, MApplication.maleList));
                MApplication.femaleList = BookUtils.getHotImgFav(2);
                handler.sendMessage(handler.obtainMessage(2, MApplication.femaleList));
            }
        }).start();
    }

    /**
     * The dialog is built once and reused. OK saves the flag and continues to loadNext, btnNext
     * closes the splash, and the dialog is dismissed after any click.
     */
    private void initAgreement(){
        if(!userSetting.myAgreement) {
            if(dialogBox == null){
                dialogBox = new Dialog_Agreement(this,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.btnOk:
                                        userSetting.setMyAgreement(true);
                                        loadNext();
                                        break;
                                    case R.id.btnNext:
                                        finish();
                                        break;
                                }
                                dialogBox.dismiss();
                            }
                        });
            }
            dialogBox.show();
        }else{
            loadNext();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears pending hot-list messages and the delayed start of the next screen, so none reach
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
        if(backgroundDrawable != null){
            backgroundDrawable.setCallback(null);
        }
        super.onDestroy();
    }

    /**
     * The local stores are initialised before anything reads them, and ImageLoader is set up here,
     * before loadNext queues any loadImage calls.
     */
    private void initApplication(){
        //本地资料初始化
        UserLocal.getInstance().init(this);
        CommonLocal.getInstance().init(this);
        BookStoreLocal.getInstance().init(this);
        BookClassLocal.getInstance().init(this);
        SearchCommendLocal.getInstance().init(this);
        FreeBookLocal.getInstance().init(this); //免费专区
        CatalogLocal.getInstance().init(this);
        MainPreferences.getInstance().init(this);
        //小米推送
        UserSettingEntity setting = new UserSettingEntity(getApplicationContext());
        // Push registration needs two things: the user has not turned it off, and this is the main
        // process.
        if(!setting.getMiPushDisable()) {
            if (shouldInit()) {
                MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }
        }
        //资料加载初始化
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.book_default_bg)
                        .showImageForEmptyUri(R.drawable.book_default_bg)
                        .showImageOnFail(R.drawable.book_default_bg)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build())
                .memoryCacheExtraOptions(480, 800) // 即保存的每个缓存文件的最大长宽
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheSize(100 * 1024 * 1024)
                .threadPriority(Thread.NORM_PRIORITY - 2)//设置当前线程的优先级
                .threadPoolSize(3)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Placeholders cover loading, empty and failed URLs. RGB_565 uses 2 bytes per pixel where
        // ARGB_8888 uses 4. The memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes, and the disc
        // cache 100 * 1024 * 1024 = 104,857,600 bytes. LIFO makes the most recently queued request
        // load first, and three threads run below normal priority.
        ImageLoader.getInstance().init(config);
        //微博
        WbSdk.install(
                this ,
                new AuthInfo(
                        this ,
                        "YOUR_WEIBO_APP_KEY" ,
                        "https://api.weibo.com/oauth2/default.html" ,
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"
                )
        );

        // Sets the process-wide StrictMode VM policy to the one this builder produces.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Scans the running processes for an entry whose pid matches this process and whose name
     * equals the package name. Only the main process has that name, so secondary processes get
     * false. If no entry matches, the result is also false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
