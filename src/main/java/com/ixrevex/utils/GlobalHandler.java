/*
 * Runs messages on the main thread: the constructor binds the handler to the main looper, and
 * handleMessage passes each message to the listener set through setHandleMsgListener.
 */
package com.ixrevex.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程 Handler：工作线程发来的消息交给注册的 HandleMsgListener 在主线程处理。
 */
public class GlobalHandler extends Handler {

    private HandleMsgListener listener;

    public GlobalHandler() {
        super(Looper.getMainLooper());
    }

    //每个页面各用一个实例（new GlobalHandler().getInstance()），不做静态单例，免得持有已关闭的页面
    public GlobalHandler getInstance() {
        return this;
    }

    public void setHandleMsgListener(HandleMsgListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message that arrives before any listener is set is dropped.
        if (listener != null) {
            listener.handleMsg(msg);
        }
    }

    public interface HandleMsgListener {
        void handleMsg(Message msg);
    }
}
