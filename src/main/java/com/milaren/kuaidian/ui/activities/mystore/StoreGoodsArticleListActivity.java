/*
 * Lists the articles for one product, passed in as the serializable "storeGoodsInfo" extra, and
 * opens the detail screen when a row is tapped. initView starts a StoreGoodsTask request, and the
 * list reaches the screen only in GetGoodsArticleListCallback.onDataSuccess. That method replaces
 * articleInfoList and gives the same list to ArticleAdapter, so the item click handler and the
 * adapter index one list. The title bar's right button opens a help dialog that is built on first
 * use and then reused.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.ArticleInfo;
import com.milaren.kuaidian.domains.ProductInfo;
import com.milaren.kuaidian.task.StoreGoodsTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

public class StoreGoodsArticleListActivity extends BaseActivity implements OnClickListener {
	private ProductInfo productInfo;
	private StoreGoodsTask storeGoodsTask;
	/**
	 * Empty until a successful fetch replaces it; row clicks read from it by position, so it must
	 * stay the list the adapter shows.
	 */
	private ArrayList<ArticleInfo> articleInfoList;
	private ArticleAdapter articleAdapter;
	private ListView lvArticle;
	/**
	 * Built on the first tap of the help icon and reused afterwards.
	 */
	private Dialog articleIntroductionDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected boolean toggleOverridePendingTransition() {
		return false;
	}

	@Override
	protected TransitionMode getOverridePendingTransitionMode() {
		return null;
	}

	@Override
	protected void getBundleExtras(Bundle extras) {
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.ac_store_goods_article_list;
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected void onNetworkConnected(NetUtils.NetType type) {
	}

	@Override
	protected void onNetworkDisConnected() {
	}

	private void initView() {
		titleBarContainerLeft.setOnClickListener(this);
		titleBarTextCenter.setText("文案列表");

		titleBarContainerRight.setOnClickListener(this);
		titleBarImageRight.setImageResource(R.drawable.icon_question);
		titleBarImageRight.setVisibility(View.VISIBLE);

		productInfo = (ProductInfo) getIntent().getSerializableExtra(
				"storeGoodsInfo");
		articleInfoList = new ArrayList<ArticleInfo>();
		articleAdapter = new ArticleAdapter(mContext);
		lvArticle = (ListView) findViewById(R.id.lv_article);
		storeGoodsTask = new StoreGoodsTask();

		// With no product no request is sent; the list view then never gets an adapter and stays
		// blank.
		if (productInfo != null) {
			storeGoodsTask.getGoodsArticleListByGet(productInfo.getId(),
					new GetGoodsArticleListCallback());
		}

		// The list view has no header rows, so the clicked position maps straight to an index in
		// articleInfoList.
		lvArticle.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						StoreGoodsArticleDetailActivity.class);
				// The whole ArticleInfo goes under the "articleInfo" key, which is the key the
				// detail screen reads.
				intent.putExtra(
						"articleInfo",
						articleInfoList
								.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_left_container:
			onBackPressed();
			break;
		case R.id.rl_title_right_container:
			// The first tap builds the dialog before showing it; later taps only show it.
			if (articleIntroductionDialog == null) {
				initArticleIntroductionDialog();
				articleIntroductionDialog.show();
			} else {
				articleIntroductionDialog.show();
			}
			break;
		default:
			break;
		}
	}

	private void initArticleIntroductionDialog() {
		articleIntroductionDialog = new Dialog(this);
		articleIntroductionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		articleIntroductionDialog.getWindow().setBackgroundDrawable(
				new BitmapDrawable());
		// This call replaces the drawable set just before it, leaving a transparent window behind
		// the custom layout.
		articleIntroductionDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.article_introduction_dialog, null);
		articleIntroductionDialog.setContentView(contentView);
		TextView tvKnown = (TextView) contentView.findViewById(R.id.tv_known);
		tvKnown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				articleIntroductionDialog.dismiss();
			}
		});
		Window dialogWindow = articleIntroductionDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The dialog takes 90% of the screen width; on a 1080-pixel-wide screen that is (int)(1080
		// * 0.9) = 972.
		lp.width = (int) (display.getWidth() * 0.9);
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Binds each ArticleInfo to a row with title, creation time, thumbnail and description.
	 */
	class ArticleAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<ArticleInfo> list;

		public ArticleAdapter(Context context) {
			this.context = context;
			list = new ArrayList<ArticleInfo>();
		}

		/**
		 * Keeps the caller's list by reference, so the caller must call notifyDataSetChanged after
		 * swapping it in.
		 */
		public void setList(ArrayList<ArticleInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// An empty list returns null here instead of throwing on get(0).
			return (list.size() > 0) ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their child views are cached in a ViewHolder tag;
			// recycled rows reuse that holder and skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_item_goods_article_list, parent, false);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_goods_article_title);
				holder.tvCreateTime = (TextView) convertView
						.findViewById(R.id.tv_goods_article_create_time);
				holder.ivThumbImage = (ImageView) convertView
						.findViewById(R.id.iv_goods_article_thumb_image);
				holder.tvDescription = (TextView) convertView
						.findViewById(R.id.tv_goods_article_description);
				holder.rlViewAllContainer = (RelativeLayout) convertView
						.findViewById(R.id.rl_view_all_container);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A null entry leaves the row's views as they were and binds nothing.
			if (list.size() > 0) {
				ArticleInfo articleInfo = list.get(position);
				if (articleInfo != null) {
					holder.tvTitle.setText(articleInfo.getTitle());
					holder.tvCreateTime.setText(articleInfo.getCreateTime());
					// The thumbnail loads asynchronously into the row's image view.
					bitmapUtils.display(holder.ivThumbImage, articleInfo.getThumbUrl());
					holder.tvDescription.setText(articleInfo.getDescription());
				}
			}
			return convertView;
		}

		public class ViewHolder {
			TextView tvTitle;
			TextView tvCreateTime;
			ImageView ivThumbImage;
			TextView tvDescription;
			RelativeLayout rlViewAllContainer;
		}
	}

	/**
	 * Handles the article list request: the loading dialog is shown on start and hidden on each
	 * result path.
	 */
	class GetGoodsArticleListCallback implements ICallback {

		@Override
		public void onStart() {
			toggleLoadingDialog(true);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			toggleLoadingDialog(false);
		}

		@Override
		public void onDataSuccess(Object obj) {
			// The result must be an ArrayList of ArticleInfo, because the cast is unchecked.
			articleInfoList = (ArrayList<ArticleInfo>) obj;
			toggleLoadingDialog(false);
			articleAdapter.setList(articleInfoList);
			// The adapter is attached only here, so the list shows nothing before the first
			// successful result.
			lvArticle.setAdapter(articleAdapter);
			articleAdapter.notifyDataSetChanged();
		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			// Besides hiding the loading dialog, the error response is passed to checkForReLogin
			// along with the context.
			CommonUtils.checkForReLogin(response, mContext);
		}
	}
}
