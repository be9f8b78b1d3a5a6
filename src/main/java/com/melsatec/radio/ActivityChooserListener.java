package com.melsatec.radio;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * One listener serves both buttons, the popup list and popup dismissal; any other view passed to
 * onClick or onLongClick throws.
 */
final class ActivityChooserListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	final ActivityChooserView chooserView;

	private ActivityChooserListener(ActivityChooserView view) {
	    chooserView = view;
	}

    ActivityChooserListener(ActivityChooserView view, byte b) {
	    this(view);
    }

    @Override
	public final void onClick(View v) {
	    if (v == chooserView.defaultActivityButton) {
	        chooserView.dismissPopup();
	        ResolveInfo defaultActivity = chooserView.adapter.getDefaultActivity();
	        int index = chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
	        Intent intent = chooserView.adapter.getDataModel().chooseActivity(index);
	        if (intent != null) {
	            chooserView.context.startActivity(intent);
	        }
	    } else if (v == chooserView.expandActivityOverflowButton) {
	        // The overflow button always opens the list in launch mode, clearing any pending
	        // default-selection mode.
	        chooserView.isSelectingDefaultActivity = false;
	        ActivityChooserView.access$2500(chooserView, chooserView.initialActivityCount);
	    } else {
	        throw new IllegalArgumentException();
	    }
	}

	@Override
	public final void onDismiss() {
	    if (chooserView.onDismissListener != null) {
	        chooserView.onDismissListener.onDismiss();
	    }
	    if (chooserView.provider != null) {
	        chooserView.provider.subUiVisibilityChanged(false);
	    }
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
	    ActivityChooserAdapter adapter = (ActivityChooserAdapter) adapterView.getAdapter();
	    switch (adapter.getItemViewType(i)) {
	        case 0:
	            chooserView.dismissPopup();
	            if (chooserView.isSelectingDefaultActivity) {
	                // In default-selection mode, position 0 leaves the default unchanged; only
	                // later rows become the new default.
	                if (i > 0) {
	                    chooserView.adapter.getDataModel().setDefaultActivity(i);
	                    break;
	                }
	            } else {
	                // When the adapter hides the default activity, rows are offset by one: row 0
	                // launches data-model index 1.
	                int position = !chooserView.adapter.getShowDefaultActivity() ? i + 1 : i;
	                Intent intent = chooserView.adapter.getDataModel().chooseActivity(position);
	                if (intent != null) {
	                    chooserView.context.startActivity(intent);
	                    break;
	                }
	            }
	            break;

	        case 1:
	            // "show all" footer: list every activity
	            ActivityChooserView.access$2500(chooserView, Integer.MAX_VALUE);
	            break;

	        default:
	            throw new IllegalArgumentException();
	    }
	}

	@Override
	public final boolean onLongClick(View v) {
	    if (v == chooserView.defaultActivityButton) {
	        // Default-selection mode is entered only when the adapter has at least one item.
	        if (chooserView.adapter.getCount() > 0) {
	            chooserView.isSelectingDefaultActivity = true;
	            ActivityChooserView.access$2500(chooserView, chooserView.initialActivityCount);
	        }
	    } else {
	        throw new IllegalArgumentException();
	    }
	    // Returning true consumes the long click, so onClick does not also fire.
	    return true;
	}
}
