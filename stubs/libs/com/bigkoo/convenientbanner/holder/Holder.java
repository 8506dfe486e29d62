// Stand-in for ConvenientBanner's com.bigkoo.convenientbanner.holder.Holder (the library is not
// served): one banner page; the banner asks it for a view, then binds the page's data to it.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

	View createView(Context context);

	void UpdateUI(Context context, int position, T data);
}
