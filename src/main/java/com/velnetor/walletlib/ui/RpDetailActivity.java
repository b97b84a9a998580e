/*
 * Shows the detail screen of one red envelope: a header with the sender's name, avatar, blessing,
 * grabbed amount and a status line, above a paged list of receive records. initData reads the
 * envelope id and refund flag, builds the adapter over the shared items list and requests page 1.
 * Each successful response increments page and goes through showRpInfo, which fills the header and
 * adds that page's records ahead of a trailing LoadMoreItem footer. Scrolling until the last row
 * sits flush with the list bottom requests the next page while page has not passed pageCount, and
 * isLoading keeps requests from overlapping.
 */
package com.velnetor.walletlib.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.adapter.MulTypeListViewAdapter;
import com.velnetor.tools.adapter.ViewHolder;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.interfaces.IJrmfUserInfoProvider;
import com.velnetor.tools.interfaces.IUserInfoListener;
import com.velnetor.tools.utils.DrawableUtil;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ThreadUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.RpInfoModel;
import com.velnetor.walletlib.http.model.LoadMoreItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RpDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private ListView listView;
	private ImageView avatarView;
	private TextView usernameView;
	private TextView blessView;
	private TextView recAmountView;
	private TextView rpNumView;
	private TextView lookHistoryView;
	private RpDetailAdapter adapter;
	/**
	 * Mixed list backing the adapter: RpItemModel records, followed by at most one LoadMoreItem
	 * footer kept in the last slot.
	 */
	private List<Object> items;
	private String rpId;
	private boolean isScrolling = false;
	/**
	 * Measured once after the first layout; onScroll compares the last child's bottom against it
	 * to detect the end of the list.
	 */
	private int listHeight;
	/**
	 * Copied from each response; the adapter shows the best-luck badge only while this is 0.
	 */
	private int hasLeft;
	private boolean isLoading = false;
	/**
	 * Next page to request; starts at 1 and advances only after a successful response, so a failed
	 * page is requested again on the next scroll to the bottom.
	 */
	private int page = 1;
	private int pageCount;
	/**
	 * Stays null until the first page that has records, so its presence means the footer is
	 * already in items.
	 */
	private LoadMoreItem loadMoreItem;

	/**
	 * Packs the envelope id and refund flag under the keys that initData reads; a returnMoney of 1
	 * adds the refund-detail entry to the title bar.
	 */
	public static void start2(Activity activity, int returnMoney, String rpId) {
		Intent intent = new Intent(activity,
				RpDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("rpId", rpId);
		bundle.putInt("returnMoney", returnMoney);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.jrmf_w_activity_rp_detail;
	}

	@Override
	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		listView = (ListView) findViewById(R.id.listView);
		lookHistoryView = (TextView) findViewById(R.id.tv_look_rp_history);

		// The header is a ListView header view, not an entry in items, so the adapter's positions
		// still index items directly.
		View view = View.inflate(this, R.layout.jrmf_w_header_rp_detail, null);

		avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
		usernameView = (TextView) view.findViewById(R.id.tv_username);
		blessView = (TextView) view.findViewById(R.id.tv_bless);
		recAmountView = (TextView) view.findViewById(R.id.tv_rec_amount);
		rpNumView = (TextView) view.findViewById(R.id.tv_rp_num);

		listView.addHeaderView(view);
	}

	@Override
	public void initListener() {
		titleBar.getIvBack().setOnClickListener(this);
		listView.setOnScrollListener(this);
		// Runs once: records the list height after the first layout, then removes itself, using
		// removeOnGlobalLayoutListener above JELLY_BEAN and the older method name otherwise.
		ViewTreeObserver vto = listView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
                listHeight = listView.getHeight();
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					listView.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					listView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
            }
		});
	}

	@Override
	protected void initData(Bundle bundle) {
		titleBar.setTitle(SPManager.getInstance().getString(this, "partner_name", ""));
		// With no bundle, items and adapter stay null and no request is sent.
		if (bundle != null) {
			rpId = bundle.getString("rpId");
			int returnMoney = bundle.getInt("returnMoney");

			if (returnMoney == 1) {
				titleBar.getTvRight().setText(getString(R.string.jrmf_w_refund_detail));
				titleBar.getTvRight().setOnClickListener(this);
			}
			items = new ArrayList<Object>();
			adapter = new RpDetailAdapter(this, items);
			listView.setAdapter(adapter);

			// nextInt(10) yields 0 to 9, so the five even values pick the first tip and the five
			// odd values pick the second.
			int randomNum = new Random().nextInt(10);
			lookHistoryView.setText(randomNum % 2 == 0 ? getString(R.string.jrmf_w_rp_receive_grab_tip1) : getString(R.string.jrmf_w_rp_receive_grab_tip2));

			lookHistoryView.setTextColor(getResources().getColor(R.color
					.jrmf_w_gray));

			// The loading dialog is closed in both callbacks of requestDetail.
			DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
			requestDetail(userId, thirdToken, rpId);
		}
	}

	/**
	 * Called once per successful page: header views are rewritten on every call, while records are
	 * only appended.
	 */
	private void showRpInfo(RpInfoModel model) {
		hasLeft = model.hasLeft;

		// A registered provider supplies name and avatar asynchronously, so its callback posts the
		// view updates to the main thread; without one, the response's own username and avatar are
		// used.
		IJrmfUserInfoProvider provider = JrmfClient.getJrmfUserInfoProvider();
		if (provider != null) {
			provider.getUserInfo(model.custUid, new IUserInfoListener() {
				@Override
				public void onCallBack(final String imagePath, final String userName) {
					ThreadUtil.getInstance().runMainThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (StringUtil.isNotEmpty(userName)) {
									usernameView.setText(String.format(getString(R.string.jrmf_w_who_rp), userName));
								}
								ImageLoadUtil.getInstance().loadImage(avatarView, imagePath);
							} catch (Exception e) {
								LogUtil.e("Wallet show nickname or avatar error");
							}
						}
					});
				}
			});
		} else {
			if (StringUtil.isNotEmpty(model.username)) {
				usernameView.setText(String.format(getString(R.string.jrmf_w_who_rp), model.username));
			}
			if (StringUtil.isNotEmpty(model.avatar)) {
				ImageLoadUtil.getInstance().loadImage(avatarView, model.avatar);
			}
		}

		blessView.setText(model.content);

		// The last argument is true only for type 1 envelopes.
		if (model.type == 1) {// 拼手气的显示别针
			DrawableUtil.setRightDrawable(context, usernameView,
					R.drawable.jrmf_w_ic_pin, true);
		} else {
			DrawableUtil.setRightDrawable(context, usernameView,
					R.drawable.jrmf_w_ic_pin, false);
		}

		// The amount shows only when it parses above zero; the span covers every character except
		// the trailing 元, so for "8.88元" the digits are drawn at 100 px and 元 keeps the default
		// size.
		if (StringUtil.isNotEmptyAndNull(model.grabMoney)
				&& StringUtil.formatMoneyDouble(model.grabMoney)>0) {
			SpannableString spannableString = new SpannableString((model.grabMoney +
					"元"));
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(100);
			spannableString.setSpan(span, 0, spannableString.length() - 1,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			recAmountView.setText(spannableString);
		} else {
			recAmountView.setVisibility(View.GONE);
		}

		// An envelopeStatus of 2 counts as expired in every status branch below.
		boolean expired = model.envelopeStatus == 2; // 是否超时
		// A single envelope viewed by someone other than its sender gets an empty status line, and
		// the early return skips the history and pageCount updates, so no records are listed and
		// pageCount stays 0.
		if (model.isGroup == 0) {
			if (model.isSelf == 1) {
				if (model.hasLeft == 0) { // 已抢完
					rpNumView.setText(String.format(getString(R.string
							.jrmf_w_single_rp_done), model.total, model.totalMoney));
				} else {
					if (expired) {// 超时
						rpNumView.setText(String.format(getString(R.string.jrmf_w_self_rp_has_left_timeout),
								model.receTotal, model.total, model.recTotalMoney, model.totalMoney));
					} else {// 还没超时
						rpNumView.setText(String.format(getString(R.string.jrmf_w_single_rp), model.totalMoney));
					}
					showNoGrabTip(expired);
				}
			} else {
				rpNumView.setText("");
				return;
			}
		} else {
			// A normal group envelope with exactly one share uses the same texts as a single
			// envelope.
			if (model.type == 0) {
				// 普通红包
				if (model.total == 1) {
					if (model.isSelf == 1) {
						if (model.hasLeft == 0) { // 已抢完
							rpNumView.setText(String.format(getString(R.string.jrmf_w_single_rp_done), model.total, model.totalMoney));
						} else {
							if (expired) {// 超时
								rpNumView.setText(String.format(getString(R.string.jrmf_w_self_rp_has_left_timeout),
										model.receTotal, model.total, model.recTotalMoney, model.totalMoney));
							} else {// 还没超时
								rpNumView.setText(String.format(getString(R.string.jrmf_w_single_rp), model.totalMoney));
							}
							showNoGrabTip(expired);
						}
					} else {
						rpNumView.setText("");
						return;
					}
				} else {
					if (model.isSelf == 1) {
						// With several shares and no receiver yet, the single-envelope texts are
						// reused; once someone has received, the received counts and amounts are
						// shown instead.
						if (model.receTotal == 0) { // 还没有人领取
							if (expired) {// 超时
								rpNumView.setText(String.format(getString(R.string.jrmf_w_self_rp_has_left_timeout),
										model.receTotal, model.total, model.recTotalMoney, model.totalMoney));
							} else {// 还没超时
								rpNumView.setText(String.format(getString(R.string.jrmf_w_single_rp), model.totalMoney));
							}
							showNoGrabTip(expired);
						} else {
							if (model.hasLeft == 0) { // 已抢完
								rpNumView.setText(String.format(getString
										(R.string.jrmf_w_single_rp_done), model.total, model.totalMoney));
							} else {
								if (expired) {// 超时
									rpNumView.setText(String.format(getString(R.string.jrmf_w_self_rp_has_left_timeout),
											model.receTotal, model.total, model.recTotalMoney,
											model.totalMoney));
								} else {// 还没超时
									rpNumView.setText(String.format(getString(R
											.string.jrmf_w_self_rp_has_left), model.receTotal, model.total,
											model.recTotalMoney, model.totalMoney));
								}
								showNoGrabTip(expired);
							}
						}
					} else {
						rpNumView.setText("");
						return;
					}
				}
			} else {
				// 拼手气红包
				if (model.isSelf == 1) {
					if (model.hasLeft == 0) { // 已抢完
						rpNumView.setText(String.format(getString(R.string.jrmf_w_pin_rp_done), model.total,
								model.recTotalMoney, model.grabTimes));
					} else {
						if (expired) {// 超时
							rpNumView.setText(String.format(getString(R.string.jrmf_w_self_rp_has_left_timeout),
									model.receTotal, model.total, model.recTotalMoney, model.totalMoney));
						} else {// 还没超时
							rpNumView.setText(String.format(getString(R.string.jrmf_w_self_rp_has_left),
									model.receTotal, model.total, model.recTotalMoney, model.totalMoney));
						}
						showNoGrabTip(expired);
					}
				} else {
					if (model.hasLeft == 0) { // 别人的红包已抢完
						rpNumView.setText(String.format(getString(R.string.jrmf_w_pin_rp_other_done), model.total, model.grabTimes));
					} else {
						rpNumView.setText(String.format(getString(R.string.jrmf_w_pin_rp_other), model.receTotal, model.total));
					}
				}
			}
		}

		pageCount = model.pageCount;
		// The first non-empty page appends its records and then the footer; later pages insert at
		// size - 1, ahead of the footer, e.g. with ten records plus the footer (size 11) the next
		// page goes in at index 10.
		if (model.receiveHistory != null && model.receiveHistory.size() > 0) {
			if (loadMoreItem == null) {
				loadMoreItem = new LoadMoreItem();
				items.addAll(model.receiveHistory);
				items.add(loadMoreItem);
			} else {
				items.addAll(items.size() - 1, model.receiveHistory);
			}

			// Ten or more records in this page keep the spinner showing; fewer mark this as the
			// last page.
			if (model.receiveHistory.size() > 9) {
				loadMoreItem.isLoading = true; // 显示加载更多
			} else {
				loadMoreItem.isLoading = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void showNoGrabTip(boolean expired) {
		// Makes the tip visible and fills it; expired picks which of the two texts appears.
		lookHistoryView.setVisibility(View.VISIBLE);
		if (expired) {// 超时
			lookHistoryView.setText(getString(R.string.jrmf_w_rp_no_grab_tip));
		} else {// 还没超时
			lookHistoryView.setText(getString(R.string.jrmf_w_rp_no_grab_tip_expired));
		}
		lookHistoryView.setTextColor(getResources().getColor(R.color.jrmf_w_gray));
	}

	//请求红包相关信息
	private void requestDetail(String userId, String thirdToken, String rpId) {
        // Sends the current page number; on success page is incremented before showRpInfo, and
        // isLoading is cleared on every path so scrolling can trigger the next request.
        HttpManager.getRedEnvelopeDetail(
                context, userId, thirdToken,
                rpId, page, new OkHttpModelCallBack<RpInfoModel>() {

					@Override
					public void onSuccess(RpInfoModel rpInfoModel) {
						DialogDisplay.getInstance().dialogCloseLoading(context);
						if (rpInfoModel == null) {
							isLoading = false;
							ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
						} else if (rpInfoModel.isSuccess()) {
							page++;
							showRpInfo(rpInfoModel);
							isLoading = false;
						} else {
							isLoading = false;
						}
					}

					@Override
					public void onFail(String error) {
						isLoading = false;
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        ToastUtil.showToast(context, error);
                    }
                });
	}

	//设置加载状态并请求下一页
	private void loadNextPage() {
		// Setting isLoading before the request stops onScroll from sending another request until a
		// callback clears it.
		isLoading = true;
		requestDetail(userId, thirdToken, rpId);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			finish();
		} else if (id == R.id.tv_right) {
			// Only reachable when start2 passed returnMoney 1, because that is the only case where
			// the right title text gets this listener.
			TradeDetailActivity.start(context, rpId);
		}
	}

	/**
	 * 设置Adapter
	 */
	class RpDetailAdapter extends MulTypeListViewAdapter<Object> {

		public RpDetailAdapter(Context context, List<Object> items) {
			super(context, items);
		}

		@Override
		public int getItemViewType(int position) {

			// The footer is type 1 and records are type 0; with getViewTypeCount returning 2,
			// ListView recycles each row only into a row of the same type.
			return items.get(position) instanceof LoadMoreItem ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				// Every entry that is not the footer is cast to RpItemModel.
				RpInfoModel.RpItemModel model = (RpInfoModel.RpItemModel) items.get(position);

				ViewHolder viewHolder = ViewHolder.get(RpDetailActivity.this.context,
						convertView, parent, R.layout.jrmf_w_item_rp_detail,
						position);

				TextView nameView = viewHolder.getView(R.id.tv_name);
				TextView timeView = viewHolder.getView(R.id.tv_time);
				TextView amountView = viewHolder.getView(R.id.tv_amount);
				TextView bestView = viewHolder.getView(R.id.tv_best);

				nameView.setText(model.nickname);
				timeView.setText(model.activateTime);
				amountView.setText(model.moneyYuan + "元");

				// The badge appears only for the best-luck record once nothing is left; INVISIBLE
				// keeps the badge's space so rows stay aligned.
				if (model.isBLuck == 1) {  // 最佳手气
					if (hasLeft != 0) {
						bestView.setVisibility(View.INVISIBLE);
					} else {
						bestView.setVisibility(View.VISIBLE);
					}
				} else {
					bestView.setVisibility(View.INVISIBLE);
				}

				return viewHolder.getConvertView();
			} else {
				ViewHolder viewHolder = ViewHolder.get(RpDetailActivity.this.context, convertView, parent, R.layout.jrmf_w_item_list_buttom, position);
				LoadMoreItem item = (LoadMoreItem) items.get(position);

				ImageView imageView = viewHolder.getView(R.id.imageview_progress_spinner);
				TextView textView = viewHolder.getView(R.id.tv_title);

				if (item.isLoading) {
					imageView.setVisibility(View.VISIBLE);
					textView.setText(getString(R.string.jrmf_w_loading));
					// The spinner image must hold an AnimationDrawable; it is started on every
					// bind while loading.
					AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
					animation.start();
				} else {
					imageView.setVisibility(View.GONE);
					// The size counts the footer, so 9 records plus the footer (10 entries)
					// already shows the end-of-list text.
					if (items != null && items.size() >= 10) {
						textView.setText(getString(R.string.jrmf_w_to_buttom));
					} else {
						textView.setText("");
					}
				}
				return viewHolder.getConvertView();
			}
		}
	}

	/**
	 * ListView的滚动监听
	 *
	 * @param scrollState 当前滚动状态
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Touch scrolling and flinging both set the flag; onScroll acts only while it is set, so
		// onScroll calls made while the list is at rest never load.
		if (scrollState == SCROLL_STATE_IDLE) {
			isScrolling = false;
		} else {
			isScrolling = true;
		}
	}

	/**
	 * listview的滚动监听
	 *
	 * @param firstVisibleItem 当前屏幕所能见到的第一个Item的一个position
	 * @param visibleItemCount 当前屏幕所能见到的Item的总数
	 * @param totalItemCount   列表Item的总数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last adapter row is visible and its bottom equals the measured list
		// height; if pages remain and none is loading, the next one is requested, otherwise the
		// spinner is switched off, e.g. with pageCount 3, page becomes 4 after the third page and
		// the footer stops loading.
		if (firstVisibleItem + visibleItemCount == totalItemCount && isScrolling) {
			View lastItemView = listView.getChildAt(listView
					.getChildCount() - 1);
			if (lastItemView != null) {
				int lastItemBottom = lastItemView.getBottom();
				if (lastItemBottom == listHeight) {
					// 滑到底部，可以加载更多
					if (page <= pageCount) {
						if (!isLoading) {
							loadNextPage();
						}
					} else {
						if (loadMoreItem.isLoading) {
							loadMoreItem.isLoading = false;
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

		}
	}
}
