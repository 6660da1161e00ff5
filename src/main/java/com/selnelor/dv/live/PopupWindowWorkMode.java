/*
 * Lets the user pick the camera's work mode in one of two layouts, chosen by
 * CameraParmeras.IsNewAPP. In the old layout, master tabs show the photo, multi or video group of
 * fixed rows. A tapped row's numeric code goes to G.dv.setWorkMode on a new thread when
 * G.dv.supportWorkMode() is true, or into G.dv.Nomode otherwise, and the popup closes. In the new
 * layout, a RecyclerView lists names from CameraParmeras.VideoModel or PhotoModel, and a tapped
 * name goes to HttpProxy.setCurrentWorkModel while the popup stays open. Both constructors run
 * initView, which finds views and wires listeners, before setUiByWorkMode uses them.
 */
package com.selnelor.dv.live;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.adapter.CameraModelRecAdapter;
import com.selnelor.dv.live.mode.NewAppModelItem;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;

import java.util.ArrayList;
import java.util.Locale;

public class PopupWindowWorkMode extends PopupWindow {
	private static final String TAG = "PopupWindowWorkMode";
	
	private TextView tvMasterModeVideo;
	private TextView tvMasterModePhoto;
	private TextView tvMasterModeMulti;

	private ImageView ivCircleForVideo;
	private ImageView ivCircleForPhoto;
	private ImageView ivCircleForMulti;

	private LinearLayout modeGroupVideo;
	private LinearLayout modeGroupPhoto;
	private LinearLayout modeGroupMulti;
	
	private LinearLayout oldVersionLayout;
	private RecyclerView itemRecyclerView;

	private LinearLayout slaveModePhotoSingle;
	private LinearLayout slaveModePhotoTimer;
	private LinearLayout slaveModeMultiBurst;
	private LinearLayout slaveModeMultiTimelapse;
	private LinearLayout slaveModeMultiContinuous;
	private LinearLayout slaveModeVideoNormal;
	private LinearLayout slaveModeVideoLoop;
	
	private LinearLayout slaveModeVideoTimelapse;
	private LinearLayout slaveModeVideoSlow;
	
	/**
	 * Handed to the adapter by reference, this list is cleared and refilled in place and never
	 * replaced, so notifyDataSetChanged shows the new entries.
	 */
	private ArrayList<NewAppModelItem> list = new ArrayList<>();
	private CameraModelRecAdapter adapter;

	private RelativeLayout circleRela1;
	private RelativeLayout circleRela2;
	private RelativeLayout circleRela3;
	
	/**
	 * Kept for the RecyclerView layout manager and for looking up drawables by name, both of which
	 * run after construction.
	 */
	private Context mContext;
	
	/**
	 * Checkmarks indexed by code. The row is the tens digit (0 photo, 1 multi, 2 video) and the
	 * column is the units digit. They are filled only for the old layout, which has no row for
	 * 23 (VideoPhoto), so that slot stays empty.
	 */
	private ImageView[][] imageMarksNo = {new ImageView[2], new ImageView[3], new ImageView[5]};

	/**
	 * Numeric-code entry point, where the shown mark and group come from the tens and units digits
	 * of workMode.
	 */
	public PopupWindowWorkMode(Context context, int workMode) {
		super(LayoutInflater.from(context).inflate(R.layout.menu_work_mode,
				null), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);

		mContext = context;
		initView();
		setUiByWorkMode(workMode);
	}

	/**
	 * Name entry point, where CurrentModel only picks the video or photo list and the checked
	 * entry comes from G.dv.Strmode.
	 */
	public PopupWindowWorkMode(Context context, String CurrentModel) {
		super(LayoutInflater.from(context).inflate(R.layout.menu_work_mode,
				null), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);
		mContext = context;
		initView();
		setUiByWorkMode(CurrentModel);
	}

	/** 
	* 切换主模式对应的选项显示
	*/
	private void changeGroup(int i) {
		// All circles are hidden first so that at most one is shown afterwards. A value other than
		// 0, 1 or 2 leaves no circle shown and the groups as they were; for example, workMode 35
		// gives i 3.
		ivCircleForPhoto.setVisibility(View.INVISIBLE);
		ivCircleForVideo.setVisibility(View.INVISIBLE);
		ivCircleForMulti.setVisibility(View.INVISIBLE);
		
		switch (i) {
		case 0:
			modeGroupPhoto.setVisibility(View.VISIBLE);
			ivCircleForPhoto.setVisibility(View.VISIBLE);
			modeGroupMulti.setVisibility(View.GONE);
			modeGroupVideo.setVisibility(View.GONE);
			break;
		case 1:
			modeGroupPhoto.setVisibility(View.GONE);
			modeGroupMulti.setVisibility(View.VISIBLE);
			ivCircleForMulti.setVisibility(View.VISIBLE);
			modeGroupVideo.setVisibility(View.GONE);
			break;
		case 2:
			modeGroupPhoto.setVisibility(View.GONE);
			modeGroupMulti.setVisibility(View.GONE);
			modeGroupVideo.setVisibility(View.VISIBLE);
			ivCircleForVideo.setVisibility(View.VISIBLE);
			break;
		}
	}

	
	/**
	 * Switches the new layout between video (0) and photo (1), rebuilds the shared list from
	 * G.dv.Strmode and notifies the adapter, so the adapter must already exist. Unlike
	 * changeGroup, the other tab's circle goes GONE rather than INVISIBLE. Any other value only
	 * hides both circles and keeps the list.
	 */
	private void changeGroupStr(int i) {
		ivCircleForPhoto.setVisibility(View.INVISIBLE);
		ivCircleForVideo.setVisibility(View.INVISIBLE);

		switch (i) {
		case 0:
			modeGroupPhoto.setVisibility(View.GONE);
			ivCircleForPhoto.setVisibility(View.GONE);
			modeGroupVideo.setVisibility(View.VISIBLE);
			ivCircleForVideo.setVisibility(View.VISIBLE);

			removeAllList();
			addVideoList(G.dv.Strmode);
			adapter.notifyDataSetChanged();

			break;
		case 1:
			modeGroupPhoto.setVisibility(View.VISIBLE);
			ivCircleForPhoto.setVisibility(View.VISIBLE);
			modeGroupVideo.setVisibility(View.GONE);
			ivCircleForVideo.setVisibility(View.GONE);

			removeAllList();
			addPhotoList(G.dv.Strmode);
			adapter.notifyDataSetChanged();

			break;
		}
		// Runs after the refill so the fresh entries are the ones renamed, though the add methods
		// have already made the same call on the same list.
		FileUtils.getInstance().replaceItemName1(list,Locale.getDefault().getLanguage());
	}

	private void initView() {
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		View contentView = getContentView();
		findViews(contentView);
		setListener();
	}

	/** 根据拍摄模式设置界面 */
	private void setUiByWorkMode(int WorkMode) {
		hideAllMarker();
		// Example: 21 gives row 2, column 1, the video loop mark. If the units digit is past the
		// end of its row or its slot is empty, no mark is shown, but the group still switches.
		int i = WorkMode / 10;
		int j = WorkMode % 10;
		// The bounds checks keep the lookup from throwing for codes such as 30 or 25. The null
		// check covers code 23, and every slot when the marks were left unfilled.
		if (i < imageMarksNo.length) {
			if (j < imageMarksNo[i].length && imageMarksNo[i][j] != null) {
				imageMarksNo[i][j].setVisibility(View.VISIBLE);
			}
		}
		changeGroup(i);
	}

	private void setUiByWorkMode(String CurrentModel) {
		/* 列表的控制 0：视频，1：图片 */
		int VideoOrPhoto = -1;

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				mContext, LinearLayoutManager.VERTICAL, false);
		itemRecyclerView.setLayoutManager(linearLayoutManager);

		/* 去掉原有的集合 */
		if (list.size() != 0) {
			list.clear();
		}

		// Any name not among the video models falls to the photo list, whether it is a photo name
		// or an unknown one. A null CurrentModel never matches equals here, so it also gives
		// photo.
		for (int i = 0; i < CameraParmeras.VideoModel.length; i++) {
			if (CameraParmeras.VideoModel[i].equals(CurrentModel)) {
				VideoOrPhoto = 0;
				break;
			}
		}

		if (VideoOrPhoto != 0) {
			VideoOrPhoto = 1;
		}

		// The adapter must be created before changeGroupStr, which calls notifyDataSetChanged on
		// it.
		adapter = new CameraModelRecAdapter(list);
		itemRecyclerView.setAdapter(adapter);

		changeGroupStr(VideoOrPhoto);

		// The item listener is registered through a static method on the adapter class, not on
		// this adapter instance.
		CameraModelRecAdapter.setOnItemClickListener(new CameraModelRecAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int i) {

				// The position indexes the shared list as it stands at tap time, and the name is
				// copied into a final local so the worker thread can read it. When work modes are
				// unsupported, the tap does nothing and the popup stays open.
				final String SelectModel = list.get(i).getSmdStr();

				if (G.dv.supportWorkMode()) {
					Log.d("453425421", "onClick:  ------------- 支持");

					new Thread() {
						@Override
						public void run() {
							super.run();
							HttpProxy.setCurrentWorkModel(SelectModel);
						}
					}.start();

				}

			}
		});
	}
	
	/**
	 * Appends one entry per video model without clearing, so callers clear first. Each icon is
	 * found by name; for example, a model "Loop" looks up drawable ic_image_loop, and
	 * getIdentifier returns 0 when none exists. CurrentModel must not be null, since equals is
	 * called on it.
	 */
	private void addVideoList(String CurrentModel) {

		for (int j = 0; j < CameraParmeras.VideoModel.length; j++) {
			int videoresid = mContext.getResources().getIdentifier(
					"ic_image_" + CameraParmeras.VideoModel[j].toLowerCase(),
					"drawable", mContext.getPackageName());
			list.add(new NewAppModelItem(CameraParmeras.VideoModel[j],
					videoresid, CurrentModel.equals(CameraParmeras.VideoModel[j]),
					CameraParmeras.VideoModel[j], "Video"));
		}
		
		FileUtils.getInstance().replaceItemName1(list,Locale.getDefault().getLanguage());
	}

	/**
	 * Mirrors addVideoList for the photo models, with each entry tagged "Photo".
	 */
	private void addPhotoList(String CurrentModel) {
		for (int j = 0; j < CameraParmeras.PhotoModel.length; j++) {
			int photoresid = mContext.getResources().getIdentifier(
					"ic_image_" + CameraParmeras.PhotoModel[j].toLowerCase(),
					"drawable", mContext.getPackageName());
			list.add(new NewAppModelItem(CameraParmeras.PhotoModel[j],
					photoresid, CurrentModel.equals(CameraParmeras.PhotoModel[j]),
					CameraParmeras.PhotoModel[j], "Photo"));
		}
		FileUtils.getInstance().replaceItemName1(list,Locale.getDefault().getLanguage());
	}

	private void removeAllList() {
		list.clear();
	}

	private void setListener() {
		tvMasterModeVideo.setOnClickListener(masterModeListener);
		tvMasterModePhoto.setOnClickListener(masterModeListener);
		tvMasterModeMulti.setOnClickListener(masterModeListener);

		// The slave rows are looked up only for the old layout, so in the new layout these fields
		// stay null and must not be wired.
		if (!CameraParmeras.IsNewAPP) {
			slaveModePhotoSingle.setOnClickListener(slaveModeListener);
			slaveModePhotoTimer.setOnClickListener(slaveModeListener);

			slaveModeMultiBurst.setOnClickListener(slaveModeListener);
			slaveModeMultiTimelapse.setOnClickListener(slaveModeListener);
			slaveModeMultiContinuous.setOnClickListener(slaveModeListener);

			slaveModeVideoNormal.setOnClickListener(slaveModeListener);
			slaveModeVideoLoop.setOnClickListener(slaveModeListener);
			
			slaveModeVideoTimelapse.setOnClickListener(slaveModeListener);
			slaveModeVideoSlow.setOnClickListener(slaveModeListener);
		}

	}

	private final View.OnClickListener masterModeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The new layout hides the multi tab, so only photo and video are handled here.
			// changeGroupStr already rebuilds the list, and the clear-and-refill below repeats it
			// from an empty list, leaving the same entries.
			if (CameraParmeras.IsNewAPP) {
				switch (v.getId()) {
				case R.id.tvMasterModePhoto:
					changeGroupStr(1);

					removeAllList();
					addPhotoList(G.dv.Strmode);
					adapter.notifyDataSetChanged();

					break;
				case R.id.tvMasterModeVideo:
					changeGroupStr(0);

					removeAllList();
					addVideoList(G.dv.Strmode);
					adapter.notifyDataSetChanged();
					
					break;

				}
			} else {
				// In the old layout, the photo, multi and video tabs map to groups 0, 1 and 2,
				// matching the tens digit of the codes.
				switch (v.getId()) {
				case R.id.tvMasterModePhoto:
					changeGroup(0);
					break;
				case R.id.tvMasterModeMulti:
					changeGroup(1);
					break;
				case R.id.tvMasterModeVideo:
					changeGroup(2);
					break;
				}
			}
		}
	};

	private final View.OnClickListener slaveModeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every row given this listener carries an Integer tag set in findViews, and the
			// unboxing cast would throw for a row without one.
			final int mode = (Integer) v.getTag();

			if (G.dv.supportWorkMode()) {
				// The device call runs on a named worker thread off the UI thread, and the popup
				// is dismissed right away without waiting for it.
				new Thread() {
					public void run() {
						setName("SetWorkMode");
						G.dv.setWorkMode(mode);
					}
				}.start();
			} else {
				// Without work-mode support, the code is only stored for other code to read later.
				G.dv.Nomode = mode;
			}
			dismiss();
		}
	};

	private void hideAllMarker() {
		// Marks exist only in the old layout, and null slots such as code 23's are skipped.
		if (!CameraParmeras.IsNewAPP) {
			for (ImageView[] vs : imageMarksNo) {
				for (ImageView v : vs) {
					if (v != null)
						v.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private void findViews(View contentView) {
		tvMasterModeVideo = (TextView) contentView
				.findViewById(R.id.tvMasterModeVideo);
		tvMasterModePhoto = (TextView) contentView
				.findViewById(R.id.tvMasterModePhoto);
		tvMasterModeMulti = (TextView) contentView
				.findViewById(R.id.tvMasterModeMulti);

		ivCircleForVideo = (ImageView) contentView
				.findViewById(R.id.ivCircleForVideo);
		ivCircleForPhoto = (ImageView) contentView
				.findViewById(R.id.ivCircleForPhoto);
		ivCircleForMulti = (ImageView) contentView
				.findViewById(R.id.ivCircleForMulti);
		modeGroupVideo = (LinearLayout) contentView
				.findViewById(R.id.modeGroupVideo);

		modeGroupPhoto = (LinearLayout) contentView
				.findViewById(R.id.modeGroupPhoto);
		modeGroupMulti = (LinearLayout) contentView
				.findViewById(R.id.modeGroupMulti);

		circleRela1 = (RelativeLayout) contentView.findViewById(R.id.layout_1);
		circleRela2 = (RelativeLayout) contentView.findViewById(R.id.layout_2);
		circleRela3 = (RelativeLayout) contentView.findViewById(R.id.layout_3);

		itemRecyclerView = (RecyclerView) contentView
				.findViewById(R.id.item_recycler);

		/* 以下是为了兼容旧版 */
		oldVersionLayout = (LinearLayout) contentView.findViewById(R.id.layout_old_layout);

		// The new layout hides the multi tab, its circle and the old rows, and shows the list
		// instead.
		if (CameraParmeras.IsNewAPP) {
			tvMasterModeMulti.setVisibility(View.GONE);
			circleRela3.setVisibility(View.GONE);
			oldVersionLayout.setVisibility(View.GONE);
			itemRecyclerView.setVisibility(View.VISIBLE);

		} else {

			slaveModePhotoSingle = (LinearLayout) contentView
					.findViewById(R.id.slaveModePhotoSingle);
			slaveModePhotoTimer = (LinearLayout) contentView
					.findViewById(R.id.slaveModePhotoTimer);

			slaveModeMultiBurst = (LinearLayout) contentView
					.findViewById(R.id.slaveModeMultiBurst);
			slaveModeMultiTimelapse = (LinearLayout) contentView
					.findViewById(R.id.slaveModeMultiTimelapse);
			slaveModeMultiContinuous = (LinearLayout) contentView
					.findViewById(R.id.slaveModeMultiContinuous);

			slaveModeVideoNormal = (LinearLayout) contentView
					.findViewById(R.id.slaveModeVideoNormal);
			slaveModeVideoLoop = (LinearLayout) contentView
					.findViewById(R.id.slaveModeVideoLoop);
			
			slaveModeVideoTimelapse = (LinearLayout) contentView
					.findViewById(R.id.slaveModeVideoTimelapse);
			slaveModeVideoSlow = (LinearLayout) contentView
					.findViewById(R.id.slaveModeVideoSlow);

			// Tags are the codes slaveModeListener sends, and their digits also address
			// imageMarksNo; for example, 24 for slow video is row 2, column 4. No row carries 23.
			slaveModePhotoSingle.setTag(0);
			slaveModePhotoTimer.setTag(1);

			slaveModeMultiBurst.setTag(10);
			slaveModeMultiTimelapse.setTag(11);
			slaveModeMultiContinuous.setTag(12);

			slaveModeVideoNormal.setTag(20);
			slaveModeVideoLoop.setTag(21);
			
			slaveModeVideoTimelapse.setTag(22);
			slaveModeVideoSlow.setTag(24);

			/* Mark */
			imageMarksNo[0][0] = (ImageView) contentView
					.findViewById(R.id.ivMarkPhotoSingle);
			imageMarksNo[0][1] = (ImageView) contentView
					.findViewById(R.id.ivMarkPhotoTimer);

			imageMarksNo[1][0] = (ImageView) contentView
					.findViewById(R.id.ivMarkMultiBurst);
			imageMarksNo[1][1] = (ImageView) contentView
					.findViewById(R.id.ivMarkMultiTimelapse);
			imageMarksNo[1][2] = (ImageView) contentView
					.findViewById(R.id.ivMarkMultiContinuous);

			imageMarksNo[2][0] = (ImageView) contentView
					.findViewById(R.id.ivMarkVideoNormal);
			imageMarksNo[2][1] = (ImageView) contentView
					.findViewById(R.id.ivMarkVideoLoop);
			
			imageMarksNo[2][2] = (ImageView) contentView
					.findViewById(R.id.ivMarkVideoTimelapse);
			imageMarksNo[2][4] = (ImageView) contentView
					.findViewById(R.id.ivMarkVideoSlow);
		}
	}

}
