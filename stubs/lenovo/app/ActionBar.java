// Stand-in for the maker's UI library class lenovo.app.ActionBar (not available here).
package lenovo.app;

import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * Hands every platform member to the window's own bar (doing nothing, or returning defaults,
 * where the window has none) and adds the action-mode members, which act on the mode the
 * activity has started.
 */
public class ActionBar extends android.app.ActionBar {

	private final ActionBarActivity mActivity;

	ActionBar(ActionBarActivity activity) {
		mActivity = activity;
	}

	private android.app.ActionBar bar() {
		return mActivity.getWindowActionBar();
	}

	/** Sets the title of the started action mode. */
	public void setActionModeTitle(CharSequence title) {
		if (mActivity.mActionMode != null) {
			mActivity.mActionMode.setTitle(title);
		}
	}

	/** Sets the title of the action mode's select-all item ({@code android.R.id.selectAll}). */
	public void setActionModeSeletedAllTitle(CharSequence title) {
		ActionMode mode = mActivity.mActionMode;
		MenuItem item = mode == null ? null : mode.getMenu().findItem(android.R.id.selectAll);
		if (item != null) {
			item.setTitle(title);
		}
	}

	/** Finishes the started action mode. */
	public void finishActionMode() {
		if (mActivity.mActionMode != null) {
			mActivity.mActionMode.finish();
		}
	}

	@Override public void setHomeButtonEnabled(boolean b) { if (bar() != null) bar().setHomeButtonEnabled(b); }
	@Override public void setHomeAsUpIndicator(int resId) { if (bar() != null) bar().setHomeAsUpIndicator(resId); }
	@Override public void setCustomView(View view) { if (bar() != null) bar().setCustomView(view); }
	@Override public void setCustomView(View view, LayoutParams lp) { if (bar() != null) bar().setCustomView(view, lp); }
	@Override public void setCustomView(int resId) { if (bar() != null) bar().setCustomView(resId); }
	@Override public void setIcon(int resId) { if (bar() != null) bar().setIcon(resId); }
	@Override public void setIcon(Drawable icon) { if (bar() != null) bar().setIcon(icon); }
	@Override public void setLogo(int resId) { if (bar() != null) bar().setLogo(resId); }
	@Override public void setLogo(Drawable logo) { if (bar() != null) bar().setLogo(logo); }
	@Override public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener l) { if (bar() != null) bar().setListNavigationCallbacks(adapter, l); }
	@Override public void setSelectedNavigationItem(int position) { if (bar() != null) bar().setSelectedNavigationItem(position); }
	@Override public int getSelectedNavigationIndex() { return bar() == null ? -1 : bar().getSelectedNavigationIndex(); }
	@Override public int getNavigationItemCount() { return bar() == null ? 0 : bar().getNavigationItemCount(); }
	@Override public void setTitle(CharSequence title) { if (bar() != null) bar().setTitle(title); }
	@Override public void setTitle(int resId) { if (bar() != null) bar().setTitle(resId); }
	@Override public void setSubtitle(CharSequence subtitle) { if (bar() != null) bar().setSubtitle(subtitle); }
	@Override public void setSubtitle(int resId) { if (bar() != null) bar().setSubtitle(resId); }
	@Override public void setDisplayOptions(int options) { if (bar() != null) bar().setDisplayOptions(options); }
	@Override public void setDisplayOptions(int options, int mask) { if (bar() != null) bar().setDisplayOptions(options, mask); }
	@Override public void setDisplayUseLogoEnabled(boolean b) { if (bar() != null) bar().setDisplayUseLogoEnabled(b); }
	@Override public void setDisplayShowHomeEnabled(boolean b) { if (bar() != null) bar().setDisplayShowHomeEnabled(b); }
	@Override public void setDisplayHomeAsUpEnabled(boolean b) { if (bar() != null) bar().setDisplayHomeAsUpEnabled(b); }
	@Override public void setDisplayShowTitleEnabled(boolean b) { if (bar() != null) bar().setDisplayShowTitleEnabled(b); }
	@Override public void setDisplayShowCustomEnabled(boolean b) { if (bar() != null) bar().setDisplayShowCustomEnabled(b); }
	@Override public void setBackgroundDrawable(Drawable d) { if (bar() != null) bar().setBackgroundDrawable(d); }
	@Override public View getCustomView() { return bar() == null ? null : bar().getCustomView(); }
	@Override public CharSequence getTitle() { return bar() == null ? null : bar().getTitle(); }
	@Override public CharSequence getSubtitle() { return bar() == null ? null : bar().getSubtitle(); }
	@Override public int getNavigationMode() { return bar() == null ? NAVIGATION_MODE_STANDARD : bar().getNavigationMode(); }
	@Override public void setNavigationMode(int mode) { if (bar() != null) bar().setNavigationMode(mode); }
	@Override public int getDisplayOptions() { return bar() == null ? 0 : bar().getDisplayOptions(); }
	@Override public Tab newTab() { return bar() == null ? null : bar().newTab(); }
	@Override public void addTab(Tab tab) { if (bar() != null) bar().addTab(tab); }
	@Override public void addTab(Tab tab, boolean setSelected) { if (bar() != null) bar().addTab(tab, setSelected); }
	@Override public void addTab(Tab tab, int position) { if (bar() != null) bar().addTab(tab, position); }
	@Override public void addTab(Tab tab, int position, boolean setSelected) { if (bar() != null) bar().addTab(tab, position, setSelected); }
	@Override public void removeTab(Tab tab) { if (bar() != null) bar().removeTab(tab); }
	@Override public void removeTabAt(int position) { if (bar() != null) bar().removeTabAt(position); }
	@Override public void removeAllTabs() { if (bar() != null) bar().removeAllTabs(); }
	@Override public void selectTab(Tab tab) { if (bar() != null) bar().selectTab(tab); }
	@Override public Tab getSelectedTab() { return bar() == null ? null : bar().getSelectedTab(); }
	@Override public Tab getTabAt(int index) { return bar() == null ? null : bar().getTabAt(index); }
	@Override public int getTabCount() { return bar() == null ? 0 : bar().getTabCount(); }
	@Override public int getHeight() { return bar() == null ? 0 : bar().getHeight(); }
	@Override public void show() { if (bar() != null) bar().show(); }
	@Override public void hide() { if (bar() != null) bar().hide(); }
	@Override public boolean isShowing() { return bar() != null && bar().isShowing(); }
	@Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener l) { if (bar() != null) bar().addOnMenuVisibilityListener(l); }
	@Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener l) { if (bar() != null) bar().removeOnMenuVisibilityListener(l); }
}
