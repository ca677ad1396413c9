/*
 * Shows a full-screen, untitled splash layout, then opens Main after 2.5 seconds through a delayed
 * handler message and finishes itself.
 */
package friend.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

public class Splash extends Activity {
	
	private Handler splashHandler = new Handler(){
		public void handleMessage(Message	msg){
			startActivity(new Intent(getBaseContext(),Main.class));
			// Finishing here removes the splash from the back stack, so pressing back in Main does
			// not return to it.
			finish();
		
			super.handleMessage(msg);
            }
		};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before `setContentView`.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Message msg=new Message();
		splashHandler.sendMessageDelayed(msg, 2500L);      
	}
}
