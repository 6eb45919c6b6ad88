package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry serves: a plain Activity whose
 * support action bar works on the platform action bar.
 */
public class ActionBarActivity extends Activity {

	public ActionBar getSupportActionBar() {
		// This always gives a new wrapper, never null, unlike appcompat, which gives null without
		// an action bar.
		return new ActionBar(getActionBar());
	}
}
