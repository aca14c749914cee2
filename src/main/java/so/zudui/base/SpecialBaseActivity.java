package so.zudui.base;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * 编辑类页面(发布、修改、检查更新)的基类,提供SherlockActivity的ActionBar
 * 统计和键盘处理由各页面自己完成
 */
public class SpecialBaseActivity extends SherlockActivity {

}
