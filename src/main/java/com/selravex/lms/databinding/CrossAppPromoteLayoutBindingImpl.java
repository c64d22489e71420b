/*
 * Implements the promotion layout binding. It resolves the views once at construction and records
 * which inputs changed in a bit mask. On rebind it copies the model's app name into one text view
 * and into the button's and image's content descriptions, and copies the model's description into
 * the other text view. setAppDescription and invalidateAll set bits and request a rebind;
 * executeBindings later takes and clears the mask under the lock and updates the views only when a
 * bit is set.
 */
package com.selravex.lms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selravex.lms.BR;
import com.selravex.lms.R;
import com.selravex.lms.dataModel.AppPromotion_Model;

public class CrossAppPromoteLayoutBindingImpl extends CrossAppPromoteLayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // These views have ids but no bound expressions; they get slots 5 and 6 in the seven-slot
    // array that mapBindings fills.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rel_head, 5);
    sViewsWithIds.put(R.id.rel_desc, 6);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;

  public CrossAppPromoteLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private CrossAppPromoteLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The zero means no observable fields are tracked, which is why onFieldChange handles no case.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[4]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.RelativeLayout) bindings[6]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        );
    this.btnApp.setTag(null);
    this.imageViewApp.setTag(null);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvAppDesc.setTag(null);
    this.tvAppName.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x2 forces every expression to be reevaluated on the next executeBindings, even if the
      // model did not change.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // An unknown variable id leaves the state unchanged and returns false, so the caller knows the
    // variable does not belong to this layout.
    if (BR.appDescription == variableId) {
      setAppDescription((AppPromotion_Model) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setAppDescription(@Nullable AppPromotion_Model AppDescription) {
    this.mAppDescription = AppDescription;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.appDescription);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the mask under the lock lets a change made during binding set a fresh
      // bit and trigger another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    AppPromotion_Model appDescription = mAppDescription;
    java.lang.String appDescriptionAppName = null;
    java.lang.String appDescriptionAppDescription = null;

    // For example, after setAppDescription the mask is 0x1, and 0x1 & 0x3 is nonzero, so the views
    // update; with a null model all four views receive null, which clears their text and
    // descriptions.
    if ((dirtyFlags & 0x3L) != 0) {
      if (appDescription != null) {
        appDescriptionAppName = appDescription.getAppName();
        appDescriptionAppDescription = appDescription.getAppDescription();
      }
      this.btnApp.setContentDescription(appDescriptionAppName);
      this.imageViewApp.setContentDescription(appDescriptionAppName);
      this.tvAppDesc.setText(appDescriptionAppDescription);
      this.tvAppName.setText(appDescriptionAppName);
    }
  }
  // 0x1L: appDescription changed; 0x2L: invalidateAll
  private long mDirtyFlags = 0xffffffffffffffffL;
}
