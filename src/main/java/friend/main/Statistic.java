/*
 * Gathers contact activity for ranking. Numbers of incoming calls from the call log and sender
 * addresses from the SMS inbox are appended to `mydata` as lines tagged `c` or `s`, then written
 * to the private `FRStatistic.dat` file that EditTextS reads. Any record read replaces `viewdata`,
 * so if it still equals the initial text afterwards, nothing was read and a retry message is
 * shown. The button opens the Weibo login screen, but only when a network connection is active.
 */
package friend.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

public class Statistic extends Activity {
    String mydata="";
    String viewdata="这只是FriendRank获得全部的初步内容:\n登录后，FriendRank会帮您找出最联系您的人！在您再次确认后，就能告诉最佳的Ta并向粉丝们炫耀的最佳好友！\n联系方式\t\t电话号码\n";
	TextView statistic;
    Button btnoauth;
    
    /**
     * Each step has its own try, so a failing call-log query does not prevent the SMS read.
     * `Output` runs even if both reads fail, in which case it writes an empty file.
     */
    private Handler sHandler = new Handler(){	
		public void handleMessage(Message msg){
			try{
			GetCallLog();
		    }catch (Exception e) {
		    	Toast.makeText(getBaseContext(),"CALLbad", 2000).show();
			    }
			try{
			GetSMS();
		    }catch (Exception e) {
				Toast.makeText(getBaseContext(),"SMSbad", 2000).show();
			    }
			try{
			Output();
		    }catch (Exception e) {
				Toast.makeText(getBaseContext(),"OUTbad", 2000).show();
			    }
		    // Comparing with the initial text detects that neither query produced a record, for
		    // example when read access was refused.
		    if (viewdata.equals("这只是FriendRank获得全部的初步内容:\n登录后，FriendRank会帮您找出最联系您的人！在您再次确认后，就能告诉最佳的Ta并向粉丝们炫耀的最佳好友！\n联系方式\t\t电话号码\n"))
		                            {viewdata="说好的权限呢……麻烦返回再试一次~谢谢啦";
		                             statistic.setText(viewdata);
		                                   }
			super.handleMessage(msg);
	    }
	};
	
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistic);
        statistic = (TextView) findViewById(R.id.statistic);
        btnoauth = (Button) findViewById(R.id.oauth);
		btnoauth.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			if (hasInternet(Statistic.this)){
				startActivity(new Intent(Statistic.this, Webkit.class));
				}
			else
				Toast.makeText(getBaseContext(),"Internet不可用，请检查网络。", Toast.LENGTH_SHORT).show();		
			}
	   	});
		 Message msg=new Message();
		 // The message is handled on the main thread after `onCreate` returns, when `statistic` is
		 // already assigned.
		 sHandler.sendMessage(msg);     //直接运行
    }
    
    /**
     * Scans every row of the call log but records only incoming calls, appending each number
     * unchanged as a `c` line.
     */
    private void GetCallLog() {
		//建立一个ContentResolver对象
		 ContentResolver cr = getContentResolver();
		 //初始化一游标对象，指向数据库
		 Cursor cursor = cr.query(
		        //uri为“content://call_log/calls”
		        CallLog.Calls.CONTENT_URI,new String[] {
			         //返回电话号码、名字、类型和时间
			         CallLog.Calls.NUMBER,
				     CallLog.Calls.CACHED_NAME,
			         CallLog.Calls.TYPE,
		    	     CallLog.Calls.DATE
		    	     
		    	     },
		             null,
		             null,
		             //以时间递减排序
		             CallLog.Calls.DEFAULT_SORT_ORDER);
		 //获取列索引
		 int addrIdx =cursor.getColumnIndex(CallLog.Calls.NUMBER);
		 int typeIdx=cursor.getColumnIndex(CallLog.Calls.TYPE);
		 //遍历游标
		 for (int i=0; i<cursor.getCount(); i++)
		    {
			 cursor.moveToPosition(i);
		     int type=cursor.getInt(typeIdx);
		     //只记录呼入的电话
		     if (type==CallLog.Calls.INCOMING_TYPE){	    	
		                  mydata=mydata+"c"+" "+cursor.getString(addrIdx)+"\n";
		                  viewdata=" ";
		    	          }
		             }
		 cursor.close();
   	}
    
    /**
     * Reads the sender address of each inbox message. The cursor comes from `managedQuery`, so its
     * lifecycle follows the activity's.
     */
    private void GetSMS() {
        Uri uri = Uri.parse("content://sms/inbox");
        Cursor cur = managedQuery(uri,
                                  new String[] { "address" },
                                  null,
                                  null,
                                  null);
        if (cur.moveToFirst()) {
            do {
                int addrIdx =cur.getColumnIndex("address");
                String tempNum = cur.getString(addrIdx);
                // Keeps only the last 11 characters of longer addresses, so a 14-character address
                // with a 3-character country prefix reduces to its trailing 11 characters. This
                // form is the one EditTextS then matches exactly against contact numbers.
                if(tempNum.length()>11) tempNum=tempNum.substring(tempNum.length()-11);
				mydata=mydata+"s"+" "+tempNum+"\n";
				viewdata=" ";
				} while (cur.moveToNext());
                }
    }
    
    /**
     * `MODE_PRIVATE` replaces any earlier file. Closing in `finally` runs whether or not the write
     * succeeds.
     */
    private void Output () {       
    try {       
          FileOutputStream outStream = openFileOutput("FRStatistic.dat", MODE_PRIVATE);
          try {
          outStream.write(mydata.getBytes());
          } finally {
          outStream.close();
          }
          } catch (IOException e) {
		Toast.makeText(this, e.toString(), 2000).show();
		}
   }
    
    /**
     * Returns true whenever the active network is connected, roaming or not, and false when there
     * is no active network.
     */
    public static boolean hasInternet(Activity activity) {  
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = manager.getActiveNetworkInfo();  
        if (info == null || !info.isConnected()) {  
               return false;  
        } else if (info.isRoaming()) {  
               return true;  
        }  
        return true;  
     }  
    
}
