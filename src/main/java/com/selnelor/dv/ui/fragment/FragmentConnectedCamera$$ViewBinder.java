/*
 * Wires the five views that FragmentConnectedCamera reads to its package-visible fields, and
 * clears them again. bind looks up each view by id in source, fails if the view is absent, and
 * casts it to the field's type. The quoted field name only feeds the error text. The fragment
 * calls bind from onCreateView and unbind from onDestroyView. After unbind the fragment no longer
 * holds any view of the destroyed layout, so code that runs later must not touch these fields.
 */
package com.selnelor.dv.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.supermo.R;

public class FragmentConnectedCamera$$ViewBinder<T extends com.selnelor.dv.ui.fragment.FragmentConnectedCamera> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.camera_name, "field 'cameraName'");
    target.cameraName = finder.<TextView>castView(view, R.id.camera_name, "field 'cameraName'");
    view = finder.findRequiredView(source, R.id.camera_img_state, "field 'cameraImgState'");
    target.cameraImgState = finder.<ImageView>castView(view, R.id.camera_img_state, "field 'cameraImgState'");
    view = finder.findRequiredView(source, R.id.enter_camera_btn, "field 'enterCameraBtn'");
    target.enterCameraBtn = finder.<Button>castView(view, R.id.enter_camera_btn, "field 'enterCameraBtn'");
    view = finder.findRequiredView(source, R.id.camera_image, "field 'cameraImage'");
    target.cameraImage = finder.<ImageView>castView(view, R.id.camera_image, "field 'cameraImage'");
    view = finder.findRequiredView(source, R.id.connect_state, "field 'ConnectState'");
    target.ConnectState = finder.<TextView>castView(view, R.id.connect_state, "field 'ConnectState'");
  }

  /**
   * Nulls exactly the fields that bind set; a new field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.cameraName = null;
    target.cameraImgState = null;
    target.enterCameraBtn = null;
    target.cameraImage = null;
    target.ConnectState = null;
  }
}
