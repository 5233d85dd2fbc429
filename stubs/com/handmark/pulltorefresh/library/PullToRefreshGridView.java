// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which has no served package.
// A GridView with pull-to-refresh; layout attributes (numColumns, spacing...) are passed to the grid.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		// The id stays NO_ID here; the library gives the grid R.id.gridview.
		gv.setId(NO_ID);
		return gv;
	}
}
