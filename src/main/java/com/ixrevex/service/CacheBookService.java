/*
 * Each start reads the current user, asks the database for shelf books not yet cached and, when
 * the device is online, hands each book not already in curTasks to a DownloadThread on the
 * executor. A thread fetches the book's catalog if none is stored. It then follows next-chapter
 * ids from the saved chapter, writing each chapter's content to a file and then a row to the
 * database. The walk ends when the chain ends, a paid or login-restricted chapter is hit, a step
 * fails or the service is destroyed. With no user, the service polls again every five seconds
 * through handler message 1.
 */
package com.ixrevex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.AppChapterList;
import com.ixrevex.entities.IChapterEntity;
import com.ixrevex.entities.ShelfEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.CatalogLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.readhelper.DbHelper;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.utils.Tools;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sticky service that caches shelf books chapter by chapter on a pool of six low-priority threads.
 * curTasks holds the book ids being downloaded, so each book has at most one task, and the service
 * stops itself once the set is empty. The set is only touched on the main thread: a finished task
 * posts its removal to the handler, and the stop names the last start so a newer one is kept.
 */
public class CacheBookService extends Service {
    public static final String ACTION = "com.ixrevex.service.action.CACHEBOOK_SERVICE";
    private Set<Integer> curTasks = new HashSet<>();
    /**
     * Written on the main thread in onDestroy and polled by worker threads between chapters, hence
     * volatile.
     */
    private volatile boolean isDestory = false;
    private DbHelper dbHelper;
    /**
     * Taken from the user in downloadBook and read by worker threads for each chapter request.
     */
    private int uId;
    private FileHelper fileHelper;
    private ExecutorService es;
    /**
     * Keeps the five-second user retry alive; it is set from the start intent or when no user is
     * found, and cleared on destroy.
     */
    private boolean isNotUser;
    private int lastStartId;

    /**
     * Created on the main thread, so both the retry message and the task removals posted by
     * workers run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                if (isNotUser && !isDestory) {
                    downloadBook();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        fileHelper = new FileHelper(getBaseContext());
        MyUtil.log(this.toString() + " onCreate()");
        // Up to six books download at once; minimum priority lets these threads yield to the UI.
        es = Executors.newFixedThreadPool(6, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            }
        });
        dbHelper = DbHelper.Instance(this);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyUtil.log(this.toString() + " onStartCommand() intent:" + (intent == null));

        if (intent != null) {
            // A sticky restart passes a null intent, which keeps the previous flag.
            isNotUser = intent.getBooleanExtra("isNotUser", false);
        }
        lastStartId = startId;

        downloadBook();

        return START_STICKY;
    }

    private void downloadBook() {
        User user = UserLocal.getInstance().getUser();
        // Without a logged-in user nothing is queued and the service stays alive, retrying after
        // 5000 ms instead of stopping.
        if (user == null || user.getId() <= 0) {
            isNotUser = true;
            handler.sendEmptyMessageDelayed(1, 5000);
            MyUtil.log("user不存在");
            return;
        }
        uId = user.getId();
        List<ShelfEntity> shelves = dbHelper.getShelfAndUncache();
        // A null list or no network queues nothing, so the service stops below unless earlier
        // tasks are still running.
        if (shelves != null && Tools.IsConnectNet(this)) {
            for (ShelfEntity shelf : shelves) {
                if (curTasks.contains(shelf.getBookid())) {
                    MyUtil.log("书："+shelf.getBookid()+"任务已存在");
                    continue;
                }
                curTasks.add(shelf.getBookid());
                es.execute(new DownloadThread(shelf.getBookid(), shelf.getChapterid()));
            }
        }
        // Running tasks keep the set non-empty, so the stop here happens only when nothing is
        // queued or in progress.
        if (curTasks.isEmpty()) {
            MyUtil.log("当前任务为空，结束服务");
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isNotUser = false;
        // Drops any pending retry so downloadBook is not called on a destroyed service.
        handler.removeCallbacksAndMessages(null);
        this.isDestory = true;
        // shutdownNow interrupts running downloads; workers also stop at their next isDestory
        // check.
        if (!es.isShutdown()) {
            es.shutdown();
            es.shutdownNow();
        }
        MyUtil.log(this.toString() + " onDestroy()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class DownloadThread implements Runnable {
        private int bookId;
        private int chapterId;

        public DownloadThread(int bookId, int chapterId) {
            this.bookId = bookId;
            this.chapterId = chapterId;
        }

        @Override
        public void run() {
            MyUtil.log("书：" + bookId + " 开始下载");
            try {
                // The catalog is fetched only when none is stored locally; on success chapterId is
                // reset to the catalog's first chapter, so caching starts from the beginning of
                // the book.
                if (!CatalogLocal.getInstance().isExist(bookId)) {
                    // 下载目录
                    MyUtil.log("书：" + bookId + " 下载目录");
                    AppChapterList chapterList = BookDetailUtils.getChapterList(bookId, 1, 10000, 0);
                    if (chapterList != null && !chapterList.ChapterList.isEmpty()) {
                        CatalogLocal.getInstance().setCatalog(bookId, chapterList.ChapterList);
                        chapterId = chapterList.ChapterList.get(0).CId;
                        MyUtil.log("书：" + bookId + " 下载目录已完成");
                    } else {
                        MyUtil.log("书：" + bookId + " 下载目录失败");
                    }
                }
            } catch (Exception e) {
                // A catalog failure is only logged; the chapter walk still runs with whatever
                // chapterId it has.
                e.printStackTrace();
            }

            try {
                // A non-positive starting id skips the walk and leaves the book not marked
                // finished.
                if (chapterId > 0) {
                    while (!isDestory) {
                        // 没有下一章，下载完成
                        if (chapterId <= 0){
                            dbHelper.setDownLoadFinish(bookId, true);
                            break;
                        }
                        IChapterEntity chapter = dbHelper.selectChapter(chapterId);
                        // A chapter with both a database row and a file is skipped without a
                        // request. A NextChapterId that does not parse throws, which ends the walk
                        // through the outer catch.
                        if (chapter != null && fileHelper.isExist(bookId, chapterId)) {
                            chapterId = Integer.parseInt(chapter.NextChapterId);
                            continue;
                        }
                        Object object = BookDetailUtils.GetChapterDetail(bookId, chapterId, uId, 0);
                        // A null response, or a destroy during the request, ends the walk without
                        // marking the book finished.
                        if (object == null || isDestory) {
                            // 请求失败或服务已销毁
                            MyUtil.log("书：" + bookId + " 访问网络失败：" + chapterId + " isDestory：" + isDestory);
                            break;
                        }
                        if (object instanceof AppChapterDetail){
                            AppChapterDetail result = (AppChapterDetail)object;
                            // A chapter with Vip equal to 1 stops caching for this book and marks
                            // it finished.
                            if (result.Vip == 1) {
                                // is vip
                                dbHelper.setDownLoadFinish(bookId, true);
                                MyUtil.log("书(限时免费)：" + bookId + " 已到收费章节：" + chapterId);
                                break;
                            }
                            IChapterEntity entity = new IChapterEntity();
                            entity.ID = result.Id;
                            entity.BookID = result.BId;
                            entity.NextChapterId = String.valueOf(result.NextChapterId);
                            entity.PreviousChapterId = String.valueOf(result.PreChapterId);
                            entity.ChapterName = result.Title;
                            entity.IsVipChapter = result.Vip;
                            entity.noBooking=result.NoBooking;
                            // 写入文件后记入数据库
                            if (TextUtils.isEmpty(fileHelper.createLocalChapter(bookId, result.Id, result.Content))) {
                                dbHelper.insertChapter(entity);
                                chapterId = result.NextChapterId;
                                continue;
                            }
                            MyUtil.log("书：" + bookId + " 创建文件失败："+chapterId);
                            break;
                        }
                        if (object instanceof ZheStatus) {
                            ZheStatus zheStatus = (ZheStatus)object;
                            MyUtil.log("书："+bookId+" ZheStatus："+zheStatus.getErrStatus());
                            // Status 2 ends the walk without marking the book finished.
                            if (zheStatus.getErrStatus() == 2) {
                                // 2需登录
                                MyUtil.log("书：" + bookId + " 需登录："+chapterId);
                                break;
                            }
                        }
                        // Any other response, including other ZheStatus values, is treated as the
                        // end of free content and marks the book finished.
                        MyUtil.log("书：" + bookId + " 已到收费章节："+chapterId);
                        dbHelper.setDownLoadFinish(bookId, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Nothing is posted after destroy, when the handler's callbacks have been cleared and
            // the service is already stopping.
            if (!isDestory) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        curTasks.remove(bookId);
                        MyUtil.log("删除当前任务："+bookId+" 剩余任务量："+curTasks.size());
                        // The last task to finish stops the service.
                        if (curTasks.isEmpty()) {
                            MyUtil.log(CacheBookService.this.toString()+" curTasks.isEmpty() 关闭服务");
                            stopSelf(lastStartId);
                        }
                    }
                });
            }
        }
    }

}
