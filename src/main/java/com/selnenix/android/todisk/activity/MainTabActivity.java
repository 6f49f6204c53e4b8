/*
 * Main tabbed screen that picks which tab fragment to show and keeps the local download database
 * in step with the files in the download folder. Each resume checks the launching intent: a
 * download-service launch only makes sure some tab is showing. Other resumes reconcile the
 * database with the folder, refresh the event badge, show any push message, and then either fetch
 * a board's download list or pick a tab from saved preferences and network state. Tab changes from
 * the tab bar arrive in onTabChage, which swaps in a new fragment. onNewIntent stores fresh extras
 * that the following onResume acts on.
 */
package com.selnenix.android.todisk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.adapter.DownloadAdapter;
import com.selnenix.android.todisk.base.BaseActivity;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.Constants;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.db.DbControl;
import com.selnenix.android.todisk.fragment.BuyDataTabFragment;
import com.selnenix.android.todisk.fragment.DisOnSomethingTab;
import com.selnenix.android.todisk.fragment.DonwListFragement;
import com.selnenix.android.todisk.fragment.MainTabFragment.TabItem;
import com.selnenix.android.todisk.fragment.MainTabFragment.onTabChangeListener;
import com.selnenix.android.todisk.fragment.MobileFragment;
import com.selnenix.android.todisk.fragment.StorageTabFragment;
import com.selnenix.android.todisk.gcm.GCMCheckModule;
import com.selnenix.android.todisk.network.AbstractRequest;
import com.selnenix.android.todisk.network.IResource;
import com.selnenix.android.todisk.request.DownLoadListRequest;
import com.selnenix.android.todisk.request.EventNewCountRequest;
import com.selnenix.android.todisk.todisk.DownLoadTask;
import com.selnenix.android.todisk.update.UpdateApk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the tab bar's change listener in onCreate, so each tab selection arrives in
 * onTabChage.
 */
public class MainTabActivity extends BaseActivity implements onTabChangeListener {

    /**
     * Link passed with a push message; onResume hands it to the alert dialog along with the
     * message text.
     */
    private String link_url;
    /**
     * Board whose download list should be fetched; -1 means none, and onResume resets it to -1
     * after one fetch so later resumes don't request it again.
     */
    private int board_idx;

    /**
     * Read from the intent on every resume and new intent; when true, onResume skips the database
     * check, badge refresh and tab selection rules.
     */
    private boolean isDownLoadService;
    /**
     * Cleared to null after it is shown once, so returning to the screen doesn't show the same
     * dialog again.
     */
    private String push_msg;

    /**
     * GCM 고유번호 확인 부분
     */
    protected GCMCheckModule mGCMmodule;
    /**
     * Opened and closed around each batch of work in dataCheck and requestData, not held open
     * between them.
     */
    public DbControl mDbControl;

    private UpdateApk mUpdate;

    private ProgressBar maintap_progress_center;

    // 모바일 프레그먼트
    private MobileFragment mobile = null;

    /**
     * 뒤로가기 모션 관련
     */
    private long backKeyPressedTime = 0;

    // 이벤트 신규 표시 갱신 (0: 표시, 그 외: 숨김)
    public Handler uiHan = new Handler() {
        // Created in a field initializer while the activity is constructed on the main thread, so
        // it runs on the main looper and network callbacks can post badge changes to it.
        @Override
        public void handleMessage(Message msg) {
            int message = msg.what;
            if (message == 0) {
                titlebar.setNew_top_mark(View.VISIBLE);
            } else {
                titlebar.setNew_top_mark(View.GONE);
            }
        }
    };

    /**
     * Checks Wi-Fi first and only falls back to mobile data when Wi-Fi is neither connected nor
     * connecting; connecting counts as online.
     */
    private boolean isOnline() {
        boolean result = false;

        try {

            ConnectivityManager conMan =
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            // wifi
            NetworkInfo.State state = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                result = true;
            } else {
                // mobile
                state = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    result = true;
                }

            }

        } catch (NullPointerException e) {

        }

        return result;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backKeyPressedTime = System.currentTimeMillis();

        LogUtils.vv("dw_debug", "[MainTabActivity] - onCreate ");
        setContentView(R.layout.acitivity_maintab);
        bindTitleBar(R.id.titlebar);
        bindTab(R.id.main_tab_fragment);
        maintap_progress_center = (ProgressBar) findViewById(R.id.maintap_progress_center);
        LogUtils.vv("dw_debug", "db 생성");
        mDbControl = new DbControl(this);

        LogUtils.vv("dw_debug", "Update 시작");

        /***********************************************************
         * 탭 클릭시 호출.
         ***********************************************************/
        mainTab.SetOnTabChangeListener(this);
        board_idx = getIntent().getIntExtra("board_idx", -1);
        push_msg = getIntent().getStringExtra("push_msg");
        link_url = getIntent().getStringExtra("link_url");
        /***********************************************************
         * GCM 고유번호 확인 부분
         **********************************************************/
        mGCMmodule = new GCMCheckModule(this);
        // Runs the registration check on every creation; only the call itself is visible here.
        mGCMmodule.GCMCheck();

        // Defaults to true when the preference has never been stored.
        Common.telecomDownClick = Prefs.getBoolean("telecom_check", true);

        /**
         * 바로가기를 처리한다.
         */

        if( hasShortcut()){

        } else {
            if(!Prefs.getBoolean(Constants.KEY_SHORTCUT_INSTALL)){ //최초 1회만 실행함.
                addShortcut();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again here because onNewIntent replaces the intent, so this reflects the most
        // recent launch and not only the first one.
        isDownLoadService = getIntent().getBooleanExtra("DownLoadService", false);
        LogUtils.vv("DEBUG32","onresume :" + isDownLoadService + ", id : " + Prefs.getString("id"));
        if (!isDownLoadService) {

            dataCheck();
            // EVENT New Count
            getNewCount();


            // Shows the badge state saved by the previous count request at once; getNewCount
            // updates it later through uiHan when its response arrives.
            boolean isNewMark = Prefs.getBoolean("event_new_mark");

            titlebar.setNew_top_mark(isNewMark ? View.VISIBLE : View.INVISIBLE);

            if (!TextUtils.isEmpty(push_msg)){
                getAlertDialog(push_msg, getResources().getString(R.string.app_name), link_url,
                        false, null).show();
                push_msg = null;
            }
            // A pushed board index wins over the saved tab: its list is fetched and the download
            // tab is forced.
            if(board_idx != -1) {
                requestData(this.board_idx);
                Common.isFirstLoading = false;

                mainTab.setCurrentTab(TabItem.DOWNLOAD);
                board_idx = -1;

            } else {
                // The resume prompt is only considered when no download task is running.
                DownLoadTask task = Common.getDownLodingTask();
                if(task == null) {
                    DownloadAdapter adapter = new DownloadAdapter(this,
                            R.layout.fragment_download_item);
                    // Refreshes the download content list; the check below reads
                    // Common.downitemList, and the prompt also needs the shared alert flag, which
                    // answering no clears.
                    adapter.getDonwContentList();
                    if (Common.downitemList.size() > 0 && Common.bDownLoadAlert) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("알림");
                        builder.setMessage("다운로드 가능한 컨텐츠가 있습니다.\n이어 받으시겠습니까?");
                        builder
                                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Common.isFirstLoading = false;
                                        mainTab.setCurrentTab(TabItem.DOWNLOAD);
                                    }
                                }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Common.bDownLoadAlert = false;
                            }
                        }
                        );

                        builder.show();

                    }
                }
                Log.e("dw_debug", "currentTab  =" + mainTab.getCurrentTab());
                // A tab already chosen is kept, except that without stored login credentials any
                // tab other than mobile falls back to storage.
                if(mainTab.getCurrentTab() != null) {
                    if (mainTab.getCurrentTab().equals(TabItem.MOBILE)) {
                        Log.e("dw_debug", "TabItem.Mobile");
                        mainTab.setCurrentTab(TabItem.MOBILE);
                    } else {
                        Log.e("dw_debug", "TabItem.Mobile is not");
                        if(!TextUtils.isEmpty(Prefs.getString("id"))  && !TextUtils.isEmpty(Prefs.getString("pw"))) {
                            LogUtils.vv("DEBUG19","mainTab.getCurrentTab() :" + mainTab.getCurrentTab());
                            mainTab.setCurrentTab(mainTab.getCurrentTab());
                        } else {
                            mainTab.setCurrentTab(TabItem.STORAGE);
                        }                      // 최초 동작.
                    }
                } else {
                    // 모바일 메인 페이지 체크.
                    if(Prefs.getBoolean("mainpage_check") && true == isOnline()) {
                        mainTab.setCurrentTab(TabItem.MOBILE);
                    } else {
                        mainTab.setCurrentTab(TabItem.STORAGE);
                    }
                }
            }


        } else {
            Log.d("dw_debug", "currentTAB id  = " + mainTab.getCurrentTab());
            // For a download-service launch, the download tab is only forced when no tab is chosen
            // yet; an existing tab is left as it is.
            if (mainTab.getCurrentTab() == null) {
                Log.e("aaaa", "mainTab.getCurrentTab is null");
                mainTab.setCurrentTab(TabItem.DOWNLOAD);
            } else {
                Log.e("aaaa", "mainCurrentTab = " + mainTab.getCurrentTab());
            }


        }


    }


    @Override
    public void onTabChage(TabItem tabItem) {
        // 탭 클릭시 호출되는 부분

        if (!isFinishing()) {

            switch (tabItem) {
                case STORAGE:
                    replace(new StorageTabFragment(), "storage", false);
                    break;
                case DOWNLOAD:
                    replace(new DonwListFragement(), "download", false);
                    break;
                case BUY_ITEM:
                    replace(new BuyDataTabFragment(), "buy", false);
                    break;
                case DIS_ON_SOMETHING:
                    replace(new DisOnSomethingTab(), "dis_on_something", false);
                    break;
                case MOBILE:
                    mobile = new MobileFragment();
                    replace(mobile, "mobile", false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 백키 이벤트.
     */
    @Override
    public void onBackPressed() {

        // Outside the mobile tab one press closes the app. On the mobile tab the WebView steps
        // back if it can, and the same press also runs the two-second timer. For example, with the
        // last press at 7000 ms, a press at 10000 is later than 9000, so it only records 10000; a
        // press at 11500 is within 12000 and closes the app.
        if(mainTab.getCurrentTab() == TabItem.MOBILE) {
            if(mobile.getWebView().canGoBack()) {
                mobile.getWebView().goBack();
            }

            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                backKeyPressedTime = System.currentTimeMillis();

            } else if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                closeApplication(this);
            }
        } else {
            closeApplication(this);
        }

    }

    /**
     * 데이터 체크.
     */
    public void dataCheck(){
        Log.d("dw_debug", "dataCheck !!");
        if(mDbControl != null) {
            Log.d("dw_debug", "mDbControl not null");
            mDbControl.open();
            ArrayList<DownItem> checklist = mDbControl.fetchCategoryContent();
            File fileRoot = new File(Common.TODISK_FOLDER_PATH);
            String []fileList = fileRoot.list();
            // 폴더를 읽을 수 없으면(없거나 저장소가 빠짐) 비교하지 않는다. 그대로 두면 DB 의 행이 모두 지워진다.
            if (fileList == null) {
                mDbControl.close();
                return;
            }
            List<String> list = new ArrayList<String>();

            int i, cnt;

            Log.d("dw_debug", "SETP 1 ( " + Common.downitemList.size() + " )");

            // 폴더 안의 파일 목록을 얻는다.
            for( i = 0; i < fileList.length; i++ ){

                Log.d("dw_debug", "Get" + fileList[i]);
                File buf = new File(Common.TODISK_FOLDER_PATH + "/" + fileList[i]);

                if(!buf.isDirectory()) {
                    Log.d("dw_debug", "Directory is Not " + fileList[i]);
                    list.add(fileList[i]);
                }

            }

            Log.d("dw_debug", "SETP 2 ( " + Common.downitemList.size() + " )");

            /**
             * DB에 있는 파일은 목록에서 빼고, 파일이 없는 항목은 DB에서 삭제한다.
             */
             cnt = checklist.size();
            // For each database row, every folder name equal to its real name is removed from the
            // list. What remains afterwards are files that no row's real name matches.
            for(i  = 0 ; i < cnt ; i ++){
                DownItem item = checklist.get(i);
                File file = new File(Common.TODISK_FOLDER_PATH + "/" + item.realname);

                Iterator<String> it = list.iterator();

                while(it.hasNext()){
                    String value = it.next();
                    Log.e("dw_debug", "다운로드 중 목록 비교" + item.realname + " // " + value);
                    if(item.realname.equals(value)){
                        Log.e("dw_debug", "다운로드 중 목록 삭제" + item.realname + " // " + value);
                        it.remove();
                    } else {
                        Log.e("dw_debug", "다운로드 중 목록이 일치하지 않음(" + item.realname + ")(" + value+")");
                    }

                }

                LogUtils.vv("DEBUG17","MainTabActivity 데타 체크 : " + file.toString());
                if(!file.exists()) {
                    LogUtils.vv("DEBUG17", "MainTabActivity 데타 삭제 : " + file.toString());
                    mDbControl.deleteStorageContent(item.file_idx);
                    // The per-file preference is keyed by the file index as text, so it must be
                    // removed together with the row to avoid a stale value if that index is used
                    // again.
                    if(Prefs.getInt(String.valueOf(item.file_idx)) != -1) {
                        Prefs.remove(String.valueOf(item.file_idx));
                    }
                }
            }

            // 폴더에는 있지만 DB에 없는 파일들을 DB에 등록한다.
            DownItem.Builder builder ;
            DownItem item ;
            // 서버의 file_idx 는 양수이므로 모르는 파일에는 DB 에서 아직 쓰지 않은 음수를 준다.
            // -1 은 재생 표시(Prefs)의 '없음' 값이라 -2 부터 쓴다.
            int idx = -1;
            Iterator<String> it = list.iterator();
            while(it.hasNext()) {
                String value = it.next();


                // A second lookup by name, through the database itself, guards against adding a
                // file that is already recorded under a name the loop above didn't match.
                if(!mDbControl.isDownload(value)){
                    // Walks down from the last index given until it finds a free one. For example,
                    // if -2 and -3 are already stored, the first unknown file gets -4, and the
                    // next one starts its search at -5.
                    do { idx--; } while (mDbControl.isExist(idx));
                    builder = new DownItem.Builder();
                    // Unknown files get placeholder metadata and the fixed category 4, and the
                    // next line stores download state 2 for them.
                    item = builder.setFile_idx(idx).setRealname(value).setFileSize(idx)
                            .setFileSize2("알수없음").setCategory(4).setTitle_img("")
                            .setPlay_time("알수없음").setEncode_hash("알수없음")
                            .setRequestFileName("알수없음").setTotalCnt(1).setUser_id("null").build();
                    Log.d("dw_debug", "mDbControl.insertContent");
                    mDbControl.insertContent(item);
                    mDbControl.updateDownLoadState(idx, 2);
                }
                Log.e("dw_debug", "디비에 없는 파일들 = " + value);
            }

            mDbControl.close();
        }
    }

    /**
     * 이벤트 신규 카운트 가져오는 부분
     */
    public void getNewCount(){
        if(!TextUtils.isEmpty(Prefs.getString("id")) && !TextUtils.isEmpty(Prefs.getString("pw"))) {
            EventNewCountRequest request = new EventNewCountRequest(Prefs.getString("id"));
            request.request(new AbstractRequest.Callback() {

                @Override
                public int onResult(IResource data) {
                    if (data.isSuccessed()) {
                        EventNewCountRequest request = (EventNewCountRequest) data;
                        // Only result code "0000" updates the flag and badge; any other code or a
                        // failed request leaves both unchanged.
                        if (request.result_code.equals("0000")) {
                            LogUtils.vv("DEBUG12", "request.event_count :" + request.event_count);
                            if (request.event_count > 0) {
                                Prefs.put("event_new_mark", true);

                                uiHan.sendEmptyMessage(0);

                            } else {
                                Prefs.put("event_new_mark", false);
                                uiHan.sendEmptyMessage(1);
                            }
                        }
                    }
                    return 0;
                }
            });
        } else {
            Prefs.put("event_new_mark", false);
        }
    }

    /**
     * Looks up launcher favorites whose title equals the app name, using the provider authority
     * that matches the platform version. A null cursor, meaning no such provider or a refused
     * query, counts as no shortcut.
     */
    public boolean hasShortcut(){
        boolean result = false;

        String uriStr;
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
            uriStr = "content://com.android.launcher.settings/favorites?notify=true";
        }else {
            uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
        }

        Uri CONTENT_URI = Uri.parse(uriStr);
        Cursor c = getContentResolver().query(CONTENT_URI, null, "title=?",
                new String[] { getString(R.string.app_name)}, null);
        if(c != null && c.getCount() > 0){
            result = true;
        }
        if (c != null) c.close();

        LogUtils.vv("DEBUG15","바탕화면에 런처 있는가? " + result);

        return result;
    }

    public void delShortcut(){
        // Removes a shortcut by sending the same launch intent and name that addShortcut installs,
        // which the launcher needs in order to find it.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

        Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

        sendBroadcast(shortcut);

    }

    public void addShortcut(){

        LogUtils.vv("DEBUG15", "addShortcut");
        Prefs.put(Constants.KEY_SHORTCUT_INSTALL, true);
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                R.drawable.app_icon);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // Asks the launcher not to add a second icon when one with the same name already exists.
        shortcut.putExtra("duplicate", false);

        sendBroadcast(shortcut);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the getIntent calls here and in the following onResume
        // read the new extras; onResume runs after this and acts on board_idx and push_msg.
        setIntent(intent);

        board_idx = getIntent().getIntExtra("board_idx", -1);
        push_msg = getIntent().getStringExtra("push_msg");
        link_url = getIntent().getStringExtra("link_url");
        isDownLoadService = getIntent().getBooleanExtra("DownLoadService", false);
        LogUtils.vv("DEBUG32","onNewIntent :" + isDownLoadService);
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. Adding a trailing
     * separator stops a sibling with a longer name from matching: "/x/todisk2/a" does not start
     * with "/x/todisk/". Any IOException returns false.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator)
                    ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shows the spinner until the response arrives, then hides it whether or not the request
     * succeeded.
     */
    public void requestData(int boardIdx){
        LogUtils.vv("dw_debug", " ==  requestData");
        maintap_progress_center.setVisibility(View.VISIBLE);
        DownLoadListRequest request = new DownLoadListRequest(boardIdx);
        request.request(new AbstractRequest.Callback() {

            @Override
            public int onResult(IResource data) {

                maintap_progress_center.setVisibility(View.GONE);
                if (data.isSuccessed()) {

                    DownLoadListRequest result = (DownLoadListRequest) data;
                    LogUtils.vv("dw_debug","DownLoadListRequest 1");
                    if (result.result_code.equals("0000")) {
                        LogUtils.vv("dw_debug","DownLoadListRequest 2");
                        int cnt = data.getList().size();

                        /**
                         * INSERT 다운로드 파일 정보
                         */
                        LogUtils.vv("dw_debug", "DownLoadListRequest 3");
                        if(mDbControl != null) {
                            LogUtils.vv("dw_debug","DownLoadListRequest 4");
                            mDbControl.open();
                            for (int i = 0; i < cnt; i++) {
                                LogUtils.vv("dw_debug","DownLoadListRequest 5");
                                DownItem item = (DownItem) data.getList().get(i);
                                // Only entries with an encode hash longer than ten characters and
                                // a positive size are stored; others are passed over silently.
                                if (item.getEncode_hash().length() > 10 && item.getFileSize() > 0) {
                                    LogUtils.vv("dw_debug","DownLoadListRequest 6");
                                    // A new index deletes any leftover file with the same real
                                    // name, and only inside the download folder, so the file is
                                    // downloaded again from the start. A known index only moves
                                    // the row to the logged-in user when the stored id differs,
                                    // ignoring case.
                                    if (!mDbControl.isExist(item.file_idx)) {
                                        // 파일이 존재하면
                                        File file = new File(Common.TODISK_FOLDER_PATH + "/" + item.realname);
                                        if (file.exists()
                                                && isInsideFolder(new File(Common.TODISK_FOLDER_PATH), file)) {
                                            file.delete();
                                        }
                                        LogUtils.vv("DEBUG15","insert : " + item.getRealname());
                                        mDbControl.insertContent(item);
                                    } else {
                                        String user_id = mDbControl.getUserId(item.file_idx);
                                        if(!user_id.equalsIgnoreCase(Prefs.getString("id"))){
                                            mDbControl.updateUserId(item.file_idx, Prefs.getString("id"));
                                        }
                                    }
                                }
                            }
                            mDbControl.close();
                            // The tab switch only happens when the database helper exists and the
                            // request returned "0000"; otherwise the screen stays as it was apart
                            // from the hidden spinner.
                            Common.isFirstLoading = false;
                            runOnUiThread( new Runnable(){

                                @Override
                                public void run() {
                                    // Records the shown tab, selects download, then rebuilds the
                                    // recorded tab's fragment directly and selects it again, so
                                    // that tab's content is loaded again from the updated
                                    // database.
                                    TabItem item = mainTab.getCurrentTab();
                                    mainTab.setCurrentTab(TabItem.DOWNLOAD);

                                    if(item != null) {
                                        onTabChage(item);
                                        mainTab.setCurrentTab(item);
                                    }
                                }
                            });
                        }
                    }
                }
                return 0;
            }
        });
    }
}
