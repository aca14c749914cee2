package so.zudui.base;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 含Fragment页面的基类,提供ActionBar(getSupportActionBar)和getSupportFragmentManager
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {

}
