/*
 * Replaces a view in its parent with a newly inflated layout at the same child index.
 */
package com.melsatec.radio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer
{

    public static View inflateInPlace(View view, int resId)
    {
        if(view != null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)view.getContext().getSystemService("layout_inflater");
            if(layoutInflater != null)
            {
                ViewGroup viewGroup = (ViewGroup)view.getParent();
                if(viewGroup != null)
                {
                    // The index is read before removal so the replacement keeps the original
                    // view's position among its siblings.
                    int index = viewGroup.indexOfChild(view);
                    viewGroup.removeView(view);
                    View inflatedView = layoutInflater.inflate(resId, viewGroup, false);
                    viewGroup.addView(inflatedView, index);
                    return inflatedView;
                }
            }
        }
        // Null means nothing was replaced: the view was null, no inflater was found, or the view
        // had no parent.
        return null;
    }
}
