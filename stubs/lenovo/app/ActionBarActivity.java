// Stand-in for the maker's UI library class lenovo.app.ActionBarActivity (not available here).
package lenovo.app;

import android.app.Activity;
import android.view.ActionMode;

/**
 * An Activity whose getActionBar() is a lenovo.app.ActionBar over the window's own bar, which
 * also acts on the action mode this activity has started.
 */
public class ActionBarActivity extends Activity {

	private ActionBar mActionBar;
	/** The started action mode, until it finishes. */
	ActionMode mActionMode;

	@Override
	public ActionBar getActionBar() {
		if (mActionBar == null) {
			mActionBar = new ActionBar(this);
		}
		return mActionBar;
	}

	/** The window's own bar, null when the window has none. */
	android.app.ActionBar getWindowActionBar() {
		return super.getActionBar();
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
		mActionMode = mode;
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
		if (mActionMode == mode) {
			mActionMode = null;
		}
	}
}
