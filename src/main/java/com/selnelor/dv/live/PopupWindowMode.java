/*
 * Shows a focusable popup menu of shooting modes, where each row is a tappable layout with its own
 * checkmark. The constructor inflates the menu and marks the row the caller picked. It also hides
 * the video loop and video timelapse rows unless the device type matches. One shared click
 * listener turns the tapped row into a numeric code, stores it in G.dv.Nomode and closes the
 * popup, so a caller reads the choice from Nomode after dismissal.
 */
package com.selnelor.dv.live;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gku.supermo.R;
import com.selnelor.dv.biz.G;

public class PopupWindowMode extends PopupWindow{
	// mode
	private LinearLayout layoutRowModePhoto;
	private LinearLayout layoutRowModeBurst;
	private LinearLayout layoutRowModeTimelapse;
	private LinearLayout layoutRowModeTimer;
	private LinearLayout layoutRowModeVideo;
	private LinearLayout layoutRowModeVideoTimelapse;
	private LinearLayout layoutRowModeVideoLoop;
	
	private ImageView[] ivSelected= new ImageView[7];
	
	/**
	 * selectedIndex picks the checkmark to show and must be 0 to 6, or the array access throws.
	 * It indexes ivSelected, whose order (video, photo, burst, timelapse, timer, video timelapse,
	 * video loop) is not the order of the Nomode codes.
	 */
	public PopupWindowMode(Context context, int selectedIndex) {
		
		// The layout is inflated with no parent and sized to its content, and the final true makes
		// the popup focusable so it receives key events such as back while shown.
		super(LayoutInflater.from(context).inflate(R.layout.menu_mode, null),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		View contentView = getContentView();
		
		layoutRowModeVideo = (LinearLayout) contentView.findViewById(R.id.layoutRowModeVideo);
		layoutRowModeVideoTimelapse = (LinearLayout) contentView.findViewById(R.id.layoutRowModeVideoTimelapse);
		layoutRowModePhoto = (LinearLayout) contentView.findViewById(R.id.layoutRowModePhoto);
		layoutRowModeBurst = (LinearLayout) contentView.findViewById(R.id.layoutRowModeBurst);
		layoutRowModeTimelapse = (LinearLayout) contentView.findViewById(R.id.layoutRowModeTimelapse);
		layoutRowModeTimer = (LinearLayout) contentView.findViewById(R.id.layoutRowModeTimer);
		layoutRowModeVideoLoop = (LinearLayout) contentView.findViewById(R.id.layoutRowModeVideoLoop);
		
		ivSelected[0] = (ImageView) contentView.findViewById(R.id.ivModeVideoSelected);
		ivSelected[1] = (ImageView) contentView.findViewById(R.id.ivModePhotoSelected);
		ivSelected[2] = (ImageView) contentView.findViewById(R.id.ivModeBurstSelected);
		ivSelected[3] = (ImageView) contentView.findViewById(R.id.ivModeTimelapseSelected);
		ivSelected[4] = (ImageView) contentView.findViewById(R.id.ivModeTimerSelected);
		ivSelected[5] = (ImageView) contentView.findViewById(R.id.ivModeVideoTimelapseSelected);
		ivSelected[6] = (ImageView) contentView.findViewById(R.id.ivModeVideoLoopSelected);
		
		setOutsideTouchable(true);
		setTouchable(true);
		// On older platform levels, PopupWindow dismisses on outside touches and the back key only
		// when it has a background. Color 0 is fully transparent, so the menu's own layout stays
		// the only visible frame.
		setBackgroundDrawable(new ColorDrawable(0));
		
		/* mode listener */
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Codes are grouped by tens: photo 0, timer 1, burst 10, timelapse 11, video 20,
				// video loop 21, video timelapse 22. An id not listed here leaves Nomode
				// unchanged, but the popup still closes.
				switch (v.getId()) {
				
				case R.id.layoutRowModePhoto:
					G.dv.Nomode = 0;
					break;
				case R.id.layoutRowModeTimer:
					G.dv.Nomode = 1;
					break;
				case R.id.layoutRowModeBurst:
					G.dv.Nomode = 10;
					break;
				case R.id.layoutRowModeTimelapse:
					G.dv.Nomode = 11;
					break;
				case R.id.layoutRowModeVideo:
					G.dv.Nomode = 20;
					break;
				case R.id.layoutRowModeVideoTimelapse:
					G.dv.Nomode = 22;
					break;
				case R.id.layoutRowModeVideoLoop:
					G.dv.Nomode = 21;
					break;
				}
				dismiss();
			}
		};
		
		layoutRowModeVideo.setOnClickListener(listener);
		layoutRowModePhoto.setOnClickListener(listener);
		layoutRowModeBurst.setOnClickListener(listener);
		layoutRowModeTimelapse.setOnClickListener(listener);
		layoutRowModeTimer.setOnClickListener(listener);
		layoutRowModeVideoTimelapse.setOnClickListener(listener);
		layoutRowModeVideoLoop.setOnClickListener(listener);
		
		// Only the caller's checkmark is made visible here, and the others keep the visibility the
		// layout gives them. Example: selectedIndex 1 shows the photo checkmark, even though
		// photo's code is 0.
		ivSelected[selectedIndex].setVisibility(View.VISIBLE);
		
		// Otherwise both rows are removed with GONE, including when deviceAttr is null, and a
		// checkmark set for index 5 or 6 then sits in a hidden row.
		if (G.dv.deviceAttr != null && G.dv.deviceAttr.type.equals("117")) {
			
			layoutRowModeVideoLoop.setVisibility(View.VISIBLE);
			layoutRowModeVideoTimelapse.setVisibility(View.VISIBLE);
		} else {
			layoutRowModeVideoLoop.setVisibility(View.GONE);
			layoutRowModeVideoTimelapse.setVisibility(View.GONE);
		}
	}
}
