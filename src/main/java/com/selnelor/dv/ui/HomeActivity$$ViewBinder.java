/*
 * Connects HomeActivity's layout views to its fields and sends taps on the four bottom bar items
 * to onViewClicked. bind visits the view ids in a fixed order. For each one it looks the view up
 * in source, casts it to the field's declared type and stores it on target. unbind clears the same
 * fourteen fields so the activity stops referencing the views.
 */
package com.selnelor.dv.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gku.supermo.R;
import com.selnelor.dv.ui.weight.BottomButtomItem;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error quoting the description string when the id is missing
    // from source, so every one of these views must exist in the inflated layout. castView uses
    // the same kind of string to name the field when the view has an unexpected type.
    view = finder.findRequiredView(source, R.id.layout_title, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.layout_title, "field 'titleLayout'");
    view = finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
    target.icBack = finder.castView(view, R.id.ic_back, "field 'icBack'");
    view = finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'");
    target.centerLogo = finder.castView(view, R.id.center_logo, "field 'centerLogo'");
    view = finder.findRequiredView(source, R.id.bottom_camera, "field 'bottomCamera' and method 'onViewClicked'");
    target.bottomCamera = finder.castView(view, R.id.bottom_camera, "field 'bottomCamera'");
    // DebouncingOnClickListener drops further clicks that arrive before the previous one has been
    // handled, so a quick double tap switches tabs only once. All four bottom items share the one
    // handler, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_video, "field 'bottomVideo' and method 'onViewClicked'");
    target.bottomVideo = finder.castView(view, R.id.bottom_video, "field 'bottomVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_photo, "field 'bottomPhoto' and method 'onViewClicked'");
    target.bottomPhoto = finder.castView(view, R.id.bottom_photo, "field 'bottomPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_user, "field 'bottomUser' and method 'onViewClicked'");
    target.bottomUser = finder.castView(view, R.id.bottom_user, "field 'bottomUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_linear, "field 'bottomLinear'");
    target.bottomLinear = finder.castView(view, R.id.bottom_linear, "field 'bottomLinear'");
    view = finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'");
    target.ivSave = finder.castView(view, R.id.iv_save, "field 'ivSave'");
    view = finder.findRequiredView(source, R.id.framelayout, "field 'framelayout'");
    target.framelayout = finder.castView(view, R.id.framelayout, "field 'framelayout'");
    view = finder.findRequiredView(source, R.id.bottom_rela, "field 'bottomRela'");
    target.bottomRela = finder.castView(view, R.id.bottom_rela, "field 'bottomRela'");
    view = finder.findRequiredView(source, R.id.delete_files, "field 'deleteFiles'");
    target.deleteFiles = finder.castView(view, R.id.delete_files, "field 'deleteFiles'");
    view = finder.findRequiredView(source, R.id.select_all_files, "field 'selectAllFiles'");
    target.selectAllFiles = finder.castView(view, R.id.select_all_files, "field 'selectAllFiles'");
    view = finder.findRequiredView(source, R.id.select_files_layout, "field 'selectFilesLayout'");
    target.selectFilesLayout = finder.castView(view, R.id.select_files_layout, "field 'selectFilesLayout'");
  }

  /**
   * Nulls each field bound above so the activity no longer holds the views; the click listeners
   * set in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.titleLayout = null;
    target.icBack = null;
    target.centerLogo = null;
    target.bottomCamera = null;
    target.bottomVideo = null;
    target.bottomPhoto = null;
    target.bottomUser = null;
    target.bottomLinear = null;
    target.ivSave = null;
    target.framelayout = null;
    target.bottomRela = null;
    target.deleteFiles = null;
    target.selectAllFiles = null;
    target.selectFilesLayout = null;
  }
}
