/*
 * Lets the user decorate an image passed in by intent extras with stickers, text and frames, then
 * renders the finished layout to a PNG on external storage. Four RadioButton tabs rebuild allData
 * from fixed resource lists and rebind the grid. A grid tap either sets or hides the frame overlay
 * (type 4) or adds a new movable StickerView to jieTuView, tracked in mViews, with one current
 * view shown in edit mode. Saving goes through canSave, which checks the cached member flag and
 * the free-use values fetched by getFreeCount in onCreate and onResume. An allowed save clears the
 * edit border, draws jieTuView to a bitmap, writes it and triggers a media scan.
 */
package com.draravex.ciyuanlj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.adapter.ChoseTieAdapter;
import com.draravex.ciyuanlj.base.BaseActivity;
import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.bean.FreeBean;
import com.draravex.ciyuanlj.bean.TieZhiAllBean;
import com.draravex.ciyuanlj.imagecontrol.StickerView;
import com.draravex.ciyuanlj.utils.TongJiUtil;
import com.draravex.ciyuanlj.utils.baseutil.AppManager;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.ToastHelper;
import com.draravex.ciyuanlj.utils.dialogutil.DialogImagePath;
import com.draravex.ciyuanlj.utils.dialogutil.VideoVipDialog;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;
import com.draravex.ciyuanlj.utils.netutil.DateUtils;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;
import com.draravex.ciyuanlj.utils.screenutil.DensityUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贴纸界面
 */

public class TiezhiActivity extends BaseActivity {
	/**
	 * Same object as this, kept so the anonymous listeners and callbacks below can pass the
	 * activity as a context.
	 */
	private Activity activity;

	private GridView gridView;

	ChoseTieAdapter adapter;
	List<TieZhiAllBean> allData;
	ImageView ivShow;

	/**
	 * Paths from the "image_path" and "cir_path" extras; the image-type tabs switch the base image
	 * between them.
	 */
	private String imagePath;
	private String cirPath;

	private ArrayList<View> mViews;// 加入布局中的贴纸view（可能多个）
	private StickerView mCurrentView;// 有边框线的贴纸view（最后点击的贴纸view）

	/**
	 * Item last tapped in the grid; addStickerView reads its type and id, so it must be set before
	 * that call.
	 */
	TieZhiAllBean tieBean;

	/**
	 * Overlay for frames, shown only while a type 4 item with a non-zero id is the latest choice.
	 */
	ImageView kuangView;

	/**
	 * Free-use values from the last successful getFreeCount response. Both stay 0 until one
	 * arrives, so a non-member who taps save before then sees the membership dialog.
	 */
	private int feeCount;
	private int openFree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiezhi);
		activity=this;
		AppUtil.setBarTextColor(this,true);
		AppUtil.setStatusBarColor(activity,R.color.white);
		imagePath=getIntent().getStringExtra("image_path");

		cirPath=getIntent().getStringExtra("cir_path");
		initView();
		// Free-use values are requested only when a user id is cached; without one, feeCount and
		// openFree stay 0.
		if (!TextUtils.isEmpty(SharePManager.getCachedUserid())){
			TongJiUtil.getIsVip(activity);
			getFreeCount(activity,getString(R.string.menu_DIYtouxing));
		}


	}

	/**
	 * jieTuView holds every added sticker and is the view that generateBitmap draws into the saved
	 * image.
	 */
	RelativeLayout jieTuView;
	RadioButton tieRg;
	RadioButton shiRg;
	RadioButton ziRg;
	RadioButton kuangRg;
	private void initView() {
		ivShow=findViewById(R.id.result_image);

		gridView= (GridView) findViewById(R.id.tiezhi_view);
		RelativeLayout back= (RelativeLayout) findViewById(R.id.back_lay);
		TextView saveTv= (TextView) findViewById(R.id.save_img_tv);
		jieTuView=findViewById(R.id.root_view_lay);
		kuangView=findViewById(R.id.kuang_img);
		saveTv.setOnClickListener(click);
		back.setOnClickListener(click);


		tieRg=findViewById(R.id.tab_rb_tie);
		shiRg=findViewById(R.id.tab_rb_toushi);
		ziRg=findViewById(R.id.tab_rb_wenzi);
		kuangRg=findViewById(R.id.tab_rb_kuang);
		ImageUtil.loadNoCacheImg(activity,imagePath,ivShow);
		// allData must be filled before the adapter below is built. setChecked runs before
		// checkListener is attached further down, so it does not trigger a second rebuild of the
		// list.
		setTieBean();
		tieRg.setChecked(true);
		adapter=new ChoseTieAdapter(activity,allData);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// tieBean is assigned first because addStickerView branches on its type and id.
				tieBean=  allData.get(position);
				addStickerView(allData.get(position).getTieImg());
			}
		});


		// Both groups share checkListener, which tells them apart by the group's id.
		RadioGroup rb= (RadioGroup) findViewById(R.id.tabs_image_type);
		RadioGroup rbTie= (RadioGroup) findViewById(R.id.tabs_tiezhi_type);
		rb.setOnCheckedChangeListener(checkListener);
		rbTie.setOnCheckedChangeListener(checkListener);
		mViews = new ArrayList<View>();
	}

	RadioGroup.OnCheckedChangeListener checkListener=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			int id = radioGroup.getId();
			// The image-type group swaps only the base image; placed stickers and the frame stay
			// where they are.
			if (id==R.id.tabs_image_type) {
				if (checkedId == R.id.tab_rb_fang) {
					ImageUtil.loadNoCacheImg(activity,imagePath,ivShow);
				} else if (checkedId == R.id.tab_rb_yuan) {
					ImageUtil.loadNoCacheImg(activity,cirPath,ivShow);
				}
			}else {
				// Each setter replaces allData with a new list, so the old adapter would keep
				// showing the previous list; a new adapter is built over the new one.
				if (checkedId == R.id.tab_rb_tie) {
					setTieBean();
				} else if (checkedId == R.id.tab_rb_toushi) {
					setShiBean();
				} else if (checkedId == R.id.tab_rb_wenzi) {
					setZiBean();
				} else if (checkedId == R.id.tab_rb_kuang) {
					setKuangBean();
				}
				adapter=new ChoseTieAdapter(activity,allData);
				gridView.setAdapter(adapter);

			}
		}

	};

	View.OnClickListener click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_lay:
					finish();
					break;

				case R.id.save_img_tv:
					canSave();
					break;
			}
		}
	};
	/**
	 * With cached vip 0, saving needs openFree == 1 and feeCount > 0. For example, openFree 1 with
	 * feeCount 0 shows the dialog, and openFree 0 shows it whatever feeCount is. Any other vip
	 * value saves directly.
	 */
	private void canSave() {
		if (SharePManager.getCachedVip()==0){
			if (openFree==1){
				if (feeCount>0){
					TongJiUtil.clickMenu(activity,"tx_diy");
					// The edit border is cleared before drawing so it does not end up in the saved
					// image.
					setLay();
					generateBitmap();
				}else {
					showVipDialog();
				}
			}else {
				showVipDialog();
			}
		}else {
			TongJiUtil.clickMenu(activity,"tx_diy");
			setLay();
			generateBitmap();
		}

	}
	/**
	 * Membership prompt; only toVip acts, showing a toast and opening VipActivity.
	 */
	private void showVipDialog(){
		VideoVipDialog videoVipDialog=new VideoVipDialog(activity);
        videoVipDialog.showInfo();
        videoVipDialog.setOnClick(new VideoVipDialog.OnClick() {
            @Override
            public void lookVideo() {

            }

            @Override
            public void toVip() {
                ToastHelper.showCenterToast("开通会员可使用软件全部功能");
                toOther(VipActivity.class);
            }
        });
	}


	/**
	 * Starts the given activity with the int extra "type" set to 1.
	 */
	private void toOther(Class aClass) {
		Intent intent=new Intent(activity,aClass);
		intent.putExtra("type",1);
		startActivity(intent);
	}


	/**
	 * imageResId is the tapped item's drawable resource id, taken from getTieImg.
	 */
	private void addStickerView(final Integer imageResId) {
		// Frame items replace one shared overlay instead of stacking views; the id 0 entry hides
		// the overlay.
		if (tieBean.getTieType()==4){
			if ( tieBean.getTieId()!=0){
				if (mCurrentView!=null){
					// Takes the edit border off the current sticker while the frame is applied.
					mCurrentView.setInEdit(false);
				}
				kuangView.setVisibility(View.VISIBLE);
				ImageUtil.loadNoCacheImg( activity,tieBean.getTieImg(),kuangView);
			}else {
				kuangView.setVisibility(View.GONE);
			}

		}else {
			// Every other type adds a separate StickerView, so several stickers can be on the
			// layout at once.
			final StickerView stickerView = new StickerView(this);
			stickerView.setImageResource(imageResId);
			stickerView.setOperationListener( new StickerView.OperationListener() {
				@Override
				public void onDeleteClick() {
					// Removed from both the list and the layout, so it is neither tracked nor
					// drawn into the saved bitmap.
					mViews.remove(stickerView);
					jieTuView.removeView(stickerView);
				}

				@Override
				public void onEdit(StickerView stickerView) {
					// Moves the edit border to the touched sticker so only one sticker shows it at
					// a time.
					mCurrentView.setInEdit(false);
					mCurrentView = stickerView;
					mCurrentView.setInEdit(true);
				}

				@Override
				public void onTop() {

				}
			});
			// Each new sticker starts as a 200dp square, converted to pixels for the device
			// density.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(activity,200.0), DensityUtil.dip2px(activity,200.0));
			params.alignWithParent = true;
			jieTuView.addView(stickerView, params);
			mViews.add(stickerView);
			// The new sticker becomes current, which clears the previous sticker's border.
			setCurrentEdit(stickerView);
		}

	}

	/**
	 * 去掉每个贴纸的边框线
	 */
	public void setLay() {
		// mCurrentView is null until the first sticker is added.
		if (mCurrentView!=null){
			mCurrentView.setInEdit(false);
		}
	}

	/**
	 * 设为当前编辑的贴纸，显示其边框
	 * @param stickerView 新加入的贴纸
	 */
	private void setCurrentEdit(StickerView stickerView) {

		// Clearing the old border first keeps at most one sticker in edit mode.
		if (mCurrentView != null) {
			mCurrentView.setInEdit(false);
		}
		mCurrentView = stickerView;
		stickerView.setInEdit(true);
	}

	//生成图片
	private void generateBitmap() {
		// The bitmap matches the container's current pixel size. createBitmap rejects zero width
		// or height, so the container must already be laid out, which holds once save can be
		// tapped. ARGB_8888 keeps transparent areas.
		Bitmap bitmap =Bitmap.createBitmap( jieTuView.getWidth(),jieTuView.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas =new Canvas (bitmap);
		// draw renders the container and its children: base image, frame overlay and stickers, in
		// layout order.
		jieTuView.draw(canvas);


		// The file name includes the value of DateUtils.currentTime() and ends in .png.
		saveBitmap(bitmap,"tiezhi_"+ DateUtils.currentTime()+".png");
	}
	//将生成的图片保存到本地
	public void saveBitmap(Bitmap bitmap,String bitName){
		// Written to an Images folder at the external storage root; the folder is created first if
		// it does not exist.
		File file=new File(Environment.getExternalStorageDirectory() + "/Images/",bitName);
		File parent=file.getParentFile();
		if (parent!=null && !parent.exists()){
			parent.mkdirs();
		}
		try {
			// A failure here is only logged; opening the stream below then either creates the file
			// or fails.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fos=null;
		try {
			// If the stream cannot be opened, a toast is shown and the method returns, so neither
			// the dialog nor the scan runs.
			fos=new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ToastHelper.showCenterToast("保存失败");
			return;
		}
		// PNG is lossless, so Android ignores the quality value of 100 for this format.
		bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
		try {
			// Flush and close failures are only logged, and the success dialog is still shown.
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The dialog's button calls toMain.
		DialogImagePath dialogQiandao=new DialogImagePath(activity);
		dialogQiandao.showWarn();
		dialogQiandao.setOnClick(new DialogImagePath.OnClick() {
			@Override
			public void onClick() {
				toMain();
			}
		});
		// Media-scan broadcast so gallery apps index the new file; the path is built the same way
		// as the file above.
		scanFile(activity,Environment.getExternalStorageDirectory() + "/Images/"+bitName);
	}

	private void toMain() {
		// Passes HomeActivity.class to AppManager.finishOtherActivity.
		AppManager.getInstance().finishOtherActivity(HomeActivity.class);
	}

	private void scanFile(Activity ctx,String path){
		Intent scanFileIntent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri= Uri.fromFile(new File(path));
		scanFileIntent.setData(uri);
		ctx.sendBroadcast(scanFileIntent);
	}

	/**
	 * Sticker tab: 24 items of type 1 with ids 1 to 24, added in id order, so grid position p
	 * holds id p + 1.
	 */
	private void setTieBean() {
		allData = new ArrayList<>();

		TieZhiAllBean xian_1=new TieZhiAllBean();
		xian_1.setTieType(1);
		xian_1.setTieId(1);
		xian_1.setTieImg(R.mipmap.tiezhi_1);
		TieZhiAllBean xian_2=new TieZhiAllBean();
		xian_2.setTieType(1);
		xian_2.setTieId(2);
		xian_2.setTieImg(R.mipmap.tiezhi_2);
		TieZhiAllBean xian_3=new TieZhiAllBean();
		xian_3.setTieType(1);
		xian_3.setTieId(3);
		xian_3.setTieImg(R.mipmap.tiezhi_3);
		TieZhiAllBean xian_4=new TieZhiAllBean();
		xian_4.setTieType(1);
		xian_4.setTieId(4);
		xian_4.setTieImg(R.mipmap.tiezhi_4);
		TieZhiAllBean xian_5=new TieZhiAllBean();
		xian_5.setTieType(1);
		xian_5.setTieId(5);
		xian_5.setTieImg(R.mipmap.tiezhi_5);
		TieZhiAllBean xian_6=new TieZhiAllBean();
		xian_6.setTieType(1);
		xian_6.setTieId(6);
		xian_6.setTieImg(R.mipmap.tiezhi_6);
		TieZhiAllBean xian_7=new TieZhiAllBean();
		xian_7.setTieType(1);
		xian_7.setTieId(7);
		xian_7.setTieImg(R.mipmap.tiezhi_7);
		TieZhiAllBean xian_8=new TieZhiAllBean();
		xian_8.setTieType(1);
		xian_8.setTieId(8);
		xian_8.setTieImg(R.mipmap.tiezhi_8);
		TieZhiAllBean xian_9=new TieZhiAllBean();
		xian_9.setTieType(1);
		xian_9.setTieId(9);
		xian_9.setTieImg(R.mipmap.tiezhi_9);
		TieZhiAllBean xian_10=new TieZhiAllBean();
		xian_10.setTieType(1);
		xian_10.setTieId(10);
		xian_10.setTieImg(R.mipmap.tiezhi_10);
		TieZhiAllBean xian_11=new TieZhiAllBean();
		xian_11.setTieType(1);
		xian_11.setTieId(11);
		xian_11.setTieImg(R.mipmap.tiezhi_11);
		TieZhiAllBean xian_12=new TieZhiAllBean();
		xian_12.setTieType(1);
		xian_12.setTieId(12);
		xian_12.setTieImg(R.mipmap.tiezhi_12);
		TieZhiAllBean xian_13=new TieZhiAllBean();
		xian_13.setTieType(1);
		xian_13.setTieId(13);
		xian_13.setTieImg(R.mipmap.tiezhi_13);
		TieZhiAllBean xian_14=new TieZhiAllBean();
		xian_14.setTieType(1);
		xian_14.setTieId(14);
		xian_14.setTieImg(R.mipmap.tiezhi_14);
		TieZhiAllBean xian_15=new TieZhiAllBean();
		xian_15.setTieType(1);
		xian_15.setTieId(15);
		xian_15.setTieImg(R.mipmap.tiezhi_15);
		TieZhiAllBean xian_16=new TieZhiAllBean();
		xian_16.setTieType(1);
		xian_16.setTieId(16);
		xian_16.setTieImg(R.mipmap.tiezhi_16);
		TieZhiAllBean xian_17=new TieZhiAllBean();
		xian_17.setTieType(1);
		xian_17.setTieId(17);
		xian_17.setTieImg(R.mipmap.tiezhi_17);
		TieZhiAllBean xian_18=new TieZhiAllBean();
		xian_18.setTieType(1);
		xian_18.setTieId(18);
		xian_18.setTieImg(R.mipmap.tiezhi_18);
		TieZhiAllBean xian_19=new TieZhiAllBean();
		xian_19.setTieType(1);
		xian_19.setTieId(19);
		xian_19.setTieImg(R.mipmap.tiezhi_19);
		TieZhiAllBean xian_20=new TieZhiAllBean();
		xian_20.setTieType(1);
		xian_20.setTieId(20);
		xian_20.setTieImg(R.mipmap.tiezhi_20);
		TieZhiAllBean tie_21=new TieZhiAllBean();
		tie_21.setTieType(1);
		tie_21.setTieId(21);
		tie_21.setTieImg(R.mipmap.tiezhi_21);
		TieZhiAllBean tie_22=new TieZhiAllBean();
		tie_22.setTieType(1);
		tie_22.setTieId(22);
		tie_22.setTieImg(R.mipmap.tiezhi_22);
		TieZhiAllBean tie_23=new TieZhiAllBean();
		tie_23.setTieType(1);
		tie_23.setTieId(23);
		tie_23.setTieImg(R.mipmap.tiezhi_23);
		TieZhiAllBean tie_24=new TieZhiAllBean();
		tie_24.setTieType(1);
		tie_24.setTieId(24);
		tie_24.setTieImg(R.mipmap.tiezhi_24);





		allData.add(xian_1);
		allData.add(xian_2);
		allData.add(xian_3);
		allData.add(xian_4);
		allData.add(xian_5);
		allData.add(xian_6);
		allData.add(xian_7);
		allData.add(xian_8);
		allData.add(xian_9);
		allData.add(xian_10);
		allData.add(xian_11);
		allData.add(xian_12);
		allData.add(xian_13);
		allData.add(xian_14);
		allData.add(xian_15);
		allData.add(xian_16);
		allData.add(xian_17);
		allData.add(xian_18);
		allData.add(xian_19);
		allData.add(xian_20);
		allData.add(tie_21);
		allData.add(tie_22);
		allData.add(tie_23);
		allData.add(tie_24);

	}


	/**
	 * Text tab: 16 items of type 3 with ids 1 to 16, in id order.
	 */
	private void setZiBean() {
		allData = new ArrayList<>();

		TieZhiAllBean zi_1=new TieZhiAllBean();
		zi_1.setTieType(3);
		zi_1.setTieId(1);
		zi_1.setTieImg(R.mipmap.wenzi_1);
		TieZhiAllBean zi_2=new TieZhiAllBean();
		zi_2.setTieType(3);
		zi_2.setTieId(2);
		zi_2.setTieImg(R.mipmap.wenzi_2);
		TieZhiAllBean zi_3=new TieZhiAllBean();
		zi_3.setTieType(3);
		zi_3.setTieId(3);
		zi_3.setTieImg(R.mipmap.wenzi_3);
		TieZhiAllBean zi_4=new TieZhiAllBean();
		zi_4.setTieType(3);
		zi_4.setTieId(4);
		zi_4.setTieImg(R.mipmap.wenzi_4);
		TieZhiAllBean zi_5=new TieZhiAllBean();
		zi_5.setTieType(3);
		zi_5.setTieId(5);
		zi_5.setTieImg(R.mipmap.wenzi_5);
		TieZhiAllBean zi_6=new TieZhiAllBean();
		zi_6.setTieType(3);
		zi_6.setTieId(6);
		zi_6.setTieImg(R.mipmap.wenzi_6);
		TieZhiAllBean zi_7=new TieZhiAllBean();
		zi_7.setTieType(3);
		zi_7.setTieId(7);
		zi_7.setTieImg(R.mipmap.wenzi_7);
		TieZhiAllBean zi_8=new TieZhiAllBean();
		zi_8.setTieType(3);
		zi_8.setTieId(8);
		zi_8.setTieImg(R.mipmap.wenzi_8);
		TieZhiAllBean zi_9=new TieZhiAllBean();
		zi_9.setTieType(3);
		zi_9.setTieId(9);
		zi_9.setTieImg(R.mipmap.wenzi_9);
		TieZhiAllBean zi_10=new TieZhiAllBean();
		zi_10.setTieType(3);
		zi_10.setTieId(10);
		zi_10.setTieImg(R.mipmap.wenzi_10);
		TieZhiAllBean zi_11=new TieZhiAllBean();
		zi_11.setTieType(3);
		zi_11.setTieId(11);
		zi_11.setTieImg(R.mipmap.wenzi_11);
		TieZhiAllBean zi_12=new TieZhiAllBean();
		zi_12.setTieType(3);
		zi_12.setTieId(12);
		zi_12.setTieImg(R.mipmap.wenzi_12);
		TieZhiAllBean zi_13=new TieZhiAllBean();
		zi_13.setTieType(3);
		zi_13.setTieId(13);
		zi_13.setTieImg(R.mipmap.wenzi_13);
		TieZhiAllBean zi_14=new TieZhiAllBean();
		zi_14.setTieType(3);
		zi_14.setTieId(14);
		zi_14.setTieImg(R.mipmap.wenzi_14);
		TieZhiAllBean zi_15=new TieZhiAllBean();
		zi_15.setTieType(3);
		zi_15.setTieId(15);
		zi_15.setTieImg(R.mipmap.wenzi_15);
		TieZhiAllBean zi16=new TieZhiAllBean();
		zi16.setTieType(3);
		zi16.setTieId(16);
		zi16.setTieImg(R.mipmap.wenzi_16);


		allData.add(zi_1);
		allData.add(zi_2);
		allData.add(zi_3);
		allData.add(zi_4);
		allData.add(zi_5);
		allData.add(zi_6);
		allData.add(zi_7);
		allData.add(zi_8);
		allData.add(zi_9);
		allData.add(zi_10);
		allData.add(zi_11);
		allData.add(zi_12);
		allData.add(zi_13);
		allData.add(zi_14);
		allData.add(zi_15);
		allData.add(zi16);
	}

	/**
	 * Second tab: 20 items of type 2 with ids 1 to 20, in id order.
	 */
	private void setShiBean() {
		allData = new ArrayList<>();

		TieZhiAllBean shi_1=new TieZhiAllBean();
		shi_1.setTieType(2);
		shi_1.setTieId(1);
		shi_1.setTieImg(R.mipmap.toushi_1);
		TieZhiAllBean shi_2=new TieZhiAllBean();
		shi_2.setTieType(2);
		shi_2.setTieId(2);
		shi_2.setTieImg(R.mipmap.toushi_2);
		TieZhiAllBean shi_3=new TieZhiAllBean();
		shi_3.setTieType(2);
		shi_3.setTieId(3);
		shi_3.setTieImg(R.mipmap.toushi_3);
		TieZhiAllBean shi_4=new TieZhiAllBean();
		shi_4.setTieType(2);
		shi_4.setTieId(4);
		shi_4.setTieImg(R.mipmap.toushi_4);
		TieZhiAllBean shi_5=new TieZhiAllBean();
		shi_5.setTieType(2);
		shi_5.setTieId(5);
		shi_5.setTieImg(R.mipmap.toushi_5);
		TieZhiAllBean shi_6=new TieZhiAllBean();
		shi_6.setTieType(2);
		shi_6.setTieId(6);
		shi_6.setTieImg(R.mipmap.toushi_6);
		TieZhiAllBean shi_7=new TieZhiAllBean();
		shi_7.setTieType(2);
		shi_7.setTieId(7);
		shi_7.setTieImg(R.mipmap.toushi_7);
		TieZhiAllBean shi_8=new TieZhiAllBean();
		shi_8.setTieType(2);
		shi_8.setTieId(8);
		shi_8.setTieImg(R.mipmap.toushi_8);
		TieZhiAllBean shi_9=new TieZhiAllBean();
		shi_9.setTieType(2);
		shi_9.setTieId(9);
		shi_9.setTieImg(R.mipmap.toushi_9);
		TieZhiAllBean shi_10=new TieZhiAllBean();
		shi_10.setTieType(2);
		shi_10.setTieId(10);
		shi_10.setTieImg(R.mipmap.toushi_10);
		TieZhiAllBean shi_11=new TieZhiAllBean();
		shi_11.setTieType(2);
		shi_11.setTieId(11);
		shi_11.setTieImg(R.mipmap.toushi_11);
		TieZhiAllBean shi_12=new TieZhiAllBean();
		shi_12.setTieType(2);
		shi_12.setTieId(12);
		shi_12.setTieImg(R.mipmap.toushi_12);
		TieZhiAllBean shi_13=new TieZhiAllBean();
		shi_13.setTieType(2);
		shi_13.setTieId(13);
		shi_13.setTieImg(R.mipmap.toushi_13);
		TieZhiAllBean shi_14=new TieZhiAllBean();
		shi_14.setTieType(2);
		shi_14.setTieId(14);
		shi_14.setTieImg(R.mipmap.toushi_14);
		TieZhiAllBean shi_15=new TieZhiAllBean();
		shi_15.setTieType(2);
		shi_15.setTieId(15);
		shi_15.setTieImg(R.mipmap.toushi_15);
		TieZhiAllBean shi_16=new TieZhiAllBean();
		shi_16.setTieType(2);
		shi_16.setTieId(16);
		shi_16.setTieImg(R.mipmap.toushi_16);
		TieZhiAllBean shi_17=new TieZhiAllBean();
		shi_17.setTieType(2);
		shi_17.setTieId(17);
		shi_17.setTieImg(R.mipmap.toushi_17);
		TieZhiAllBean shi_18=new TieZhiAllBean();
		shi_18.setTieType(2);
		shi_18.setTieId(18);
		shi_18.setTieImg(R.mipmap.toushi_18);
		TieZhiAllBean shi_19=new TieZhiAllBean();
		shi_19.setTieType(2);
		shi_19.setTieId(19);
		shi_19.setTieImg(R.mipmap.toushi_19);
		TieZhiAllBean shi_20=new TieZhiAllBean();
		shi_20.setTieType(2);
		shi_20.setTieId(20);
		shi_20.setTieImg(R.mipmap.toushi_20);


		allData.add(shi_1);
		allData.add(shi_2);
		allData.add(shi_3);
		allData.add(shi_4);
		allData.add(shi_5);
		allData.add(shi_6);
		allData.add(shi_7);
		allData.add(shi_8);
		allData.add(shi_9);
		allData.add(shi_10);
		allData.add(shi_11);
		allData.add(shi_12);
		allData.add(shi_13);
		allData.add(shi_14);
		allData.add(shi_15);
		allData.add(shi_16);
		allData.add(shi_17);
		allData.add(shi_18);
		allData.add(shi_19);
		allData.add(shi_20);


	}


	/**
	 * Frame tab: 16 items of type 4. The first has id 0 and hides the overlay in addStickerView;
	 * position p holds id p.
	 */
	private void setKuangBean() {
		allData = new ArrayList<>();

		TieZhiAllBean qingkong=new TieZhiAllBean();
		qingkong.setTieType(4);
		qingkong.setTieId(0);
		qingkong.setTieImg(R.mipmap.qingkong);
		TieZhiAllBean xian_1=new TieZhiAllBean();
		xian_1.setTieType(4);
		xian_1.setTieId(1);
		xian_1.setTieImg(R.mipmap.kuang_1);
		TieZhiAllBean xian_2=new TieZhiAllBean();
		xian_2.setTieType(4);
		xian_2.setTieId(2);
		xian_2.setTieImg(R.mipmap.kuang_2);
		TieZhiAllBean xian_3=new TieZhiAllBean();
		xian_3.setTieType(4);
		xian_3.setTieId(3);
		xian_3.setTieImg(R.mipmap.kuang_3);
		TieZhiAllBean xian_4=new TieZhiAllBean();
		xian_4.setTieType(4);
		xian_4.setTieId(4);
		xian_4.setTieImg(R.mipmap.kuang_4);
		TieZhiAllBean xian_5=new TieZhiAllBean();
		xian_5.setTieType(4);
		xian_5.setTieId(5);
		xian_5.setTieImg(R.mipmap.kuang_5);
		TieZhiAllBean xian_6=new TieZhiAllBean();
		xian_6.setTieType(4);
		xian_6.setTieId(6);
		xian_6.setTieImg(R.mipmap.kuang_6);
		TieZhiAllBean xian_7=new TieZhiAllBean();
		xian_7.setTieType(4);
		xian_7.setTieId(7);
		xian_7.setTieImg(R.mipmap.kuang_7);
		TieZhiAllBean xian_8=new TieZhiAllBean();
		xian_8.setTieType(4);
		xian_8.setTieId(8);
		xian_8.setTieImg(R.mipmap.kuang_8);
		TieZhiAllBean xian_9=new TieZhiAllBean();
		xian_9.setTieType(4);
		xian_9.setTieId(9);
		xian_9.setTieImg(R.mipmap.kuang_9);
		TieZhiAllBean xian_10=new TieZhiAllBean();
		xian_10.setTieType(4);
		xian_10.setTieId(10);
		xian_10.setTieImg(R.mipmap.kuang_10);
		TieZhiAllBean xian_11=new TieZhiAllBean();
		xian_11.setTieType(4);
		xian_11.setTieId(11);
		xian_11.setTieImg(R.mipmap.kuang_11);
		TieZhiAllBean xian_12=new TieZhiAllBean();
		xian_12.setTieType(4);
		xian_12.setTieId(12);
		xian_12.setTieImg(R.mipmap.kuang_12);
		TieZhiAllBean xian_13=new TieZhiAllBean();
		xian_13.setTieType(4);
		xian_13.setTieId(13);
		xian_13.setTieImg(R.mipmap.kuang_13);
		TieZhiAllBean xian_14=new TieZhiAllBean();
		xian_14.setTieType(4);
		xian_14.setTieId(14);
		xian_14.setTieImg(R.mipmap.kuang_14);
		TieZhiAllBean xian_15=new TieZhiAllBean();
		xian_15.setTieType(4);
		xian_15.setTieId(15);
		xian_15.setTieImg(R.mipmap.kuang_15);


		allData.add(qingkong);
		allData.add(xian_1);
		allData.add(xian_2);
		allData.add(xian_3);
		allData.add(xian_4);
		allData.add(xian_5);
		allData.add(xian_6);
		allData.add(xian_7);
		allData.add(xian_8);
		allData.add(xian_9);
		allData.add(xian_10);
		allData.add(xian_11);
		allData.add(xian_12);
		allData.add(xian_13);
		allData.add(xian_14);
		allData.add(xian_15);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from VipActivity, so the free-use values are
		// fetched again.
		if (!TextUtils.isEmpty(SharePManager.getCachedUserid())){
			TongJiUtil.getIsVip(activity);
			getFreeCount(activity,getString(R.string.menu_DIYtouxing));
		}
	}
	/**
	 * Sends the user id, useName, and the channel and version strings as a map. The request is
	 * asynchronous, so feeCount and openFree change only when the response arrives.
	 */
	public void getFreeCount(final Activity activity, String useName){
		RxManager rxManager = new RxManager();
		final Map<String, String> map =new HashMap<>();
		map.put("id_user",SharePManager.getCachedUserid());
		map.put("use_name",useName);
		map.put("qudao",activity.getString(R.string.youmeng_channel));
		map.put("versions",activity.getString(R.string.update_version));
		RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
		// The base URL is set on the RetrofitManagers instance before the request service is
		// obtained.
		retrofitManagers. setHEADER_URL("https://backend.example/lvjing_ciyuan/");
		rxManager.addObserver(retrofitManagers.doRequest
				(retrofitManagers. getRequestService().getFreeCount(map),
						new RxObserverListener<FreeBean>() {
							@Override
							public void onSuccess(FreeBean info) {
								// A null response leaves the earlier values in place.
								if (info!=null){
									feeCount=info.getFree_num();
									openFree= info.getIs_shiyong_open();

								}
							}
							@Override
							public void onStatus(ErrorBean info) {
							}
						}));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the images loaded into the frame overlay and the base image view, using the
		// application context.
		if (kuangView!=null){
			ImageUtil.clearImg(MyApp.getContext(),kuangView);
			ImageUtil.clearImg(MyApp.getContext(),ivShow);
		}

	}
}
