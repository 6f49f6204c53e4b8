/*
 * Runs file downloads as a bound service. startDown shows a foreground notification and starts the
 * DownLoadTask stored under the file name in Common.downLoadTaskMap, or replaces it with a new one
 * first. When a task reports back, onDownloadFileCompleted updates or deletes database rows,
 * reloads Common.downitemList and passes the next item to start (or null) to the list-change
 * listener. NetworkStateChanged events from EventBus cancel tasks on disconnect and, on reconnect,
 * resume the item given to setDownItem. setOnListChangeListener and setStartDownListener must be
 * called before those callbacks fire, as both listeners are called without a check.
 */
package com.selnenix.android.todisk.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mobeta.android.dslv.DragSortListView;
import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.adapter.DownloadAdapter;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.db.DbControl;
import com.selnenix.android.todisk.listener.Downloader;
import com.selnenix.android.todisk.listener.NetworkErrorListener;
import com.selnenix.android.todisk.listener.NetworkStateChanged;
import com.selnenix.android.todisk.listener.onListChangeListener;
import com.selnenix.android.todisk.listener.onStartDownListener;
import android.os.AsyncTask;
import com.selnenix.android.todisk.todisk.DownLoadTask;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DownLoadService extends Service implements Downloader.OnDownloadFileCompletedListener {
    /**
     * The binder hands back this same instance, so in-process clients call the service's methods
     * directly.
     */
    private final IBinder mBinder = new DownLoadBinder();
    /**
     * Item to resume when the network comes back; set through setDownItem.
     */
    public DownItem item;
    public onListChangeListener mOnListChangeListener;
    public onStartDownListener onstartDownListener;
    private DbControl mDbControl;
    /**
     * Attached only to tasks built after it is set; tasks already in the map keep whatever they
     * had.
     */
    private NetworkErrorListener networkerrorListener;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.vv("dw_debug", "[DownLoadService] - onCreate");

        mDbControl = new DbControl(getApplicationContext());
        // Registration lets onEventMainThread receive NetworkStateChanged events; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * 파일 다운로드를 시작한다.
     *
     * @param fileName 다운로드할 파일 이름
     */
    public void startDown(String fileName, DragSortListView listview) {
        LogUtils.vv("DEBUG22", "DownLoadService startDown fileName : " + fileName);
        Intent notificationIntent = new Intent(this, MainTabActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("DownLoadService", true);
        // With request code 0 and FLAG_UPDATE_CURRENT, each call reuses one PendingIntent and only
        // refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("다운로드중")
                        .setContentText(fileName)
                        .setContentIntent(pendingIntent);
        // Notification id 1 is reused on every call, so only the latest file name is shown;
        // completion, cancel and destroy remove it.
        startForeground(1, mBuilder.build());

        try {
            // If no task is mapped under fileName, nothing starts, but the foreground notification
            // stays up.
            if (Common.downLoadTaskMap.get(fileName) != null) {
                // An AsyncTask can execute only once, so only a fresh PENDING task is started;
                // THREAD_POOL_EXECUTOR lets several tasks run in parallel rather than one at a
                // time.
                if (Common.downLoadTaskMap.get(fileName).getState() == 0 && Common.downLoadTaskMap.get(fileName).getStatus() == AsyncTask.Status.PENDING) {
                    Common.downLoadTaskMap.get(fileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // 이미 실행된 작업은 다시 실행할 수 없으므로 새 작업으로 교체한다.
                    DownLoadTask rootdown = Common.downLoadTaskMap.get(fileName);
                    // The old task's view holder and item are kept before it is removed, so the
                    // replacement updates the same list row.
                    DownloadAdapter.ViewHolder viewHolder = rootdown.viewHolder;
                    Common.downLoadTaskMap.get(fileName).cancel(true);
                    Common.downLoadTaskMap.remove(fileName);
                    // The new task is stored under item.realname but read back by fileName, so the
                    // two must match.
                    makeDownLoadTask(rootdown.item, viewHolder, listview);

                    if (Common.downLoadTaskMap.get(fileName).getState() == 0 && Common.downLoadTaskMap.get(fileName).getStatus() == AsyncTask.Status.PENDING) {
                        Common.downLoadTaskMap.get(fileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

                listview.invalidateViews();
            }

        } catch (Exception e) {
            // On any exception the notification is removed and the same replace-and-restart is
            // tried once more; an exception raised here leaves the method.
            stopForeground(true);

            LogUtils.vv("DEBUG22", "에러 :" + e.getMessage());
            DownLoadTask rootdown = Common.downLoadTaskMap.get(fileName);
            DownloadAdapter.ViewHolder viewHolder = rootdown.viewHolder;
            Common.downLoadTaskMap.get(fileName).cancel(true);
            Common.downLoadTaskMap.remove(fileName);
            makeDownLoadTask(rootdown.item, viewHolder, listview);

            if (Common.downLoadTaskMap.get(fileName).getState() == 0 && Common.downLoadTaskMap.get(fileName).getStatus() == AsyncTask.Status.PENDING) {
                Common.downLoadTaskMap.get(fileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                listview.invalidateViews();
            }
        }
    }

    /**
     * Builds a task bound to the given row holder and stores it under item.realname, overwriting
     * any entry with that key without cancelling it.
     */
    public void makeDownLoadTask(DownItem item, DownloadAdapter.ViewHolder holder, DragSortListView listview) {

        DownLoadTask down = new DownLoadTask(getApplicationContext(), holder, this, listview, item);

        if (networkerrorListener != null) {
            down.setNetworkErrorListner(networkerrorListener);
        }

        Common.downLoadTaskMap.put(item.realname, down);
    }

    /**
     * Same as the overload above, but the task gets a null view holder.
     */
    public void makeDownLoadTask(DownItem item, int position, DragSortListView listview) {

        DownLoadTask down = new DownLoadTask(getApplicationContext(), null, this, listview, item);

        if (networkerrorListener != null) {
            down.setNetworkErrorListner(networkerrorListener);
        }

        Common.downLoadTaskMap.put(item.realname, down);
    }


    @Override
    public void onDownloadCancel() {
        // A cancel only drops foreground state; map and database cleanup happen in
        // onDownloadFileCompleted.
        stopForeground(true);
    }

    @Override
    public void onDownloadFileCompleted(Object object, int downSuccess) {
        stopForeground(true);
        LogUtils.vv("DEBUG32", "파일완료");
        DownItem start_item = null; //다음에 시작할 다운로드 파일 item

        if (Common.downLoadTaskMap.get(((DownItem) object).realname) != null)
        { //null체크는 다운로드 파일을 취소하고도 날라오는 onDownloadFileCompleted를 방지하기 위해서 .
            LogUtils.vv("DEBUG22", "onDownloadFileCompleted 완료 파일  : " + ((DownItem) object).realname + ",downSuccess : " + downSuccess);
            int position = 0;
            DownItem nowItem = (DownItem) object;
            // Expected location of the finished file, used only for its length check.
            File downFile = new File(Common.TODISK_FOLDER_PATH + "/" + nowItem.realname);

            //downSuccess : 0이면 성공, 1이면 불량, 2 취소,
            if (downSuccess == 0) { // 다운로드 성공

                // The row is marked with state 2 only when the file on disk is at least the
                // expected size; a shorter file keeps its old state, but the next download still
                // goes ahead.
                if (downFile.length() >= nowItem.fileSize)
                {
                    if (mDbControl != null)
                    {
                        mDbControl.open();
                        Log.e("dw_debug", "다운로드 완료 디비 업데이트 file idx  = " +  nowItem.file_idx);
                        mDbControl.updateDownLoadState(nowItem.file_idx, 2);
                        mDbControl.close();
                    }
                }

                // The next position is worked out from file_idx before this task is removed and
                // the list reloaded; a -1 result is retried once with the same call.
                if (Common.downitemList.size() > 1) {
                    position = Common.getNextPosition(nowItem.file_idx);
                    if (position == -1) {
                        position = Common.getNextPosition(nowItem.file_idx);
                    }
                }

                // Removing the finished task before the reload stops later lookups from finding
                // it.
                Common.downLoadTaskMap.remove(nowItem.realname);

                //다운로드 목록을 다시 읽어온다.
                getDonwContentList();

                if (Common.downitemList.size() == 0) { //다운받을 파일이 끝났음 .
                    Common.isFirstLoading = false;
                    mOnListChangeListener.onListChanged(nowItem, downSuccess);
                } else {
                    if (Common.downitemList.size() == 1) { //다운받을 파일이 한개 있음
                        start_item = Common.downitemList.get(0);
                    } else if (Common.downitemList.size() > 1) {

                        // The list shrank on reload, so an index at its end is pulled back; e.g.
                        // size 3 and position 3 gives position 2.
                        if (position == Common.downitemList.size()) {
                            LogUtils.vv("DEBUG19", "position44444 == Common.downitemList.size() 같다면");
                            position = position - 1;
                        }
                        LogUtils.vv("DEBUG23", "Common.downitemList size :" + Common.downitemList.size() + " , position :" + position);

                        // If the index is still past the end, a fresh lookup from file_idx on the
                        // reloaded list is used instead.
                        if (Common.downitemList.size() == position || Common.downitemList.size() < position) {
                            position = Common.getNextPosition(nowItem.file_idx);
                        }

                        try {
                            start_item = Common.downitemList.get(position);
                        } catch (ArrayIndexOutOfBoundsException e) { //index안맞는 에러처리
                            // Falls back to the entry before the computed index.
                            start_item = Common.downitemList.get(position - 1);
                        }
                    }
                    mOnListChangeListener.onListChanged(start_item, downSuccess);
                }
            } else { // 다운로드 실패 or 취소
                // A failure (1) deletes by board_idx and a cancel (2) deletes by file_idx; any
                // other code only reloads the list.
                if (mDbControl != null) {
                    mDbControl.open();

                    if (downSuccess == 1) { //실패면 다운 fetch 데이터 삭제
                        mDbControl.deleteContent(nowItem.board_idx);

                    } else if (downSuccess == 2) { //취소는 다운 테이블과 컨텐츠 테이블에서 데이터 삭제
                        mDbControl.deleteStorageContent(nowItem.file_idx);
                    }
                    mDbControl.close();
                }
                getDonwContentList();
                // A null item tells the listener there is nothing to start next.
                mOnListChangeListener.onListChanged(null, downSuccess);
            }
        }
    }

    /**
     * Rebuilds the shared queue from the database with the first argument 1 and the "id" value
     * from Prefs; without mDbControl the list is left empty.
     */
    public void getDonwContentList() {
        Common.downitemList.clear();

        if (mDbControl != null) {
            mDbControl.open();
            Common.downitemList.addAll(mDbControl.fetchAllContent(1, Prefs.getString("id")));
            mDbControl.close();
        }
    }

    public void setOnListChangeListener(onListChangeListener listchangelistener) {
        mOnListChangeListener = listchangelistener;
    }

    public void setStartDownListener(onStartDownListener startDownListener) {
        onstartDownListener = startDownListener;
    }

    public void setNetworkErrorListner(NetworkErrorListener networkerrorlistener) {
        this.networkerrorListener = networkerrorlistener;
    }

    @Override
    public void onDestroy() {
        // Drops the notification and stops EventBus delivery before the service goes away.
        stopForeground(true);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 네트워크 연결이 끊겼는지 체크하는 EventBus
     *
     * @param event
     */
    public void onEventMainThread(NetworkStateChanged event) {
        // On disconnect the shared flag is cleared and every running task is cancelled through
        // Common.getDownTaskCancel.
        if (!event.isInternetConnected()) {
            Common.isNetworkConnected = false;
            Common.getDownTaskCancel();
            LogUtils.vv("DEBUG32", "네트워크 연결 해제 ");
        } else {
            Common.isNetworkConnected = true;
            LogUtils.vv("DEBUG32", "네트워크 연결 item : " + item);

            // On reconnect the saved item is handed to the start-down listener only if
            // Common.isDownLoading says it is not already downloading.
            if (item != null) {
                if (!Common.isDownLoading(item)) {
                    onstartDownListener.onStartDown(item);
                }
            }
        }
    }

    public void setDownItem(DownItem item) {
        this.item = item;
    }

    /**
     * Returned from onBind so a bound client can reach this service instance.
     */
    public class DownLoadBinder extends Binder {
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }
}
