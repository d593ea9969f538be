/*
 * Links FilePickerActivity's fields to views found by id inside a source view. Clicks on the title
 * back button, the path back arrow and the select button go to onViewClicked through debouncing
 * listeners. The single-argument constructor uses the window's decor view as the source. unbind
 * reverses all of this: it nulls the fields, detaches the three listeners and marks the binding
 * cleared, so a second call throws.
 */
package com.synovo.filepicker.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.synovo.filepicker.R;
import com.synovo.filepicker.space.EmptyRecyclerView;
import com.synovo.framework.space.FontIconTextView;

public class FilePickerActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null; a null value marks the bindings as cleared.
   */
  private FilePickerActivity target;

  /**
   * The three clickable views are kept here so unbind can remove their listeners.
   */
  private View titleBackBtnView;
  private View tvBackView;
  private View btnSelectView;

  @UiThread
  public FilePickerActivity_ViewBinding(FilePickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilePickerActivity_ViewBinding(final FilePickerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.title_backBtn, "field 'titleBackBtn' and method 'onViewClicked'");
    target.titleBackBtn = Utils.castView(view, R.id.title_backBtn, "field 'titleBackBtn'", FontIconTextView.class);
    titleBackBtnView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views that have no click handler are found and cast in a single step.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
    target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", FontIconTextView.class);
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.titleRl = Utils.findRequiredViewAsType(source, R.id.title_rl, "field 'titleRl'", RelativeLayout.class);
    target.tvPath = Utils.findRequiredViewAsType(source, R.id.tv_path, "field 'tvPath'", TextView.class);
    target.mRecylerView = Utils.findRequiredViewAsType(source, R.id.recylerview, "field 'mRecylerView'", EmptyRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_select, "field 'btnSelect' and method 'onViewClicked'");
    target.btnSelect = Utils.castView(view, R.id.btn_select, "field 'btnSelect'", Button.class);
    btnSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // No cast is needed here, because mEmptyView is declared as a plain View.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied into a local first, so its fields can still be nulled after this.target
    // is reset.
    FilePickerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBackBtn = null;
    target.titleText = null;
    target.tvBack = null;
    target.titleRl = null;
    target.tvPath = null;
    target.mRecylerView = null;
    target.btnSelect = null;
    target.mEmptyView = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the activity.
    titleBackBtnView.setOnClickListener(null);
    titleBackBtnView = null;
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    btnSelectView.setOnClickListener(null);
    btnSelectView = null;
  }
}
