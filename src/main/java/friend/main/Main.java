/*
 * Shows the start menu. One button opens the call and message statistics screen, one opens the
 * about screen, and the exit button deletes the statistics file before closing. The back key also
 * closes the activity.
 */
package friend.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.io.File;

public class Main extends Activity {
    Button btnrank,btnabout,btnfinish;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        btnrank = (Button) findViewById(R.id.rank);
        btnrank.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Main.this, Statistic.class));					
			}
		});
        
        btnabout = (Button) findViewById(R.id.about);
        btnabout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(Main.this, About.class));
			}
		});
        
        btnfinish = (Button) findViewById(R.id.exit);
        btnfinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removing the file on exit means any counts not yet consumed by EditTextS are
				// discarded, and the next run starts from fresh data.
				new File(getFilesDir(), "FRStatistic.dat").delete(); //删除文件
				finish();			  
			}
		});
    }
    
    /**
     * The back key finishes the activity and reports the event as handled. Any other key returns
     * false so default handling still applies.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
       	boolean result = false;
    	switch (keyCode){
    	case KeyEvent.KEYCODE_BACK:
    		finish();
    		result = true; 
    		break;
    	default:
    			break;
    	}
    	return result;
      }
}
