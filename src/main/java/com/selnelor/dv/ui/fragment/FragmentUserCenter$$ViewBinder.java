/*
 * Wires the single RecyclerView of FragmentUserCenter from R.id.recycler_user, failing if it is
 * absent, and nulls the field on unbind. The fragment calls bind from onCreateView and unbind from
 * onDestroyView.
 */
package com.selnelor.dv.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.gku.supermo.R;

public class FragmentUserCenter$$ViewBinder<T extends com.selnelor.dv.ui.fragment.FragmentUserCenter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_user, "field 'recyclerUser'");
    target.recyclerUser = finder.<RecyclerView>castView(view, R.id.recycler_user, "field 'recyclerUser'");
  }

  @Override public void unbind(T target) {
    target.recyclerUser = null;
  }
}
