/*
 * Declares the data binding class for the cross_app_promote_layout layout. It exposes the layout's
 * button, image, two relative layouts and two text views as final fields, and it holds one
 * bindable AppPromotion_Model. Each inflate and bind overload funnels into ViewDataBinding's
 * inflateInternal or bind with the layout id, using DataBindingUtil's default component when none
 * is given. The concrete subclass implements setAppDescription and writes the model into the
 * views.
 */
package com.selravex.lms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selravex.lms.R;
import com.selravex.lms.dataModel.AppPromotion_Model;

public abstract class CrossAppPromoteLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Button btnApp;

  @NonNull
  public final ImageView imageViewApp;

  @NonNull
  public final RelativeLayout relDesc;

  @NonNull
  public final RelativeLayout relHead;

  @NonNull
  public final TextView tvAppDesc;

  @NonNull
  public final TextView tvAppName;

  /**
   * The bindable model for the layout; it is set through setAppDescription, which the subclass
   * implements, and read back by getAppDescription; it is null until set.
   */
  @Bindable
  protected AppPromotion_Model mAppDescription;

  /**
   * The view references arrive already resolved from the layout, and _localFieldCount tells
   * ViewDataBinding how many observable fields to track.
   */
  protected CrossAppPromoteLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnApp, ImageView imageViewApp, RelativeLayout relDesc, RelativeLayout relHead,
      TextView tvAppDesc, TextView tvAppName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnApp = btnApp;
    this.imageViewApp = imageViewApp;
    this.relDesc = relDesc;
    this.relHead = relHead;
    this.tvAppDesc = tvAppDesc;
    this.tvAppName = tvAppName;
  }

  public abstract void setAppDescription(@Nullable AppPromotion_Model appDescription);

  @Nullable
  public AppPromotion_Model getAppDescription() {
    return mAppDescription;
  }

  /**
   * Inflates the layout under root, attaching it only when attachToRoot is true, and returns the
   * binding for the created views.
   */
  @NonNull
  public static CrossAppPromoteLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is passed as an Object and is expected to be a DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static CrossAppPromoteLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CrossAppPromoteLayoutBinding>inflateInternal(inflater, R.layout.cross_app_promote_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the root view to a
   * hierarchy itself.
   */
  @NonNull
  public static CrossAppPromoteLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is passed as an Object and is expected to be a DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static CrossAppPromoteLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CrossAppPromoteLayoutBinding>inflateInternal(inflater, R.layout.cross_app_promote_layout, null, false, component);
  }

  /**
   * Binds to views that were already inflated from cross_app_promote_layout; the cast in the
   * overload below expects that layout.
   */
  public static CrossAppPromoteLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is passed as an Object and is expected to be a DataBindingComponent.
   */
  @Deprecated
  public static CrossAppPromoteLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CrossAppPromoteLayoutBinding)bind(component, view, R.layout.cross_app_promote_layout);
  }
}
