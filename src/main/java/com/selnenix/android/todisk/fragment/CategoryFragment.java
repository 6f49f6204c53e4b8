/*
 * Shows one paged list of a user's items for one category and one menu (menuId 2 uses the buydata
 * strings, 3 the dis_on strings), and starts the download flow for a tapped row. The lifecycle
 * runs in order: onCreate builds the list and adapter, onCreateView binds the views and attaches
 * the adapter, and onResume loads page 1 when a stored id and pw exist. requestDataList pages in
 * 20 rows at a time and is driven by onResume, pull-to-refresh and scrolling to the bottom, all
 * sharing pageCnt, has_next_list and isScroll. A row tap goes through server checks, an optional
 * Wi-Fi prompt and requestData, which records the files in DbControl and switches to the download
 * tab. Edit mode lets the user check rows, delete them on the server and then remove them locally.
 */
package com.selnenix.android.todisk.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.adapter.CategoryAdapter;
import com.selnenix.android.todisk.base.BaseActivity;
import com.selnenix.android.todisk.base.BaseFragment;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.data.CategoryItem;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.db.DbControl;
import com.selnenix.android.todisk.listener.OnCategoryDataClickBtnListener;
import com.selnenix.android.todisk.network.AbstractRequest.Callback;
import com.selnenix.android.todisk.network.IResource;
import com.selnenix.android.todisk.pulltorefresh.PullToRefreshBase;
import com.selnenix.android.todisk.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.selnenix.android.todisk.pulltorefresh.PullToRefreshListView;
import com.selnenix.android.todisk.request.DataDelRequest;
import com.selnenix.android.todisk.request.DataListRequest;
import com.selnenix.android.todisk.request.DisOnPayMentRequest;
import com.selnenix.android.todisk.request.DownLoadCheckRequest;
import com.selnenix.android.todisk.request.DownLoadListRequest;
import com.selnenix.android.todisk.request.RePayRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CategoryFragment extends BaseFragment implements OnRefreshListener, OnCategoryDataClickBtnListener, OnScrollListener {
    /**
     * Request types for requestDataList: INIT_DEFAULT shows the centre progress bar, INIT_SCROLL
     * attaches the footer row while the next page loads, and INIT_PULL_TO_REFRESH shows neither
     * because the pull-to-refresh view shows its own state.
     */
    public static final int INIT_DEFAULT = 1;
    public static final int INIT_SCROLL = 2;
    public static final int INIT_PULL_TO_REFRESH = 3;
    private ListView actualList;
    private PullToRefreshListView listview;
    /**
     * Backing list shared with the adapter: rows are added and removed here, then
     * adapter.notifyDataSetChanged() makes the ListView show the change.
     */
    private ArrayList<CategoryItem> list;
    private CategoryAdapter adapter;
    private DbControl mDbControl;
    /**
     * Category code sent with each list request and used by setLabel; the no-argument constructor
     * leaves it 0.
     */
    private int category;
    /**
     * Next 1-based page to fetch. It grows only after a full page of 20 rows, and it goes back to
     * 1 on refresh or after an error dialog is confirmed; requestDataList clears the list only
     * while it is 1.
     */
    private int pageCnt = 1;
    private TextView noExistText;
    /**
     * 2 or 3 selects the request flow, strings and labels; any other value leaves label unset and
     * makes row taps do nothing.
     */
    private int menuId;
    private ProgressBar category_progress_center;
    private String label;
    /**
     * Edit mode flag; only leftButton and disableEditMode also change the visible edit UI along
     * with it.
     */
    private boolean isEdit;
    private RelativeLayout edit_layout;
    /**
     * Server-side item count from the last successful list response, lowered by one for each row
     * removed in delBoardIdx; together with the list size it decides whether the empty-state text
     * shows.
     */
    private int total_cnt;
    private Button all_check;
    private Button delete;
    /**
     * Current state of the select-all button; it is reset to false when edit mode ends, so the
     * next press checks every row.
     */
    private boolean isAllCheck;
    /**
     * Gate for scroll paging: it is set true when a page brought rows, and set false before a
     * scroll request starts, so a second idle event at the bottom cannot send a duplicate request.
     */
    public boolean isScroll = false;
    public boolean has_next_list = true;                            // 다음페이지 상태
    /**
     * Footer row inflated once in onCreateView and attached to the list only while a scroll page
     * is loading.
     */
    private RelativeLayout footerLayout;
    /**
     * Copy of the telecom_check preference (default true), taken in each onResume; when true, a
     * download started off Wi-Fi asks for confirmation first.
     */
    private boolean isTelecomCheck;

    /**
     * The no-argument form leaves category and menuId at 0 and never calls setLabel, so label
     * stays null.
     */
    public CategoryFragment() {
        isEdit = false;
    }

    @SuppressLint("ValidFragment")
    public CategoryFragment(int category, int menuId) {
        LogUtils.vv("DEBUG17", "CategoryFragment 호출 [" + category + "] menuId = " + menuId);
        this.category = category;
        this.menuId = menuId;
        isEdit = false;

        // Must follow the menuId assignment: setLabel reads menuId, and while menuId is still 0 no
        // label would be chosen.
        setLabel(category);
    }

    /**
     * Fills the empty-state text with the menu 2 string or, for any other menu, the dis_on string.
     * The first setTextViewColorPartial call sets the same string again as a spannable buffer, and
     * the second call bolds a phrase on that buffer, so the two calls must stay in this order.
     */
    public void setNoExist(int menuId) {
        if (menuId == 2) {
            noExistText.setText(getResources().getString(
                    R.string.pay_on_nodata_alert));
            setTextViewColorPartial(noExistText, getResources().getString(R.string.pay_on_nodata_alert), "구매/찜한자료를 다운로드앱을\n 통해 다운로드", false);
            setTextViewColorPartial(noExistText, getResources().getString(R.string.pay_on_nodata_alert), "현재 구매자료가 없습니다.", true);
        } else {
            noExistText.setText(getResources().getString(
                    R.string.dis_on_nodata_alert));
            setTextViewColorPartial(noExistText, getResources().getString(R.string.dis_on_nodata_alert), "구매/찜한자료를 다운로드앱을\n 통해 다운로드", false);
            setTextViewColorPartial(noExistText, getResources().getString(R.string.dis_on_nodata_alert), "현재 찜한자료가 없습니다.", true);
        }
    }

    /**
     * Applies one span to the TextView's current text. With bBold false it first sets fulltext
     * again as a SPANNABLE buffer and colours subtext orange. With bBold true it reuses the
     * existing buffer and bolds subtext, so a bold call needs an earlier non-bold call on the same
     * view for the Spannable cast. subtext must occur in fulltext, because its first index from
     * indexOf is the span start; e.g. subtext at index 5 with length 4 spans 5 to 9.
     */
    public static void setTextViewColorPartial(TextView view, String fulltext, String subtext, boolean bBold) {
        if (!bBold) {
            view.setText(fulltext, TextView.BufferType.SPANNABLE);    //이게 있어야 글자 색상 변동 가능함.
        }

        Spannable str = (Spannable) view.getText();
        int i = fulltext.indexOf(subtext);
        if (!bBold) {
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5a00")), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i,
                    i + subtext.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * menuId 2 gives the buydata title; every other value, including 3, gives the dis_on title.
     */
    public String getTitle(int menuId) {
        String title;
        if (menuId == 2)
            title = getResources().getString(R.string.buydata_title);
        else
            title = getResources().getString(R.string.dis_on_title);
        return title;
    }

    /**
     * Chooses the pull-to-refresh update label key for a category code under menu 2 or 3. A
     * category code outside the listed cases, or any menuId other than 2 or 3, leaves label as it
     * was.
     */
    public void setLabel(int category) {
        switch (category) {
            case 0:
                if (menuId == 2)
                    label = "buydata_category_all";
                else if (menuId == 3)
                    label = "dis_on_category_all";

                break;
            case 2:
                if (menuId == 2)
                    label = "buydata_category_movie";
                else if (menuId == 3)
                    label = "dis_on_category_movie";

                break;
            case 3:
                if (menuId == 2)
                    label = "buydata_category_drama";
                else if (menuId == 3)
                    label = "dis_on_category_drama";
                break;
            case 4:
                if (menuId == 2)
                    label = "buydata_category_video";
                else if (menuId == 3)
                    label = "dis_on_category_video";
                break;
            case 5:
                if (menuId == 2)
                    label = "buydata_category_ani";
                else if (menuId == 3)
                    label = "dis_on_category_ani";
                break;
            case 6:
                if (menuId == 2)
                    label = "buydata_category_adult";
                else if (menuId == 3)
                    label = "dis_on_category_adult";
                break;
            case 52:
                if (menuId == 2)
                    label = "buydata_category_edu";
                else if (menuId == 3)
                    label = "dis_on_category_edu";
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any spinner left over from a previous visit before deciding whether to load.
        category_progress_center.setVisibility(View.GONE);
        initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, getTitle(menuId));
        getTitleBar().setTitleVisibility(View.VISIBLE);
        // Read on every resume, so a change to the setting takes effect when the user returns.
        isTelecomCheck = Prefs.getBoolean("telecom_check", true);


        // Without a stored id and pw nothing is requested: the list is emptied and the empty-state
        // text is shown directly.
        if (TextUtils.isEmpty(Prefs.getString("id")) || TextUtils.isEmpty(Prefs.getString("pw"))) {
            list.clear();
            adapter.notifyDataSetChanged();
            noExistText.setVisibility(View.VISIBLE);
        } else {
            // pageCnt is not reset here, so the list is cleared and page 1 reloaded only if
            // pageCnt is still 1; after scroll paging, the next page is appended instead.
            requestDataList(INIT_DEFAULT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Database helper kept for the fragment's lifetime; requestData opens and closes it around
        // each batch.
        mDbControl = new DbControl(getActivity());

        list = new ArrayList<CategoryItem>();
        // The adapter wraps the same list object, so later changes to list reach the view after
        // notifyDataSetChanged.
        adapter = new CategoryAdapter(getActivity(), R.layout.buylist_item, list);

        // menuId comes from the constructor, which runs before onCreate.
        adapter.setMenuId(menuId);
        adapter.setCategoryDataClickListener(this);

    }

    /**
     * Loads page pageCnt (20 rows) for the current user, category and menuId and appends it to the
     * list. A page of exactly 20 rows moves pageCnt on and keeps has_next_list true; a page with
     * fewer rows ends paging. For example, 45 items load as 20, 20 and 5: after the third response
     * pageCnt is 3 and has_next_list is false. With exactly 40 items, a third request returns 0
     * rows, which also ends paging.
     */
    public void requestDataList(final int requestType) {
        LogUtils.vv("dw_cate", "requestDataList category : " + category + " pageCnt : " + pageCnt + ", 리스트 사이즈 :  " + list.size());

        // Starting from page 1 means a fresh load, so old rows are dropped before the response is
        // appended.
        if (pageCnt == 1 && list.size() > 0) {
            list.clear();
        }

        if (requestType == INIT_DEFAULT) {
            LogUtils.vv("dw_cate", "requestType init_default");
            category_progress_center.setVisibility(View.VISIBLE);
        } else if (requestType == INIT_SCROLL) {
            LogUtils.vv("dw_cate", "requestType init_scrool");
            // The adapter is set again after addFooterView so the list is rebuilt with the footer;
            // selecting the last row then brings the loading row into view at the bottom.
            actualList.addFooterView(footerLayout);
            actualList.setAdapter(adapter);
            actualList.setSelection(adapter.getCount() - 1);                // 새 데이터 셋팅 후 맨끝으로
        }

        // The page size of 20 sent here is the same number the response handler compares against
        // to decide whether another page exists.
        DataListRequest buydata = new DataListRequest(Prefs.getString("id"), 20, category, menuId, pageCnt);
        buydata.request(new Callback() {
            @Override
            public int onResult(IResource data) {
                // Undoes exactly what the matching request type showed: the spinner for
                // INIT_DEFAULT, the footer for INIT_SCROLL.
                if (requestType == INIT_DEFAULT) {
                    category_progress_center.setVisibility(View.GONE);
                } else if (requestType == INIT_SCROLL) {
                    actualList.removeFooterView(footerLayout);
                }
                // A pull-to-refresh load is closed here; any other load only updates the label
                // text.
                if (listview.isRefreshing()) {
                    listview.onRefreshComplete();
                    listview.setLastUpdatedLabel(label);
                } else {
                    listview.setUpdatedLabel(label);
                }
                if (data.isSuccessed()) {
                    DataListRequest request = (DataListRequest) data;
                    total_cnt = request.total_cnt;

                    int list_cnt = data.getList().size();
                    // An empty page stops paging: isScroll and has_next_list both go false, so
                    // bottom scrolling sends no more requests until a refresh brings rows.
                    if (list_cnt > 0) {
                        if (data.getList().size() < 20) {
                            has_next_list = false;                                             // 다음페이지 없음
                        } else {
                            pageCnt++;
                            has_next_list = true;                                              // 다음페이지 있음
                        }

                        list.addAll(data.getList());

                        adapter.notifyDataSetChanged();
                        // Scroll paging is re-enabled only after rows actually arrive. After a
                        // failed scroll load isScroll stays false, so no further scroll page is
                        // requested until a later load succeeds.
                        isScroll = true;
                    } else {
                        isScroll = false;
                        has_next_list = false;                                                  //다음페이지 없음.

                    }

                }
                // total_cnt 는 성공한 응답과 삭제에서만 바뀌므로, 실패한 요청은 앞의 값을 그대로 쓴다.
                noExistText.setVisibility(list.size() < 1 && total_cnt < 1 ? View.VISIBLE
                        : View.GONE);

                return 0;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer is inflated on its own and not added to the list, so requestDataList can
        // attach and remove it for each scroll load.
        View view = inflater.inflate(R.layout.fragment_list, null);

        footerLayout = (RelativeLayout) inflater.inflate(R.layout.footer, null);

        noExistText = (TextView) view.findViewById(R.id.textView_noexist);
        category_progress_center = (ProgressBar) view.findViewById(R.id.category_progress_center);

        edit_layout = (RelativeLayout) view.findViewById(R.id.edit_layout);
        all_check = (Button) view.findViewById(R.id.all_check);
        delete = (Button) view.findViewById(R.id.delete);

        // One listener serves both edit buttons and tells them apart by view id.
        all_check.setOnClickListener(delClickListener);
        delete.setOnClickListener(delClickListener);

        listview = (PullToRefreshListView) view.findViewById(R.id.refresh_list);
        listview.setOnRefreshListener(this);
        listview.setOnScrollListener(this);

        // The inner ListView of the pull-to-refresh wrapper receives the adapter, the footer and
        // the selection calls.
        actualList = listview.getRefreshableView();
        actualList.setAdapter(adapter);
        actualList.setDivider(null);


        // Called last because it writes into noExistText, which is bound above.
        setNoExist(menuId);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public boolean getEditMode() {
        return isEdit;
    }

    /**
     * Only writes the flag; unlike leftButton, it does not change the edit bar, the left button
     * text or the adapter's check mode.
     */
    public void setEditMode(boolean editmode) {
        this.isEdit = editmode;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        refresh();
    }

    /**
     * Resets paging to page 1 and clears the shown rows before reloading, so the response replaces
     * the list instead of extending it. isScroll is set false so scroll paging stays off until the
     * new page arrives.
     */
    public void refresh() {
        // Drops a footer that a scroll load may have left attached.
        actualList.removeFooterView(footerLayout);
        adapter.clear();
        isScroll = false;
        pageCnt = 1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        requestDataList(INIT_PULL_TO_REFRESH);
    }

    /**
     * Latest item count reported by onScroll, kept because onScrollStateChanged does not receive
     * it.
     */
    public int mTotalItemCount;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;

    }

    /**
     * Loads the next page when scrolling stops with the last row in view. For example, with
     * mTotalItemCount 21, a last visible position of 20 or more triggers it; a count of 0 never
     * does. has_next_list and isScroll must both be true, and isScroll is cleared before the
     * request, so repeated idle events at the bottom send only one request.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() >= mTotalItemCount - 1 && mTotalItemCount > 0) {                // 경우의수. 아에 리스트가 일정 사이즈 보다 적을 때
                if (has_next_list && isScroll) {
                    isScroll = false;
                    requestDataList(INIT_SCROLL);
                }
            }
        }

    }

    /**
     * Second step of the repurchase flow started from the "0301" branch of onCategoryDataClickBtn;
     * it receives the DataDelRequest response. Only when that response reports result_code "0000"
     * is a RePayRequest sent for the same boardIdx. A repay "0000" leads to requestData, with the
     * Wi-Fi prompt when isTelecomCheck is set. Any other repay code shows the server message, and
     * confirming it reloads the list from page 1. A failed delete or repay response shows nothing.
     */
    public void PurchaseContents(IResource data, final int boardIdx) {
        if (data.isSuccessed()) {
            DataDelRequest result = (DataDelRequest) data;

            if (result.result_code.equals("0000")) {
                LogUtils.vv("dw_debug", " / " + Prefs.getString("id") + " : " + String.valueOf(boardIdx) + " : " + menuId);
                category_progress_center.setVisibility(View.VISIBLE);
                RePayRequest repay_request = new RePayRequest(Prefs.getString("id"),
                        boardIdx);
                repay_request.request(new Callback() {

                    @Override
                    public int onResult(IResource data) {
                        category_progress_center.setVisibility(View.GONE);
                        RePayRequest result = (RePayRequest) data;
                        LogUtils.vv("dw_debug", "재구매 요청");
                        if (data.isSuccessed()) {
                            LogUtils.vv("dw_debug", "삭제 성공 result :" + result);
                            if (result.result_code.equals("0000")) {

                                // With the telecom check on and no Wi-Fi, the download starts only
                                // from the dialog's button; without the check it starts at once.
                                if (isTelecomCheck) {
                                    if (Common.isWifiConnected(getActivity())) {
                                        requestData(boardIdx);
                                    } else {
                                        getAlertDialog(getResources().getString(R.string.network_alert), getResources().getString(R.string.telecom_alert_title), true, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                requestData(boardIdx);
                                            }
                                        }).show();
                                    }
                                } else {
                                    requestData(boardIdx);
                                }
                            } else {
                                String error_msg = result.msg;
                                getAlertDialog(error_msg, getResources().getString(R.string.buydata_title), false, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming the error reloads from page 1, because
                                        // requestDataList clears the list only when pageCnt is 1.
                                        list.clear();
                                        pageCnt = 1;
                                        requestDataList(INIT_DEFAULT);
                                    }
                                }).show();
                            }

                        }
                        return 0;
                    }
                });
            }

        }
    }

    @Override
    public void onCategoryDataClickBtn(CategoryItem cateItem, final int position, boolean isDownloading) {
        LogUtils.vv("DEBUG14", "onCategoryDataClickBtn dataIdx :" + cateItem.getBoardIdx() + ", isDownloading :" + isDownloading);

        final int boardIdx = cateItem.getBoardIdx();

        if (menuId == 3) {                  // 찜한자료
            // The point amount shown comes from the row at position in list, while boardIdx comes
            // from cateItem.
            final CategoryItem item = list.get(position);
            getAlertDialog(item.point + getResources().getString(R.string.point_alert_content), getResources().getString(R.string.dis_on_title), true, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unlike the menu 2 requests, this one also sends the stored pw.
                    final DisOnPayMentRequest disOnRequest = new DisOnPayMentRequest(Prefs.getString("id"), Prefs.getString("pw"), boardIdx);
                    disOnRequest.request(new Callback() {
                        @Override
                        public int onResult(IResource data) {
                            if (data.isSuccessed()) {
                                DisOnPayMentRequest result = (DisOnPayMentRequest) data;
                                LogUtils.vv("DEBUG12", "result.result : " + result.result);
                                // This response is checked through its result field, not
                                // result_code.
                                if (result.result.equals("0000")) {
                                    // Same Wi-Fi gate as in PurchaseContents.
                                    if (isTelecomCheck) {
                                        if (Common.isWifiConnected(getActivity())) {
                                            requestData(boardIdx);
                                        } else {
                                            getAlertDialog(getResources().getString(R.string.network_alert), getResources().getString(R.string.telecom_alert_title), true, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    requestData(boardIdx);
                                                }
                                            }).show();
                                        }
                                    } else {
                                        requestData(boardIdx);
                                    }

                                } else {
                                    String error_msg = result.msg;
                                    // The error dialog has no click listener, so the list is not
                                    // reloaded after a failed payment.
                                    getAlertDialog(error_msg, getResources().getString(R.string.dis_on_title), false, null).show();
                                }
                            }
                            return 0;
                        }
                    });
                }
            }).show();
        } else if (menuId == 2) {       // 구매자료

            // The spinner stays up until the check responds, whatever the outcome.
            category_progress_center.setVisibility(View.VISIBLE);
            final DownLoadCheckRequest downloadCheckRequest = new DownLoadCheckRequest(Prefs.getString("id"), boardIdx);
            downloadCheckRequest.request(new Callback() {
                @Override
                public int onResult(IResource data) {
                    category_progress_center.setVisibility(View.GONE);
                    if (data.isSuccessed()) {
                        DownLoadCheckRequest result = (DownLoadCheckRequest) data;
                        if (result.result_code.equals("0301")) {
                            getAlertDialog("재다운로드 기간/횟수를 초과하였습니다.\n 다시 구매하시겠습니까?", getResources().getString(R.string.buydata_title), true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogUtils.vv("dw_debug", " / " + which);
                                    // The 2 passed here equals menuId in this branch, the same
                                    // value the edit-mode delete sends for menu 2.
                                    DataDelRequest del = new DataDelRequest(Prefs.getString("id"), String.valueOf(boardIdx),
                                            2);
                                    del.request(new Callback() {

                                        @Override
                                        public int onResult(IResource data) {
                                            PurchaseContents(data, boardIdx);
                                            return 0;
                                        }
                                    });
                                }
                            }).show();
                        } else if (result.result_code.equals("0000")) {

                            if (isTelecomCheck) {
                                if (Common.isWifiConnected(getActivity())) {
                                    requestData(boardIdx);
                                } else {
                                    getAlertDialog(getResources().getString(R.string.network_alert), getResources().getString(R.string.telecom_alert_title), true, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestData(boardIdx);
                                        }
                                    }).show();
                                }
                            } else {
                                requestData(boardIdx);
                            }
                        } else {
                            String error_msg = result.msg;
                            getAlertDialog(error_msg, getResources().getString(R.string.buydata_title), false, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    list.clear();
                                    pageCnt = 1;
                                    requestDataList(INIT_DEFAULT);
                                }
                            }).show();
                        }
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Handles the select-all and delete buttons of the edit bar. Select-all flips isAllCheck and
     * applies it to every row. Delete does nothing when no row is checked. Otherwise, after
     * confirmation, it sends the checked boardIdx values joined by commas; only on result_code
     * "0000" does it remove those rows locally and leave edit mode, without reloading from the
     * server.
     */
    public View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.all_check:
                    isAllCheck = isAllCheck ? false : true;
                    adapter.setAllChecked(isAllCheck);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.delete:
                    if (adapter.getChecked() > 0) {
                        getAlertDialog(getResources().getString(R.string.del_msg), "삭제", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                category_progress_center.setVisibility(View.VISIBLE);
                                DataDelRequest del = new DataDelRequest(Prefs.getString("id"), getDelBoardIdx(),
                                        menuId);
                                del.request(new Callback() {

                                    @Override
                                    public int onResult(IResource data) {
                                        category_progress_center.setVisibility(View.GONE);
                                        LogUtils.vv("DEBUG13", "삭제 요청");
                                        if (data.isSuccessed()) {
                                            DataDelRequest result = (DataDelRequest) data;
                                            LogUtils.vv("DEBUG13", "삭제 성공 result :" + result);
                                            if (result.result_code.equals("0000")) {
                                                LogUtils.vv("DEBUG13", "삭제 성공1111");
                                                // delBoardIdx runs first, while the rows' check
                                                // flags still mark what the server was asked to
                                                // delete.
                                                delBoardIdx();
                                                disableEditMode();
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                        return 0;
                                    }
                                });
                            }
                        }).show();
                    }

                    break;
            }
        }
    };


    /**
     * Title-bar left button: the first press enters edit mode, showing the edit bar, renaming the
     * button and turning on the adapter's check boxes; a press while editing leaves through
     * disableEditMode.
     */
    public void leftButton() {
        if (!isEdit) {
            isEdit = !isEdit;
            LogUtils.vv("DEBUG12", "category : " + category);

            edit_layout.setVisibility(View.VISIBLE);
            titleBar.getLeftButton().setText("완료");
            adapter.setCheck(true);
            adapter.notifyDataSetChanged();

        } else {
            disableEditMode();
        }
    }

    /**
     * Flips isEdit, then hides the edit bar, restores the button text, turns off the check boxes
     * and calls allCheck(false). isAllCheck is reset so the next select-all press checks all rows.
     */
    public void disableEditMode() {
        isEdit = !isEdit;

        edit_layout.setVisibility(View.GONE);
        titleBar.getLeftButton().setText("편집");
        adapter.setCheck(false);
        allCheck(false);
        isAllCheck = false;
    }

    /**
     * Fetches the file list for one boardIdx and registers it for download. Each DownItem with an
     * encode hash longer than 10 characters and a positive size is handled in one of two ways: a
     * new file_idx is inserted into the database, and a stored file_idx kept under another user id
     * is reassigned to the current id. Other items are skipped. After the batch, the database is
     * closed, Common.isFirstLoading is cleared and the main tab switches to the download tab.
     */
    public void requestData(int boardIdx) {
        category_progress_center.setVisibility(View.VISIBLE);
        final DownLoadListRequest request = new DownLoadListRequest(boardIdx);
        request.request(new Callback() {

            @Override
            public int onResult(IResource data) {
                category_progress_center.setVisibility(View.GONE);
                Log.e("dw_debug", "ONRESULT");
                if (data.isSuccessed()) {
                    Log.e("dw_debug", "ONRESULT 1");
                    DownLoadListRequest result = (DownLoadListRequest) data;
                    if (result.result_code.equals("0000")) {
                        Log.e("dw_debug", "ONRESULT 2");
                        int cnt = data.getList().size();
                        if (mDbControl != null) {
                            Log.e("dw_debug", "ONRESULT 3");
                            // Opened once for the whole batch and closed after the loop.
                            mDbControl.open();
                            for (int i = 0; i < cnt; i++) {
                                Log.e("dw_debug", "ONRESULT 4");
                                DownItem item = (DownItem) data.getList().get(i);
                                if (item.getEncode_hash().length() > 10 && item.getFileSize() > 0) {
                                    Log.e("dw_debug", "ONRESULT 5");
                                    LogUtils.vv("DEBUG16", " # : " + item.file_idx);


                                    if (!mDbControl.isExist(item.file_idx)) {
                                        Log.e("dw_debug", "ONRESULT 6");
                                        // For a new file_idx, a same-named file already on disk is
                                        // deleted before insertion, but only when it resolves
                                        // inside the download folder.
                                        File file = new File(Common.TODISK_FOLDER_PATH + "/" + item.realname);
                                        if (file.exists() && isInDownloadFolder(file))
                                            file.delete();
                                        LogUtils.vv("DEBUG16", "insert2 : " + item.getRealname());
                                        mDbControl.insertContent(item);
                                    } else {
                                        Log.e("dw_debug", "ONRESULT 7");
                                        String user_id = mDbControl.getUserId(item.file_idx);
                                        // The comparison ignores case, so an id that differs only
                                        // in case is not rewritten.
                                        if (!user_id.equalsIgnoreCase(Prefs.getString("id"))) {
                                            mDbControl.updateUserId(item.file_idx, Prefs.getString("id"));
                                        }
                                    }

                                }
                            }

                            Log.e("dw_debug", "ONRESULT 8");
                            mDbControl.close();
                            Common.isFirstLoading = false;
                            ((BaseActivity) getActivity()).mainTab.setCurrentTab(MainTabFragment.TabItem.DOWNLOAD);
                        }
                    }
                }
                return 0;
            }
        }, this);
    }

    /**
     * Tells whether a file lies under the download folder by comparing canonical paths, which
     * resolve . and .. segments and symbolic links. A separator is appended to the base so a
     * sibling folder sharing its prefix fails: with base /a/dl, /a/dl/x.mp4 passes, while
     * /a/dl2/x.mp4 and /a/dl/../x.mp4 do not. If either path cannot be resolved, the answer is
     * false, so nothing is deleted.
     */
    private static boolean isInDownloadFolder(File file) {
        try {
            String base = new File(Common.TODISK_FOLDER_PATH).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Joins the boardIdx of every checked row in list order, separated by commas with no trailing
     * comma; every branch after the first checked row appends the same way. For example, checked
     * rows with boardIdx 11 and 33 give "11,33". No checked row gives an empty string, which the
     * delete button avoids by requiring at least one checked row.
     */
    public String getDelBoardIdx() {
        StringBuffer lanBuffer = new StringBuffer();
        int k = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCheck()) {
                if (k == 0)
                    lanBuffer.append(list.get(i).getBoardIdx());
                else if (k == list.size() - 1) {
                    lanBuffer.append(",").append(list.get(i).getBoardIdx());
                } else {
                    lanBuffer.append(",").append(list.get(i).getBoardIdx());
                }
                k++;
            }
        }
        return lanBuffer.toString();
    }

    /**
     * Removes every checked row and lowers total_cnt once per row. Walking from the end means a
     * removal only shifts rows already visited, so no checked row is skipped.
     */
    public void delBoardIdx() {

        int del_position = list.size() - 1;
        while (del_position >= 0) {
            try {
                if (list.get(del_position).isCheck) {
                    LogUtils.vv("DEBUG13", "삭제 : " + list.get(del_position).title);
                    list.remove(del_position);
                    total_cnt--;
                }
            } catch (Exception e) {
                LogUtils.vv("DEBUG13", "삭제 오류 : " + e.getMessage());
            }
            del_position--;

        }

        // total_cnt also counts rows on pages not yet loaded, so emptying the visible list keeps
        // the empty text hidden while total_cnt is above 0; e.g. total_cnt 25 with all 20 loaded
        // rows deleted leaves 5.
        noExistText.setVisibility(list.size() < 1 && total_cnt < 1 ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Only changes the adapter's check state and does not call notifyDataSetChanged.
     */
    public void allCheck(boolean check) {
        adapter.setAllChecked(check);
    }

}
