package com.mirevio.pad.download;

//下载观察者接口，负责监听下载器的变化
public interface DownloadObserver {

    //监听下载列表的变化
    void onListChanged();
    
    //监听下载情况的变化
    void onTaskUpdated(DownloadTask task);
}
