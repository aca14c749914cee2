package so.zudui.base;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * 普通页面的基类,提供SherlockActivity的ActionBar(getSupportActionBar)
 * 统计和返回等逻辑由各页面自己处理
 */
public class BaseActivity extends SherlockActivity {

}
