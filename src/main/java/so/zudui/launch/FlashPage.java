/*
 * Shows a fullscreen splash screen without a title bar for releaseTime milliseconds. After that it
 * opens LaunchActivity with a fade transition and finishes itself.
 */
package so.zudui.launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import so.zudui.launch.activity.R;

public class FlashPage extends Activity {  	
    /**
     * The splash delay, in milliseconds, passed to postDelayed below.
     */
    private int releaseTime = 1600;
     
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.RGBA_8888); 
        // requestWindowFeature has to be called before setContentView, otherwise Android throws an
        // exception.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  

        
        setContentView(R.layout.layout_flash_page);  
		
        // 使用Handler的postDelayed()方法，在releaseTime毫秒之后执行一个Runnable对象，
        // 跳转到LaunchActivity并关闭闪屏页
        new Handler().postDelayed(new Runnable(){    
            public void run(){  
                // Left with Back during the splash: open nothing.
                if (isFinishing()) {
                    return;
                }
                Intent launchIntent = new Intent(FlashPage.this,LaunchActivity.class);
                
                startActivity(launchIntent);    
                // Must follow startActivity directly so the fade applies to this transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing the splash screen keeps Back from returning to it.
                finish();
            }    
        }, releaseTime);	
        
    }
  
}
