/*
 * Stand-in for ConvenientBanner's page holder (library not served): builds one page view and
 * binds the item at a position to it.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
