/*
 * Shows a paged list of trade records for one user, token, index and account type, fetched through
 * HttpManager.getTradeHistory. newInstance stores these in the argument Bundle, and initData reads
 * them back and sets the adapter. initData starts the first request only when index is 0; refresh
 * restarts from page 1 when the account type changes or nothing has loaded yet. Each successful
 * page is inserted into the shared trades list ahead of a LoadMoreItem footer that stays last. The
 * adapter, the click handler and onScroll all rely on that layout, and onScroll requests the next
 * page once the list bottom is reached.
 */
package com.velnetor.walletlib.trade;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velnetor.tools.adapter.ViewHolder;
import com.velnetor.tools.fragment.BaseFragment;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.LoadingDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.LoadMoreItem;
import com.velnetor.walletlib.http.model.TradeItemDetail;
import com.velnetor.walletlib.http.model.TradeDetailListModel;
import com.velnetor.walletlib.ui.TradeDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class TradeDetailFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * Passed as the index argument of every getTradeHistory call; initData loads on its own only
     * when this is 0.
     */
    private int index = 0;

    //列表
    private ListView listView;
    //页面切换动画
    private ViewAnimator animator;
    /**
     * Footer entry kept as the last element of trades; its isLoading flag chooses between spinner
     * and end text in getView, and onRefresh nulls it so the next page builds a new one.
     */
    private LoadMoreItem loadingItem;
    private int listHeight;

    /**
     * Reads trades directly, which stays null until the first non-empty page arrives, so getCount
     * is 0 until then.
     */
    private TradeHistoryAdapter adapter;
    //数据源
    private ArrayList<Object> trades;

    //当前页码
    private int page = 1;
    //总页数
    private int pageCount;
    /**
     * Sent with each request; accountType is also compared in refresh to decide whether to reload.
     */
    private String thirdToken;
    private String userId;
    private int accountType;

    //判断屏幕是不是在滚动
    private boolean scrolling = false;
    //判断是否正在加载
    private boolean loading = false;

    /**
     * The Bundle keys written here are the ones initData reads back; no request is made until
     * initData or refresh runs.
     */
    public static TradeDetailFragment newInstance(String userId, String thirdToken, int index, int accountType) {
        TradeDetailFragment tradeDetailFragment = new TradeDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);// 要加载的历史账单下标
        bundle.putString("userId",userId);
        bundle.putString("thirdToken",thirdToken);
        bundle.putInt("accountType", accountType);
        tradeDetailFragment.setArguments(bundle);
        return tradeDetailFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_fragment_trade_detail;
    }

    @Override
    public void initView() {
        listView = (ListView) rootView.findViewById(R.id.listView);
        animator = (ViewAnimator) rootView.findViewById(R.id.viewAnim);
    }

    @Override
    public void initListener() {

        // Removes itself after the first layout pass so the height is read once; API levels above
        // JELLY_BEAN use removeOnGlobalLayoutListener, older ones the deprecated
        // removeGlobalOnLayoutListener.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // 此处获取到ListView的高度
                listHeight = listView.getHeight();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // item的点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Excludes the footer, which is not a TradeItemDetail; e.g. 5 records plus footer
                // give size 6, so positions 0 to 4 open details and 5 is ignored.
                if (position < trades.size() - 1) {
                    TradeItemDetail tradeItemDetail = (TradeItemDetail) trades.get(position);
                    TradeDetailActivity.start(fromActivity,
                            tradeItemDetail.opType,
                            tradeItemDetail.opTime, tradeItemDetail.orderNo,
                            tradeItemDetail.moneyYuan, tradeItemDetail.transferType,
                            tradeItemDetail.charge, tradeItemDetail.tradeName,
                            tradeItemDetail.remark, tradeItemDetail.bankName,
                            tradeItemDetail.bankCardNo, tradeItemDetail.payTypeDesc, tradeItemDetail.status);
                }
            }
        });
        // 滚动监听
        listView.setOnScrollListener(this);
    }


    @Override
    protected void initData(Bundle bundle) {
        // Without arguments no adapter is set and nothing loads.
        if (bundle == null) return;
        index = bundle.getInt("index");
        thirdToken = bundle.getString("thirdToken");
        userId = bundle.getString("userId");
        accountType = bundle.getInt("accountType");
        adapter = new TradeHistoryAdapter();
        listView.setAdapter(adapter);
        // 只有在index == 0 时才加载网络
        if (index==0) {
            // fromActivity is cast to LoadingDialogListener, so the host activity must implement
            // it or this throws ClassCastException.
            DialogDisplay.getInstance().dialogLoading(fromActivity, getActivity().getString(R.string
                    .jrmf_w_loading), (LoadingDialogFragment.LoadingDialogListener) fromActivity);
            loadDataByIndex();
        }
    }

    /**
     * Reloads from page 1 only when accountType differs from the last one or nothing has loaded;
     * otherwise it returns without changing anything and keeps the loaded pages. No request starts
     * while thirdToken is empty.
     */
    public void refresh(FragmentActivity fromActivity, int index, int accountType) {
        // 当要加载的账户类型不同或者trades列表为空时，重新加载
        if (this.accountType != accountType || trades == null) {
            this.index = index;
            this.fromActivity = fromActivity;
            this.page = 1;
            this.accountType = accountType;
            if (trades != null) {
                // Clearing trades and nulling the footer via onRefresh lets the next page rebuild
                // the footer from its own size.
                trades.clear();
                adapter.onRefresh();
            }
            if (StringUtil.isNotEmpty(thirdToken)) {
                DialogDisplay.getInstance().dialogLoading(this.fromActivity, fromActivity.getString(R.string.jrmf_w_loading),
                        (LoadingDialogFragment.LoadingDialogListener) this.fromActivity);
                loadDataByIndex();
            }
        }
    }


    /**
     * Marks loading as true so onScroll does not start another page while this request is in
     * flight. Only a successful non-empty page, a null or failed response or onFail clears it.
     */
    private synchronized void loadDataByIndex() {
        loading = true;
        // page and accountType are read when the request is built, so later changes affect only
        // later requests.
        HttpManager.getTradeHistory(fromActivity, userId, thirdToken, index, page, accountType, new OkHttpModelCallBack<TradeDetailListModel>() {
            @Override
            public void onSuccess(TradeDetailListModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(fromActivity);
                // Returns before touching views or list state once the activity is finishing.
                if (fromActivity.isFinishing()) return;
                if (model == null) {
                    ToastUtil.showToast(fromActivity, getString(R.string.jrmf_w_net_error_l));
                    loading = false;
                    return;
                }

                if (model.isSuccess()) {
                    List<TradeItemDetail> details = model.details;
                    //如果当前页有数据
                    if (details != null && details.size() > 0) {
                        // The footer is built once per data set and sized by the first non-empty
                        // page: a first page of 10 sets isLoading true, and a page of 4 sets it
                        // false.
                        if (loadingItem == null) {
                            loadingItem = new LoadMoreItem();
                            if (details.size() > 9) {
                                //多于9条时，底部设置为上拉加载
                                loadingItem.isLoading = true;
                            } else {
                                loadingItem.isLoading = false;
                            }
                        }
                        if (trades == null) {
                            trades = new ArrayList<>();
                        }
                        // contains keeps the single footer from being added again on later pages.
                        if (!trades.contains(loadingItem)) {
                            trades.add(loadingItem);
                        }
                        //把数据插入到底部item之前
                        trades.addAll(trades.size() - 1, model.details);
                        //第一页
                        if (page == 1) {
                            // The ViewAnimator switches to child 1 only once a first page has
                            // data; pageCount is taken from page 1 alone.
                            animator.setDisplayedChild(1);
                            pageCount = model.pageCount;
                        }

                        // page now names the next page to request, which onScroll compares with
                        // pageCount.
                        page++;
                        adapter.notifyDataSetChanged();
                        loading = false;
                    } else {  // 如果当前页没有数据
                        // An empty page leaves loading as true, so no further load-more requests
                        // start after the data runs out.
                        // 找不到数据，直接把底部设置为：已经到底部了呀
                        if (loadingItem != null) {
                            // If no page ever had data the footer is still null, so nothing
                            // changes and the animator keeps its first child.
                            loadingItem.isLoading = false;
                            adapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    // This response pair triggers an immediate retry with the same page, which keeps
                    // loading set while it runs. Nothing limits how many times it retries.
                    if ("非法请求".equals(model.respmsg) && "S0002".equals(model.respstat)) {
                        loadDataByIndex();
                        return;
                    } else {
                        // Any other unsuccessful response shows the server's respmsg as a toast.
                        ToastUtil.showToast(fromActivity, model.respmsg);
                    }
                    //加载失败允许重新加载
                    loading = false;
                }
            }

            @Override
            public void onFail(String s) {
                // Clearing loading lets a later scroll retry the same page, since page advances
                // only on success.
                DialogDisplay.getInstance().dialogCloseLoading(fromActivity);
                ToastUtil.showToast(fromActivity, s);
                loading = false;
            }
        });
    }

    /**
     * Two row types over trades: every position but the last is a TradeItemDetail row, and the
     * last is the LoadMoreItem footer.
     */
    class TradeHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return trades == null ? 0 : trades.size();
        }

        @Override
        public Object getItem(int position) {
            return trades == null ? null : trades.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Used by refresh after trades is cleared, so a fresh footer is built from the next page.
         */
        public void onRefresh() {
            //设置未加载下拉item
            loadingItem = null;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The footer sits at the last index, where loadDataByIndex keeps it.
            if (position == trades.size() - 1) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two values from getItemViewType, so ListView recycles record rows and
            // the footer row separately.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (getItemViewType(position) == 0) {
                TradeItemDetail tradeItemDetail = (TradeItemDetail) trades.get(position);
                ViewHolder viewHolder = ViewHolder.get(getActivity(), convertView, parent, R.layout.jrmf_w_item_trade_history,
                        position);
                TextView tv_month = viewHolder.getView(R.id.tv_month);
                TextView tv_tradeType = viewHolder.getView(R.id.tv_tradeType);
                TextView tv_tradeTime = viewHolder.getView(R.id.tv_tradeTime);
                TextView tv_tradeMoney = viewHolder.getView(R.id.tv_tradeMoney);
                TextView tv_tradeState = viewHolder.getView(R.id.tv_tradeState);

                // The month header shows on row 0 and wherever the month differs from the row
                // above; e.g. months A, A, B give headers on rows 0 and 2 only.
                if (position == 0) {
                    tv_month.setVisibility(View.VISIBLE);
                    tv_month.setText(tradeItemDetail.dateMonth);
                } else {
                    TradeItemDetail tradeItemDetail2 = (TradeItemDetail) trades.get(position - 1);
                    if (!tradeItemDetail.dateMonth.equals(tradeItemDetail2.dateMonth)) {
                        tv_month.setVisibility(View.VISIBLE);
                        tv_month.setText(tradeItemDetail.dateMonth);
                    } else {
                        tv_month.setVisibility(View.GONE);
                    }
                }
                tv_tradeState.setText(tradeItemDetail.tradeName);
                tv_tradeType.setText(tradeItemDetail.name);
                tv_tradeTime.setText(tradeItemDetail.opTime);

                // Only opType "in" gets a plus sign and jrmf_w_red_dark; any other value, null
                // included, gets a minus sign and the other color.
                if ("in".equals(tradeItemDetail.opType)) {
                    tv_tradeMoney.setText("+" + StringUtil.formatMoney(tradeItemDetail.moneyYuan));
                    tv_tradeMoney.setTextColor(getResources().getColor(R.color.jrmf_w_red_dark));
                } else {
                    tv_tradeMoney.setText("-" + StringUtil.formatMoney(tradeItemDetail.moneyYuan));
                    tv_tradeMoney.setTextColor(getResources().getColor(R.color.jrmf_w_color_1bfd00));
                }
                return viewHolder.getConvertView();
            } else {
                ViewHolder viewHolder = ViewHolder.get(getActivity(), convertView, parent,
                        R.layout.jrmf_w_item_list_buttom, position);
                LoadMoreItem loadMoreItem = (LoadMoreItem) trades.get(position);
                ImageView imageView = viewHolder.getView(R.id.imageview_progress_spinner);
                TextView textView = viewHolder.getView(R.id.tv_title);
                if (loadMoreItem.isLoading) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setText(getString(R.string.jrmf_w_loading));
                    // The spinner ImageView's drawable must be an AnimationDrawable or this cast
                    // throws.
                    AnimationDrawable mAnimation = (AnimationDrawable) imageView.getDrawable();
                    mAnimation.start();
                } else {
                    imageView.setVisibility(View.GONE);
                    // The end text appears only when trades holds more than 9 entries, footer
                    // included; a shorter list gets an empty footer.
                    if (trades != null && trades.size() > 9) {
                        textView.setText(getString(R.string.jrmf_w_to_buttom));
                    } else {
                        textView.setText("");
                    }
                }
                return viewHolder.getConvertView();
            }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only SCROLL_STATE_IDLE clears the flag; touch scrolling and flinging both set it.
        if (scrollState == SCROLL_STATE_IDLE) {
            //屏幕停止滚动时为false
            scrolling = false;
        } else {
            //屏幕滚动时为true
            scrolling = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem+visibleItemCount == totalItemCount 的意思是当屏幕滚动到最下边
        if (firstVisibleItem + visibleItemCount == totalItemCount && scrolling) {
            // 获取最后一个可见view
            final View lastItemView = listView.getChildAt(listView.getChildCount() - 1);
            //如果是真正的“最后一个”View ，那么它底部应该和其所在的ListView的底部齐平
            if (lastItemView != null && lastItemView.getBottom() <= listView.getHeight() && !loading) {
                // E.g. with pageCount 3 and pages 1 and 2 loaded, page is 3 and gets fetched, then
                // page 4 fails this test and the footer spinner is turned off instead.
                if (page <= pageCount) {
                    loadDataByIndex();
                } else if (loadingItem != null && loadingItem.isLoading) {
                    loadingItem.isLoading = false;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
