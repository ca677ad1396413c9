/*
 * Builds a ranking of the contacts who call and text most and lets the user post it to Weibo. On
 * creation it reads the `FRStatistic.dat` file that Statistic wrote: each line is a `c` or `s` tag
 * followed by a number. It maps each number to a contact name, counts calls and messages per name,
 * ranks the totals and puts the top three names and counts into the editors and labels. A queued
 * message finishes the OAuth token exchange and sets up the shared Weibo client. The client is
 * used later to load friends' screen names for auto-completion and to post the summary.
 */
package friend.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import weibo4android.User;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class EditTextS extends Activity {
	AutoCompleteTextView editor;//第一名
	TextView label;
	AutoCompleteTextView editor2;//第二名
	TextView label2;
	AutoCompleteTextView editor3;//第三名
	TextView label3;
	EditText editor6;//后记
    Button btnsend;
    Button getall;
 
    
	/**
	 * `name`, `calltime` and `smstime` are parallel arrays indexed by contact slot. Only slots 0
	 * to n-1 hold data, and the last slot stays empty, so its null name and zero counts act as the
	 * rank shown when there are fewer contacts than places.
	 */
	int n=0;//总好友数
	String[] name = new String[500];//存储每个人的名字——字符
	int[] calltime = new int[500];//存储每个人的通话次数——整数
	int[] smstime = new int[500];//存储每个人的短信次数——整数
	String str;//一行数据
	String strname;//存一个联系人的名字
	String strnum;//存电话号码
	/**
	 * Each rank index starts at the empty last slot (499 for the 500-length arrays). That slot's
	 * total of 0 is beaten by any stored contact, because a contact is stored only together with
	 * its first call or message.
	 */
	int max1=499,max2=499,max3=499,max4=499,max5=499;//表示名次
	Uri uri;
	/**
	 * `toUpdataWeibo` is the text actually posted; `toUpdataWeibov` is the preview copy shown in
	 * the dialog, which leaves out the bracketed tokens.
	 */
	String toUpdataWeibo,toUpdataWeibov;
	Weibo weibo;
	List<User> list;
	ProgressDialog progressDialog;
	/**
	 * Collects screen names across every press of the `getall` button, and all three editors share
	 * it as their completion source.
	 */
	List<String> slist = new LinkedList<String>(); 
	
	
	/**
	 * Exchanges the stored request token for an access token, using the `oauth_verifier` query
	 * parameter of the URI this activity was opened with. The request token is the one Webkit
	 * saved in the `OAuthConstant` singleton. `weibo` is assigned after the try block, so it is
	 * set even when the exchange throws.
	 */
	private Handler eHandler = new Handler(){		
		public void handleMessage(Message  msg){
			try {
				OAuthConstant oauthConstant = OAuthConstant.getInstance();
				RequestToken requestToken  = oauthConstant.getRequestToken();
				AccessToken accessToken = requestToken.getAccessToken(uri.getQueryParameter("oauth_verifier"));
				oauthConstant.setAccessToken(accessToken);
			} catch (WeiboException e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), e.toString(), 2000).show();
			}
			weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(OAuthConstant.getInstance().getToken(), OAuthConstant.getInstance().getTokenSecret());
			super.handleMessage(msg);
		}
	};
		
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edittext);
        editor = (AutoCompleteTextView) findViewById(R.id.editor);
        label = (TextView) findViewById(R.id.label);
        editor2 = (AutoCompleteTextView) findViewById(R.id.editor2);
        label2 = (TextView) findViewById(R.id.label2);
        editor3 = (AutoCompleteTextView) findViewById(R.id.editor3);
        label3 = (TextView) findViewById(R.id.label3);
        editor6 = (EditText) findViewById(R.id.editor6);
        btnsend = (Button) findViewById(R.id.update);
        getall = (Button) findViewById(R.id.getall);
        
        uri = getIntent().getData();  //获得uri对象
        // Queuing a message rather than calling directly makes the token exchange run on the main
        // thread only after `onCreate` returns. Until then `weibo` is null.
        Message msg = new Message();
		eHandler.sendMessage(msg);
       
        
        btnsend.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(EditTextS.this);
			}
		});
		
		getall.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			// The last two arguments make the progress dialog indeterminate and cancelable by the
			// user.
			progressDialog=ProgressDialog.show(
					EditTextS.this, 
				    "获取微博关注列表中...", "请稍候...", true, true); 
			new Thread() {		
				@Override
				public void run() {
					final List<String> names = new LinkedList<String>();
					try {
						// The first call fetches the first page. The loop then requests cursors
						// 20, 40, … up to 1000, which is 50 more calls, and prefixes each screen
						// name with `@` for mentioning.
						list = weibo.getFriendsStatuses();
						for (User us:list) {
							names.add("@"+us.getScreenName());
							}
						for (int i=20;i<=1000;i=i+20) 	{
							list = weibo.getFriendsStatuses(i);
							for (User us:list) {
								names.add("@"+us.getScreenName());
								}
							}
						}
					catch (final WeiboException e1) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getBaseContext(), e1.toString(), 2000).show();
							}
						});
					}
					//完成的时候，在界面线程里更新editview自动完成
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							slist.addAll(names);
							editor.setAdapter(new ArrayAdapter<String>(getBaseContext(), 
												android.R.layout.simple_dropdown_item_1line, slist));    
							editor2.setAdapter(new ArrayAdapter<String>(getBaseContext(), 
									android.R.layout.simple_dropdown_item_1line, slist));
							editor3.setAdapter(new ArrayAdapter<String>(getBaseContext(), 
									android.R.layout.simple_dropdown_item_1line, slist));
						}
					});
					}
				}.start();
			} 
		});
		
		// `Input` must run before `Sort`, and `Sort` before the texts below, because the rank
		// indices only become meaningful after counting.
		Input(); //从文件里读数据
		Sort();  //排名
		
		editor.setText(name[max1]);
		// The label joins the call and message phrases. For example, 3 calls and 0 messages gives
		// "呼我3次;", and a rank still on the empty slot shows just ";".
		label.setText(callText(calltime[max1])+smsText(smstime[max1])+";");
		editor2.setText(name[max2]);
		label2.setText(callText(calltime[max2])+smsText(smstime[max2])+";");
		editor3.setText(name[max3]);
		label3.setText(callText(calltime[max3])+smsText(smstime[max3])+";");
	}	
	
 /**
  * Builds both texts from whatever is currently in the editors and labels, so manual edits to the
  * names are included. It then asks for confirmation before posting.
  */
 private void showDialog(Context context){ 
		toUpdataWeibo="#FriendRank#帮您找出最常联系你的手机联系人，"
	    + "您也来试一下吧。"+" [太阳]冠军:"+getATname(editor.getText().toString())
						   +" "+label.getText()+" [月亮]亚军:"+getATname(editor2.getText().toString())
						   +" "+label2.getText()+" [星]季军:"+getATname(editor3.getText().toString())
						   +" "+label3.getText()+" "+editor6.getText().toString();
		toUpdataWeibov="#FriendRank#帮您找出最常联系你的手机联系人，"
	    + "您也来试一下吧。"+" 冠军:"+getATname(editor.getText().toString())
						   +" "+label.getText()+" 亚军:"+getATname(editor2.getText().toString())
						   +" "+label2.getText()+" 季军:"+getATname(editor3.getText().toString())
						   +" "+label3.getText()+" "+editor6.getText().toString();
	  
		new AlertDialog.Builder(context)  
			        .setTitle("预览微博")  
			        .setMessage(toUpdataWeibov)
			        .setPositiveButton("确认", new DialogInterface.OnClickListener() {  
			        // Posts `toUpdataWeibo`, not the previewed text, and reports success or the
			        // exception in a toast.
			        public void onClick(DialogInterface arg0, int arg1) {  
					try {
						weibo.updateStatus(toUpdataWeibo);
					    Toast.makeText(getBaseContext(), "成功发送微博！", 2000).show();
					} catch (WeiboException e) {
						e.printStackTrace();
						Toast.makeText(getBaseContext(), e.toString(), 2000).show();
								}  
							}  
						})  
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface arg0, int arg1) {  
							}  
						}).show();  
					}  

 /**
  * Substitutes a fixed placeholder name when an editor has been left empty.
  */
 private String getATname(String ss){
	 return ss.equals("") ? "神马人" : ss;  
 } 
 
 /**
  * Tallies the statistics file into the parallel arrays. Different numbers that resolve to the
  * same contact name are merged into one slot. A missing file or read error only shows a toast,
  * which leaves n at 0.
  */
 private void Input(){     
	        try {
				BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(new File(getFilesDir(), "FRStatistic.dat"))));
				boolean find=false;
	                while ((str=reader.readLine())!= null)
	                {      
		                // Drops the two-character prefix (tag letter and space), leaving the
		                // number.
		                strnum=str.substring(2);	               
	                	strname=getContactNameFromPhoneNum(this, strnum);                                   
	                	for(int i=0;i<n;i++)
	                    if(strname.equals(name[i])) 
	                    {find=true;
	                    if(str.charAt(0)=='c') calltime[i]++;
	                    else smstime[i]++;}        
	                // Before a new name is stored in the next-to-last slot, the arrays are doubled
	                // so the last slot stays empty. For example, at n=499 the length grows from
	                // 500 to 1000, and all rank indices move to the new empty slot 999.
	                if(find==false){if(n==name.length-1){//数组满时加倍，末位仍留作空名次
	                	            name=Arrays.copyOf(name,2*name.length);calltime=Arrays.copyOf(calltime,name.length);smstime=Arrays.copyOf(smstime,name.length);
	                	            max1=max2=max3=max4=max5=name.length-1;}
	                	            name[n]=strname;
	                	            if (str.charAt(0)=='c') calltime[n]++;
	                	            else smstime[n]++;
	                	            n++  ;}
	                find=false;                                
	                }	               
	                reader.close();
	                } catch (FileNotFoundException e) {
					Toast.makeText(this, e.toString(), 2000).show();
					} catch (IOException e) {
					Toast.makeText(this, e.toString(), 2000).show();
					}
        // The file is deleted after reading, so its counts are consumed once. A later `onCreate`
        // finds no file and ranks nobody.
        new File(getFilesDir(), "FRStatistic.dat").delete(); //删除文件
 }
 
 /**
  * Five passes of selection pick the five largest totals, each pass skipping indices already
  * chosen. Because the comparison is a strict `>`, ties keep the lower index. For example, totals
  * [3,5,5] give `max1`=1, `max2`=2 and `max3`=0.
  */
 private void Sort(){
		for (int i=0;i<n;i++)
		    if(calltime[i]+smstime[i]>calltime[max1]+smstime[max1] ) max1=i;
		for (int i=0;i<n;i++)
		    if(i!=max1) if(calltime[i]+smstime[i]>calltime[max2]+smstime[max2] ) max2=i;
		for (int i=0;i<n;i++)
		    if(i!=max1&&i!=max2)
		       if(calltime[i]+smstime[i]>calltime[max3]+smstime[max3] ) max3=i;
		for (int i=0;i<n;i++)
		    if(i!=max1&&i!=max2&&i!=max3)
		       if(calltime[i]+smstime[i]>calltime[max4]+smstime[max4] ) max4=i;
		for (int i=0;i<n;i++)
		    if(i!=max1&&i!=max2&&i!=max3&&i!=max4)
		       if(calltime[i]+smstime[i]>calltime[max5]+smstime[max5] ) max5=i;
		
	}
 
 /**
  * Looks for an exact match on the stored phone number string and returns the first row's display
  * name. If nothing matches it returns the number itself, so unknown senders are ranked by number.
  */
 public String getContactNameFromPhoneNum (Context context, String phoneNum) {
 	               String contactName = phoneNum;   
 	              ContentResolver cr = context.getContentResolver();
 	               Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
 	                                   ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[] {phoneNum}, null);
 	               if (pCur.moveToFirst()) {
 	                            contactName = pCur.getString(pCur.getColumnIndex(
 	                                            ContactsContract.PhoneLookup.DISPLAY_NAME));
 	                       }
 	               pCur.close();
             
              return contactName;
  }
 
 /**
  * Both helpers return an empty string for a count of zero, so a contact with only messages shows
  * just the message phrase.
  */
 private String callText(int s){
	 return s==0 ? "" : "呼我"+s+"次"; 
 }

 private String smsText(int s){
	 return s==0 ? "" : ",短信"+s+"条"; 
 }
 
}
