package com.selravex.lms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selravex.lms.R;
import com.selravex.lms.dataModel.AppPromotion_Model;

/**
 * Concrete binding; the static tables list the views that have ids but no binding expressions.
 */
public class CrossAppPromoteLayoutBindingImpl extends CrossAppPromoteLayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Values 5 and 6 are the indexes of these views in the binding's view array.
    sViewsWithIds.put(R.id.rel_head, 5);
    sViewsWithIds.put(R.id.rel_desc, 6);
  }
  // views
  @NonNull
  private final RelativeLayout_holder mboundView0Holder = null;
}
