/*
 * Shows one distributed product's details and lets the user change its category and the customized
 * price of each of its specs. initView wires the views and starts two requests at once: the
 * product details, which fill the header, the spec rows and the category label, and the category
 * list, which feeds a popup built on first use. Each spec row's text watcher writes the typed
 * price back into modifyStockItemInfoList and recomputes priceToggle. The Done button turns that
 * list into a JSON array string and submits it only while priceToggle is true. Picking a category
 * in the popup sends the change at once, and the popup's add button creates a new category through
 * an edit dialog.
 */
package com.milaren.kuaidian.ui.activities.mystore;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.milaren.kuaidian.R;
import com.milaren.kuaidian.domains.GoodsCategoryInfo;
import com.milaren.kuaidian.domains.ModifyPriceInfo;
import com.milaren.kuaidian.domains.ModifyStockItemInfo;
import com.milaren.kuaidian.task.GoodsCategoryTask;
import com.milaren.kuaidian.task.StoreGoodsTask;
import com.milaren.kuaidian.task.base.ICallback;
import com.milaren.kuaidian.ui.activities.base.BaseActivity;
import com.milaren.kuaidian.ui.adapter.CategoryNameAdapter;
import com.milaren.kuaidian.ui.widget.SweetAlert.SweetAlertDialog;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetUtils;
import com.milaren.kuaidian.util.Response;

import java.util.ArrayList;

/**
 * 分销商品价格详情页面
 */
public class ModifySplGoodsPriceActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Read from the "id" intent extra in initView and sent as-is with the detail request; it stays
	 * null if the extra is absent.
	 */
	private String id;// 商品ID
	// 分销商品信息
	private ModifyPriceInfo modifyPriceInfo;
	// 对应多个规格的分销商品信息
	private ArrayList<ModifyStockItemInfo> modifyStockItemInfoList;
	
	// 商品图片
	private ImageView ivGoodsImage;
	// 商品名称
	private TextView tvGoodsName;
	// 正在分销此商品人数
	private TextView tvGoodsSplNumber;
	/**
	 * Built on the first tap on the category row and reused on every later tap.
	 */
	private PopupWindow categoryPopupWindow;

	// 对应多个规格的listview
	private ListView lvStandard;
	
	// 商品分类
	private RelativeLayout rlCategoryContainer;
	/**
	 * Shows "未分类" when the product's category id is "0" or the category lookup fails, otherwise
	 * the looked-up or picked name.
	 */
	private TextView tvCategoryName;
	// 分类适配器对象
	private CategoryNameAdapter categoryNameAdapter;

	private GoodsCategoryTask goodsCategoryTask;// 商品分类task对象
	/**
	 * Filled by GetCategoryListCallback and grown by AddCategoryCallback; the popup item positions
	 * index into this same list.
	 */
	private ArrayList<GoodsCategoryInfo> categoryInfoArrayList;// 商品分类列表对象集合
	// 店铺/商品数据管理
	private StoreGoodsTask storeGoodsTask;
	/**
	 * Starts false and is only changed by a row's text watcher, so Done submits nothing until at
	 * least one price has been edited.
	 */
	private boolean priceToggle = false;// 价格设置开关
	/**
	 * Reads modifyStockItemInfoList through the field on every call, so replacing that field and
	 * then calling notifyDataSetChanged is enough to show new rows.
	 */
	private ModifyPriceAdapter modifyPriceAdapter;// 适配器对象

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
	protected BaseActivity.TransitionMode getOverridePendingTransitionMode() {
		return null;
	}

	/**
	 * No extras are used here; the product id is read from the intent in initView instead.
	 */
	@Override
	protected void getBundleExtras(Bundle extras) {

	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.ac_modify_spl_goods_price;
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

	/**
	 * 初始化View
	 * */
	private void initView() {
		// 设置标题栏的属性
		titleBarContainerLeft.setOnClickListener(this);
		titleBarTextCenter.setText("编辑商品");

		titleBarTextRight.setText("完成");
		titleBarContainerRight.setOnClickListener(this);

		id = getIntent().getStringExtra("id");
		categoryInfoArrayList = new ArrayList<GoodsCategoryInfo>();

		goodsCategoryTask = new GoodsCategoryTask();
		storeGoodsTask = new StoreGoodsTask();

		ivGoodsImage = (ImageView) findViewById(R.id.iv_goods_img);
		tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		tvGoodsSplNumber = (TextView) findViewById(R.id.tv_spl_number);
		rlCategoryContainer = (RelativeLayout) findViewById(R.id.rl_category_container);
		rlCategoryContainer.setOnClickListener(this);
		tvCategoryName = (TextView) findViewById(R.id.tv_category_name);

		lvStandard = (ListView) findViewById(R.id.lv_standard);
		// The adapter is created before the list field is set, but it first asks for a count only
		// after being attached, by which time the list exists and is empty.
		modifyPriceAdapter = new ModifyPriceAdapter(this);
		modifyStockItemInfoList = new ArrayList<ModifyStockItemInfo>();
		lvStandard.setAdapter(modifyPriceAdapter);

		// 获取分销商品详情
		storeGoodsTask.getSplProductInfo(id, new GetSplProductInfoCallback());
		// 获取分类列表信息
		goodsCategoryTask
				.getCategoryListByGet(new GetCategoryListCallback());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_category_container:// 选择分类按钮

			// Both branches show the popup at the bottom of the screen; only the first tap has to
			// build it.
			if (categoryPopupWindow == null) {
				initCategoryPopWin();
				categoryPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			} else {
				categoryPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.rl_title_left_container:
			// 点击返回按钮
			onBackPressed();
			break;
		// Done submits only when every spec price is at or above its splPrice; otherwise it shows
		// a toast using the first row's splPrice, whichever row failed.
		case R.id.rl_title_right_container:
			// 点击完成按钮
			if (priceToggle) {

				/**
				 * 店铺/商品-编辑分销商品规格
				 * */
				// product_id 商品ID
				// spl_product_id 分销商品ID
				// spl_stock 规格标识
				// 如：[{"stock_id":"mskh4l","customize_price":"22.99"},{"stock_id":"wty1sl","customize_price":"54.66"}]
				// stock_id 规格ID(必选)
				// customize_price定制价(必选)

				String resultString = generatePriceListString(modifyStockItemInfoList);
				Log.i("resultString=", resultString);

				// priceToggle can only be true after a row was edited, and rows only exist once
				// the details loaded, so modifyPriceInfo is set here.
				storeGoodsTask.editSplProductInfo(modifyPriceInfo
						.getProductId(), modifyPriceInfo.getSplProductId(),
						resultString, new EditSplProductPriceCallback());

			} else if (!modifyStockItemInfoList.isEmpty()) {
				// With an empty spec list nothing happens on Done.
				showToast("商品售价不得低于"
						+ modifyStockItemInfoList.get(0).getSplPrice() + "元");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 拼接价格规格列表的字符串
	 * 
	 * @param list
	 *            价格规格列表
	 * @return json格式的价格规格字符串
	 */
	private String generatePriceListString(
			ArrayList<ModifyStockItemInfo> list) {

		// 如：[{"stock_id":"mskh4l","customize_price":"22.99"},{"stock_id":"wty1sl","customize_price":"54.66"}]
		StringBuilder stringBuilder = new StringBuilder();

		// Each item adds {"stock_id":"…","customize_price":"…"} plus a comma, and the last comma
		// is dropped before the closing bracket.
		stringBuilder.append("[");

		for (ModifyStockItemInfo md : list) {

			// Example: one item with stockId "a1" and price "9.90" yields
			// [{"stock_id":"a1","customize_price":"9.90"}]; the price is the text last stored by
			// the row's watcher.
			stringBuilder.append("{").append("\"stock_id\":")
					.append("\"" + md.getStockId() + "\"").append(",")
					.append("\"customize_price\":")
					.append("\"" + md.getPrice() + "\"").append("},");
		}

		// 删除字符串尾部的","
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);

		stringBuilder.append("]");

		return stringBuilder.toString();
	}

	/**
	 * 初始化产品分类列表弹出窗口
	 * */
	private void initCategoryPopWin() {

		// Inflated with no parent because the PopupWindow supplies the size below.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.category_pop_window, null);// 获得contentView

		ListView lvPopCategory = (ListView) contentView
				.findViewById(R.id.lv_pop_category_content);

		TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		TextView tvAddCategory = (TextView) contentView
				.findViewById(R.id.tv_add_category);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				categoryPopupWindow.dismiss();
			}
		});
		tvAddCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showAddCategoryAlertDialog();

			}
		});

		categoryNameAdapter = new CategoryNameAdapter(ModifySplGoodsPriceActivity.this);
		// Given the activity's own category list, so categories loaded or added later are the ones
		// the popup positions refer to.
		categoryNameAdapter.setList(categoryInfoArrayList);
		categoryNameAdapter.notifyDataSetChanged();
		lvPopCategory.setAdapter(categoryNameAdapter);
		lvPopCategory
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Without the loaded goods there is nothing to move.
						if (modifyPriceInfo == null) {
							categoryPopupWindow.dismiss();
							return;
						}
						/**
						 * 修改商品分类
						 * */
						// product_id string 商品ID
						// category_id int 商品分类ID
						storeGoodsTask
								.editGoodsCategoryByGet(
										modifyPriceInfo.getProductId(),
										categoryInfoArrayList.get(position).getId(),
										new EditGoodsCategoryCallback());

						categoryPopupWindow.dismiss();
						// The label changes right away and is not reverted by
						// EditGoodsCategoryCallback when the change fails.
						tvCategoryName.setText(categoryInfoArrayList.get(position).getName());
					}
				});
		// 创建PopupWindow对象
		categoryPopupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focusable with a background drawable so a touch outside the popup or the Back key
		// dismisses it.
		categoryPopupWindow.setFocusable(true);
		categoryPopupWindow.setBackgroundDrawable(new ColorDrawable());

	}

	/**
	 * 显示添加分类的对话框
	 */
	private void showAddCategoryAlertDialog() {

		// This dialog is only opened from the popup, so categoryNameAdapter already exists when
		// AddCategoryCallback refreshes it.
		new SweetAlertDialog(this, SweetAlertDialog.EDIT_TYPE, "")
				.setTitleText("添加分类")
				.setConfirmText("确认")
				.setCancelText("取消")
				.showCancelButton(true)
				.setEditTextHint("请输入分类名称")
				.setEditTextInputType(InputType.TYPE_CLASS_TEXT)
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								String name = sweetAlertDialog
										.getEditTextString();
								// An empty name keeps the dialog open and only shows a toast.
								if (!TextUtils.isEmpty(name)) {

									goodsCategoryTask.addCategoryByPost(name, new AddCategoryCallback());
									sweetAlertDialog.dismiss();
								} else {
									showToast("分类名称为空");
								}

							}

						}

				).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();

					}
				}).setDismiiTouchOutside(true).show();// 设置点击外部时即消失

	}

	/**
	 * 获取分类列表信息请求回调
	 */
	class GetCategoryListCallback implements ICallback {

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
			ArrayList<GoodsCategoryInfo> list = (ArrayList<GoodsCategoryInfo>) obj;
			toggleLoadingDialog(false);
			// Appends to the existing list; a second load would add the same categories again.
			categoryInfoArrayList.addAll(list);

		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			CommonUtils.checkForReLogin(response, mContext);

		}

	}

	/**
	 * 获取分类信息请求回调
	 */
	class GetCategoryInfoCallback implements ICallback {

		@Override
		public void onStart() {
			toggleLoadingDialog(false);

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			toggleLoadingDialog(false);

		}

		@Override
		public void onDataSuccess(Object obj) {

			toggleLoadingDialog(false);

			GoodsCategoryInfo goodsCategoryInfo = (GoodsCategoryInfo) obj;
			// 获取某种商品的分类成功
			tvCategoryName.setText(goodsCategoryInfo.getName());

		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			CommonUtils.checkForReLogin(response, mContext);
			// 获取某种商品的分类失败 即该商品尚未分类
			tvCategoryName.setText("未分类");

		}

	}

	/**
	 * 修改商品价格请求回调
	 */
	private class EditSplProductPriceCallback implements ICallback {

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
			toggleLoadingDialog(false);
			showToast("编辑商品价格成功");
			// The page closes only on success; on a data error it stays open with the edited
			// prices so Done can be tapped again.
			finish();

		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			CommonUtils.checkForReLogin(response, mContext);

			showToast("编辑商品价格失败");

		}

	}

	/**
	 * 获取商品详情页面请求回调
	 */
	private class GetSplProductInfoCallback implements ICallback {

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
			toggleLoadingDialog(false);
			modifyPriceInfo = (ModifyPriceInfo) obj;
			if (modifyPriceInfo != null) {
				
				// 填充View
				bitmapUtils.display(ivGoodsImage, modifyPriceInfo.getThumb());
				tvGoodsName.setText(modifyPriceInfo.getName());
				tvGoodsSplNumber
						.setText(modifyPriceInfo.getFavoriteCount() + "人正在分销此商品");
				// Replaces the list object the adapter reads; the rows and watchers built
				// afterwards all work on this new list.
				modifyStockItemInfoList = modifyPriceInfo.getStockItems();
				modifyPriceAdapter.notifyDataSetChanged();
				
				// A category id of "0" is shown as uncategorized without a request; any other id
				// is looked up by GetCategoryInfoCallback.
				if (modifyPriceInfo.getCategoryId().equals("0")) {
					tvCategoryName.setText("未分类");
				} else {
					goodsCategoryTask.getCategoryInfoByGet(modifyPriceInfo.getCategoryId(),
							new GetCategoryInfoCallback());
				}
				

			}

		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			CommonUtils.checkForReLogin(response, mContext);

		}

	}

	/**
	 * 添加分类列表请求回调
	 */
	class AddCategoryCallback implements ICallback {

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
			GoodsCategoryInfo goodsCategoryInfo = (GoodsCategoryInfo) obj;
			toggleLoadingDialog(false);

			// 添加分类成功 并刷新数据
			categoryInfoArrayList.add(goodsCategoryInfo);
			categoryNameAdapter.notifyDataSetChanged();

		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			CommonUtils.checkForReLogin(response, mContext);

		}

	}

	/**
	 * 修改商品分类请求回调
	 */
	class EditGoodsCategoryCallback implements ICallback {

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

			toggleLoadingDialog(false);

			showToast("编辑商品分类成功");

		}

		@Override
		public void onDataError(Response response) {
			toggleLoadingDialog(false);
			CommonUtils.checkForReLogin(response, mContext);

			showToast("编辑商品分类失败");

		}

	}

	/**
	 * 对应多个规格的适配器
	 */
	class ModifyPriceAdapter extends BaseAdapter {

		private Context context;

		/**
		 * Scratch value shared by every row and watcher; it is rewritten before each use and
		 * carries nothing between rows.
		 */
		private float profit = 0f;// 利润

		public ModifyPriceAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {

			return modifyStockItemInfoList.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns null only when the list is empty.
			return modifyStockItemInfoList.size() > 0 ? modifyStockItemInfoList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_item_mofify_price, parent, false);
				holder.tvStandardLabel = (TextView) convertView
						.findViewById(R.id.tv_standard_label);
				holder.tvStandard = (TextView) convertView
						.findViewById(R.id.tv_standard);

				holder.tvPriceLabel = (TextView) convertView
						.findViewById(R.id.tv_price_label);
				holder.etPrice = (EditText) convertView
						.findViewById(R.id.et_price);
				holder.tvPriceTips = (TextView) convertView
						.findViewById(R.id.tv_price_tips);

				holder.tvStockLabel = (TextView) convertView
						.findViewById(R.id.tv_stock_label);
				holder.tvStock = (TextView) convertView
						.findViewById(R.id.tv_stock);

				holder.tvProfitLabel = (TextView) convertView
						.findViewById(R.id.tv_profit_label);
				holder.tvProfit = (TextView) convertView
						.findViewById(R.id.tv_profit);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are rebuilt from the shared list on each bind, so a recycled view always shows
			// the item at its current position.
			ModifyStockItemInfo modifyStockItemInfo = modifyStockItemInfoList
					.get(position);
			
			if (modifyStockItemInfo != null) {
				holder.tvStandard.setText(modifyStockItemInfo.getSpecDesc());
				holder.tvPriceTips.setText("售价不得低于"
						+ modifyStockItemInfo.getSplPrice() + "元");
				holder.tvStock.setText(modifyStockItemInfo.getStockCount());
				// Profit is price minus splPrice: price "25.00" and splPrice "20.00" give 5.0,
				// shown as "5.00".
				profit = Float.parseFloat(modifyStockItemInfo.getPrice())
						- Float.parseFloat(modifyStockItemInfo.getSplPrice());
				holder.tvProfit.setText(String.format("%.2f", profit));
				// The watcher of the row this view showed before is taken off first.
				if (holder.priceWatcher != null) {
					holder.etPrice.removeTextChangedListener(holder.priceWatcher);
				}
				// setText runs after the old watcher is removed and before the new one is added,
				// so loading the text fires neither and writes into no item.
				holder.etPrice.setText(modifyStockItemInfo.getPrice());
				
				// Final copy so the watcher below can reach this row's views.
				final ViewHolder viewHolder = holder;
				// Each non-empty edit writes the typed text back into the row's item, so the Done
				// button submits what was typed. priceToggle is set from all rows after each edit:
				// every price at or above its row's splPrice enables submitting.
				holder.priceWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

						// Empty text or a lone "." is skipped, so the item keeps its previous price
						// and priceToggle keeps its previous value.
						if (!CommonUtils.isEmpty(s.toString()) && !s.toString().equals(".")) {

							// Float.parseFloat would throw on the two skipped inputs, empty text
							// and ".", which is why they are filtered above.
							profit = Float.parseFloat(s.toString())
									- Float
											.parseFloat(modifyStockItemInfoList
													.get(position)
													.getSplPrice());
							viewHolder.tvProfit.setText(String.format("%.2f",
									profit));
							// The text is stored unchanged, so Done sends exactly what was typed,
							// for example "25" rather than "25.00".
							modifyStockItemInfoList.get(position).setPrice(
									viewHolder.etPrice.getText().toString());

							// Submitting needs every row at or above its splPrice.
							priceToggle = true;
							// Example: splPrices 20 and 30 with prices 25 and 28 leave priceToggle
							// false; typing 31 into the second row makes it true.
							for (ModifyStockItemInfo item : modifyStockItemInfoList) {
								if (Float.parseFloat(item.getPrice()) < Float.parseFloat(item.getSplPrice())) {
									priceToggle = false;
								}
							}
						}

					}
				};
				holder.etPrice.addTextChangedListener(holder.priceWatcher);
				
			
			}

			return convertView;
		}

		/**
		 * Cached on the row view through setTag so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			TextView tvStandardLabel;
			TextView tvStandard;
			TextView tvPriceLabel;
			EditText etPrice;
			/**
			 * Remembered so the next bind of this view can remove it; otherwise it would keep
			 * writing into the item it was made for.
			 */
			TextWatcher priceWatcher;
			TextView tvPriceTips;
			TextView tvStockLabel;
			TextView tvStock;
			TextView tvProfitLabel;
			TextView tvProfit;
		}

	}
}
