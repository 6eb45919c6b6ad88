package android.support.v7.app;

/**
 * Stand-in for appcompat-v7's ActionBar, with the members the app calls, done on the platform
 * action bar. With Up shown, the home button reaches onOptionsItemSelected(android.R.id.home).
 */
public class ActionBar {

	private final android.app.ActionBar mActionBar;

	ActionBar(android.app.ActionBar actionBar) {
		mActionBar = actionBar;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setTitle(CharSequence title) {
		mActionBar.setTitle(title);
	}
}
