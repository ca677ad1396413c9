package friend.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.RequestToken;

public class Webkit extends Activity {
WebView browser;
final Activity mycontext = this;

	private Handler wHandler = new Handler(){			
	public void handleMessage(Message  msg){		
		System.setProperty("weibo4j.oauth.consumerKey", "YOUR_CONSUMER_KEY");
		System.setProperty("weibo4j.oauth.consumerSecret", "YOUR_CONSUMER_SECRET");		
		browser.getSettings().setJavaScriptEnabled(true); 	
		Weibo weibo=new Weibo();
			try {
				// The request token must be saved before the page loads, since the callback
				// handled elsewhere needs it to complete the exchange.
				RequestToken requestToken = weibo.getOAuthRequestToken("friend://EditText");
				Uri uri = Uri.parse(requestToken.getAuthenticationURL()+"&from=xweibo&display=mobile");
				OAuthConstant.getInstance().setRequestToken(requestToken);
                 browser.loadUrl(uri.toString());  
			} catch (WeiboException e) {
				Toast.makeText(getBaseContext(), e.toString(), 2000).show();
			}  
			super.handleMessage(msg);
	         }		
	};

public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    // Requesting the progress feature has to come before `setContentView`.
    requestWindowFeature(Window.FEATURE_PROGRESS);
    setContentView(R.layout.webkit);
    browser = (WebView) findViewById(R.id.webkit);
    browser.setWebChromeClient(new WebChromeClient(){
       public void onProgressChanged(WebView view, int progress) {
    	   // WebView reports 0 to 100, while the window progress bar uses a 0 to 10000 range.
    	   // Multiplying by 100 maps 50 to 5000.
    	   mycontext.setProgress(progress * 100);
           }
    });
    
    Message msg = new Message();
	wHandler.sendMessage(msg);
}
   
@Override
protected void onPause(){
	super.onPause();
	// Finishing on pause closes the login page as soon as another activity, such as the callback
	// target, comes to the front.
	finish();
}
}
