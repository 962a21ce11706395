/*
 * Shows a share screen for the trip passed in the launch intent, and is also where the WeChat SDK
 * delivers its requests and replies. onCreate looks up saved accounts in UserManager, marks the
 * logged-in ones in login and name, and labels their rows. It shows and wires the WeChat rows only
 * when checkWX accepts the installed client. Tapping a logged-in weibo row forwards the trip and
 * account to SendSnsView; otherwise SNSLoginActivity runs and onActivityResult saves the new
 * account before forwarding. The QQ rows log in through Tencent first if needed, then post
 * asynchronously, and BaseApiListener turns the result into a dialog or toast. WeChat intents go
 * through handleIntent to onReq or onResp, each of which ends by finishing the activity.
 */
package com.sysazo.ituji.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.UserBean;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.UserManager;
import com.sysazo.ituji.tools.Util;
import com.sysazo.ituji.ui.IDialog;
import com.sysazo.ituji.ui.LoadView;
import com.sysazo.ituji.ui.SendSnsView;
import com.share.sns.SNSLoginActivity;
import com.share.sns.SNSType;
import com.share.sns.ShareCode;
import com.share.sns.bean.Token;
import com.share.sns.bean.User;
import com.share.sns.http.OnShareListener;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, OnShareListener {
    
    /**
     * checkWX treats the WeChat client as usable only when getWXAppSupportAPI() is at least this
     * value.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    /**
     * Created in onCreate; its session validity decides whether each QQ share path logs in first.
     */
    private Tencent mTencent;
    /**
     * Request code for SNSLoginActivity launches; onActivityResult acts only on this code.
     */
    public static final int REQUEST_CODE=2000;
    /**
     * Read from the "trip" extra in onCreate; the share handlers read its fields directly, so they
     * need it set.
     */
    private Trip trip;
    private TextView bu1,bu2,bu3,bu6,bu7;
    private Button bu4;
    private TextView bu5;
    private Button goback;
    private RelativeLayout layout2,layout3,layout5,layout6,layout7;
    /**
     * Result of registerApp; the WeChat handlers bu3listener and bu5listener send only when it is
     * true.
     */
    private boolean register=false;
    private boolean isused=false;
    /**
     * Holds the account found by the last matching lookup in onCreate, so a Tencent account
     * overrides a Sina one; bu2listener passes it on.
     */
    private UserBean tempuserbean;
    /**
     * Login flags by slot: 0 is Sina, 1 is Tencent and 2 is WX; 1 means an account was found.
     */
    private int[] login=new int[3];
    /**
     * Nicknames in the same slots as login; a slot stays empty when its account is missing.
     */
    private String[] name=new String[]{"","",""};
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.entry);
        
        goback = (Button) findViewById(R.id.goback);
        bu1 = (TextView) findViewById(R.id.bu1);
        bu2 = (TextView) findViewById(R.id.bu2);
        bu3 = (TextView) findViewById(R.id.bu3);
        bu5 = (TextView) findViewById(R.id.bu5);
        bu6 = (TextView) findViewById(R.id.bu6);
        bu7 = (TextView) findViewById(R.id.bu7);
        
        layout3 = (RelativeLayout)findViewById(R.id.layout3);
        layout5 = (RelativeLayout)findViewById(R.id.layout4);
        layout2 = (RelativeLayout)findViewById(R.id.layout2);
        layout6 = (RelativeLayout)findViewById(R.id.layout6);
        layout7 = (RelativeLayout)findViewById(R.id.layout7);
        bu4 = (Button) findViewById(R.id.bu4);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        	 trip = (Trip)bundle.getSerializable("trip");
        }
        // A saved Sina account fills slot 0 and relabels bu1; with none, the row keeps its layout
        // text.
        if(UserManager.getInstance().getUserBean(SNSType.SINA.name()) == null){
        	
        }else{
        	UserBean weibouser = UserManager.getInstance().getUserBean(SNSType.SINA.name());
            bu1.setText("　　"+weibouser.nickname);
            login[0]=1;
            name[0]=weibouser.nickname;
            tempuserbean=weibouser;
        	
        }
        
        // Tencent, WX and QQ are checked in that order and only the first account found is used,
        // so a Tencent account means the WX and QQ lookups never run.
        if(UserManager.getInstance().getUserBean(SNSType.TENCENT.name()) == null){
        	     
        	    if(UserManager.getInstance().getUserBean("WX") == null){
        	    	// A QQ account only relabels bu6 and sets tempuserbean; it marks no slot in
        	    	// login or name.
        	    	if(UserManager.getInstance().getUserBean("QQ") == null){
        	    		
        	    	}else{
        	    		UserBean weibouser = UserManager.getInstance().getUserBean("QQ");
            	    	bu6.setText("　　"+weibouser.nickname);
            	    	tempuserbean=weibouser;
        	    	}
        	    	
        	    }else{
        	    	UserBean weibouser = UserManager.getInstance().getUserBean("WX");
            	    bu3.setText("　　"+weibouser.nickname);
            	    login[2]=1;
            	    name[2]=weibouser.nickname;
            	    tempuserbean=weibouser;
        	    }
        	
        }else{
        	UserBean weibouser = UserManager.getInstance().getUserBean(SNSType.TENCENT.name());
            bu2.setText("　　"+weibouser.nickname);
            login[1]=1;
            name[1]=weibouser.nickname;
            tempuserbean=weibouser;
        }
       
        // Both SDK clients must exist before checkWX, which queries api.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        register=api.registerApp("YOUR_WX_APP_ID");
       isused=checkWX();
       if(isused){
    	   layout3.setVisibility(View.VISIBLE);
           layout5.setVisibility(View.VISIBLE);
           bu3.setOnClickListener(bu3listener);
           bu5.setOnClickListener(bu5listener);
       }else{
    	  layout3.setVisibility(View.GONE);
          layout5.setVisibility(View.GONE);
          // With the WeChat rows hidden, layout6 takes the list_bottom1 background instead.
          layout6.setBackgroundResource(R.drawable.list_bottom1);
       }
        bu1.setOnClickListener(bu1listener);
        bu2.setOnClickListener(bu2listener);
        bu4.setOnClickListener(bu4listener);
        bu6.setOnClickListener(bu6listener);
        bu7.setOnClickListener(bu7listener);
        // goback shares bu4listener, so both just close the screen.
        goback.setOnClickListener(bu4listener);
        api.handleIntent(getIntent(), this);
      
    }
    /**
     * Compares the client's reported API level with TIMELINE_SUPPORTED_VERSION; an equal value
     * passes, a lower one fails.
     */
    public boolean checkWX(){
    	boolean isavailable=false;
    	int wxSdkVersion = api.getWXAppSupportAPI();
    	if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
   	     isavailable=true;
    	}
    	return isavailable;
    }
    
    /**
     * Permission scope requested by mTencent.login for both QQ buttons.
     */
    private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album";
    /**
     * Shares to QQ Zone. Without a valid session it logs in and shares from the login callback,
     * showing a progress dialog there. With a session it shares at once and shows no dialog.
     */
    private View.OnClickListener bu6listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
           if (!mTencent.isSessionValid()) {
               IUiListener listener = new BaseUiListener() {
                  @Override
                  protected void doComplete(JSONObject values) {
                      addsharetozone();
                      IDialog.showDialog(WXEntryActivity.this, "正在分享到QQ空间,请稍候...");
                  }
              };
              mTencent.login(WXEntryActivity.this, SCOPE, listener);
          } else {
              addsharetozone();
          }
           
        }
    };
    
    /**
     * QQ分享到话题
     */
    private View.OnClickListener bu7listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // Same login-then-share pattern as bu6listener, but it posts a topic and shows no
          // progress dialog.
          if (!mTencent.isSessionValid()) {
              IUiListener listener = new BaseUiListener() {
                  @Override
                  protected void doComplete(JSONObject values) {
                      sharetoTopic();
                  }
              };
              mTencent.login(WXEntryActivity.this, SCOPE, listener);
          } else {
              sharetoTopic();
          }
           
        }
    };

    private View.OnClickListener bu4listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    /**
     * Tencent row. When slot 1 is logged in, forwards the trip, tempuserbean, nickname and type 2
     * to SendSnsView, then closes. Otherwise it starts SNSLoginActivity with tencentOauth, and the
     * result comes back in onActivityResult.
     */
    private View.OnClickListener bu2listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          if(login[1]==1){
        	  Intent intent = new Intent(WXEntryActivity.this, SendSnsView.class);
        	  Bundle bundle = new Bundle();
        	  bundle.putSerializable("trip", trip);
        	  bundle.putSerializable("userbean", tempuserbean);
        	  bundle.putString("nickname", name[1]);
        	  bundle.putInt("type", 2);
        	  intent.putExtras(bundle);
        	  startActivity(intent);
        	  finish();
          }
          else{
          Intent intent = new Intent(WXEntryActivity.this, SNSLoginActivity.class);
          intent.putExtra("oauth", FileUtils.tencentOauth);
          startActivityForResult(intent, REQUEST_CODE);
          }
        }
    };
    
    private View.OnClickListener bu1listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
          if(login[0]==1){
        	  Intent intent = new Intent(WXEntryActivity.this, SendSnsView.class);
        	  Bundle bundle = new Bundle();
        	  bundle.putSerializable("trip", trip);
        	  // Reads the Sina account from UserManager again instead of using tempuserbean, which
        	  // a later Tencent, WX or QQ lookup may have replaced.
        	  bundle.putSerializable("userbean", UserManager.getInstance().getUserBean(SNSType.SINA.name()));
        	  bundle.putString("nickname", name[0]);
        	  bundle.putInt("type", 1);
        	  intent.putExtras(bundle);
        	  startActivity(intent);
        	  finish();
          }
          else{
	          Intent intent = new Intent(WXEntryActivity.this, SNSLoginActivity.class);
	          intent.putExtra("oauth", FileUtils.sinaOauth);
	          startActivityForResult(intent, REQUEST_CODE);
          }
          
        }
    };
    
    /**
     * Sends a text share to the WeChat timeline.
     */
    private View.OnClickListener bu5listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            // The text joins share1, "@" plus the author's nickname, share2, the title, the trip's
            // page address ending in tripid, and share3.
            String text = getResources().getString(R.string.share1)+"@"+trip.nickname+getResources().getString(R.string.share2)+trip.title+"http://www.travelnotes.example/index.php/tripsinfo/index/trips/"+trip.tripid+"--@"+getResources().getString(R.string.share3);
            // When registration failed, nothing is sent and the screen stays open.
            if(register){
	            WXTextObject textObj = new WXTextObject();
	            textObj.text = text;
	            WXMediaMessage msg = new WXMediaMessage();
	            msg.mediaObject = textObj;
	            msg.description = text;
	            SendMessageToWX.Req req = new SendMessageToWX.Req();
	            req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
	            req.message = msg;
	            req.scene = SendMessageToWX.Req.WXSceneTimeline;
	            // The analytics event is logged only when sendReq returns true.
	            boolean flag=api.sendReq(req);
	            if(flag){
	            	MobclickAgent.onEvent(WXEntryActivity.this, "FawardTrip");
	            }
            // Closes the screen after any send attempt, successful or not.
            finish();
            }
        }
    };
    
    /**
     * Sends the trip to a WeChat chat as an app message. This handler does not finish the
     * activity; onResp does that when WeChat's reply arrives through handleIntent.
     */
    private View.OnClickListener bu3listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            String text=getResources().getString(R.string.share1)+"@"+trip.nickname+getResources().getString(R.string.share2)+trip.title+"http://www.travelnotes.example/index.php/tripsinfo/index/trips/"+trip.tripid+" @"+getResources().getString(R.string.share3);
          
            if(register){
            	// A trip with no default image is sent with only the app name as extra info, with
            	// no file data or thumbnail.
            	if(trip.s_DefaultImage==null||trip.s_DefaultImage.equals("")){
		            WXAppExtendObject appdata = new WXAppExtendObject();
		            appdata.extInfo = getResources().getString(R.string.app_name);
		            
		            WXMediaMessage msg = new WXMediaMessage();
		            msg.title = trip.title;
		            msg.description = text;
		            msg.mediaObject = appdata;
		            
		            SendMessageToWX.Req req = new SendMessageToWX.Req();
		            req.transaction = buildTransaction("appdata");
		            req.message = msg;
		            req.scene = SendMessageToWX.Req.WXSceneSession;
		            boolean flag=api.sendReq(req);
		            if(flag){
		            	MobclickAgent.onEvent(WXEntryActivity.this, "FawardTrip");
		            }  
            	}else{
            		// Looks for the image in the local cache under FileUtils.trip, named by
            		// AsyncImageLoader.cacheName; if that file is absent, nothing is sent.
            		String tempfile=AsyncImageLoader.cacheName(trip.s_DefaultImage);
            		String path=FileUtils.trip+tempfile;
            		File file = new File(path);
					if (file.exists()) {
					            byte[] thumb=Util.readFromFile(path, 0, -1);
					            WXAppExtendObject appdata = new WXAppExtendObject();
					            appdata.fileData = thumb;
					            appdata.extInfo = getResources().getString(R.string.app_name);
					            
					            WXMediaMessage msg = new WXMediaMessage();
					            // The thumbnail is cut from the same cached file at 150 by 150.
					            msg.setThumbImage(Util.extractThumbNail(path, 150, 150, true));
					            msg.title = trip.title;
					            msg.description = text;
					            msg.mediaObject = appdata;
					            
					            SendMessageToWX.Req req = new SendMessageToWX.Req();
					            req.transaction = buildTransaction("appdata");
					            req.message = msg;
					            req.scene = SendMessageToWX.Req.WXSceneSession;
					            boolean flag=api.sendReq(req);
					            if(flag){
					            	MobclickAgent.onEvent(WXEntryActivity.this, "FawardTrip");
					            } 

					}
            	}
            }
        }
    };
    
    
    
/**
 * Opens the Tencent story dialog for the trip. It needs a valid session and a non-null open id,
 * and shows a "please log in" toast otherwise.
 */
private void sharetozone(){
    	
        boolean ready = mTencent.isSessionValid() && mTencent.getOpenId() != null;
        if (!ready) {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        }else {
      
            Bundle bundle = new Bundle();
            bundle.putString("title", trip.title);
            bundle.putString("description", "强烈推荐"+trip.nickname+"的行程："+trip.title+" "+trip.describe);
            // pics is added only for a non-empty image address; a null or empty one is left out.
            if(trip.s_DefaultImage!=null&&!trip.s_DefaultImage.equals(""))
            {
            	Log.e("1111", trip.s_DefaultImage);
            	bundle.putString("pics", trip.s_DefaultImage);
            }
            bundle.putString("summary", "创建时间:" + trip.createtime);
            mTencent.story(this, bundle, new BaseUiListener());
        }
    }
/**
 * Posts the trip to share/add_share asynchronously. It uses the same session check as sharetozone,
 * and BaseApiListener handles the outcome.
 */
private void addsharetozone(){
    	
        boolean ready = mTencent.isSessionValid() && mTencent.getOpenId() != null;
        if (!ready) {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        }else {
      
            Bundle bundle = new Bundle();
            bundle.putString("title", trip.title);
            bundle.putString("url", "http://www.travelnotes.example/index.php/tripsinfo/index/trips/"+trip.tripid);
            bundle.putString("comment", "强烈推荐 @" + trip.nickname + " 的行程："+trip.title);
            if(trip.s_DefaultImage!=null&&!trip.s_DefaultImage.equals(""))
            {
            	bundle.putString("images", trip.s_DefaultImage);
            	Log.e("1111", trip.s_DefaultImage);
            }
            bundle.putString("summary", trip.describe);
            mTencent.requestAsync("share/add_share", bundle, "POST", new BaseApiListener(), null);
        }
    }
/**
 * Posts a topic through shuoshuo/add_topic.
 */
private void sharetoTopic(){
        
        boolean ready = mTencent.isSessionValid() && mTencent.getOpenId() != null;
        if (!ready) {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        }else {
            Bundle bundle=null;
            bundle = new Bundle();
            bundle = new Bundle();
            
            // richtype is "1" when the trip has a default image and "2" otherwise.
            if(trip.s_DefaultImage!=null&&!trip.s_DefaultImage.equals("")){
            	bundle.putString("richtype", "1");           //图文专用类型
            }
            else{
            	bundle.putString("richtype", "2");           //图文专用类型
            }
            // Appending the current time in milliseconds makes richval differ on each call.
            bundle.putString("richval", "http://www.qq.com#"+System.currentTimeMillis());            //图文专用值
            bundle.putString("con",  "强烈推荐 @" + trip.nickname + "的行程：" +trip.title+" "+trip.describe);

            mTencent.requestAsync("shuoshuo/add_topic", bundle, "POST", new BaseApiListener(), null);
        }
    }
    
    /**
     * Opens the Tencent invite dialog. The image address goes in picurl only when it is non-empty.
     */
    private void sharetoFriend(){
        
        boolean ready = mTencent.isSessionValid() && mTencent.getOpenId() != null;
        if (!ready) {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        }else {
           
            Bundle bundle=null;
            bundle = new Bundle();
            if(trip.s_DefaultImage!=null&&!trip.s_DefaultImage.equals("")){
            	Log.e("22222", trip.s_DefaultImage);
            	bundle.putString("picurl", trip.s_DefaultImage);
            }
            bundle.putString("desc", "强烈推荐"+trip.nickname+"的行程："+trip.title+" "+trip.describe);
            bundle.putString("act", "进入应用");

            mTencent.invite(this, bundle,  new BaseUiListener());
        }
    }
    
    /**
     * Callback for Tencent UI calls. onComplete hands the result to doComplete, which does nothing
     * unless a subclass overrides it. An error shows the auth-failure toast, and a cancel is
     * ignored.
     */
    private class BaseUiListener implements IUiListener {
       
        @Override
        public void onComplete(JSONObject response) {
        doComplete(response);
    }
        
        protected void doComplete(JSONObject values) {
        
    }

        @Override
        public void onError(UiError e) {
    
    Toast.makeText(WXEntryActivity.this, R.string.oauthorfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
           
    }        
    }

    /**
     * Callback for async Tencent requests. Each path first cancels the progress dialog; if none is
     * showing, that depends on IDialog.
     */
    private class BaseApiListener implements IRequestListener {

        @Override
        public void onComplete(final JSONObject response,final Object state) {
          IDialog.cancelDialog();
          doComplete(response, state);
        }
        
        /**
         * Parses the JSON with Gson into Result. ret 0 shows the success dialog, and any other ret
         * shows nothing.
         */
        protected void doComplete(JSONObject response, Object state) {
            Gson gson = new Gson();
            Result resutl = gson.fromJson(response.toString(), Result.class);
            if(resutl.ret==0){
            	IDialog.showSuccessDialog(WXEntryActivity.this);
            	Log.e("22222222", "2222222222");
            }
        }

        /** A request that fails closes the progress dialog and says that the share failed. */
        private void fail() {
            IDialog.cancelDialog();
            Toast.makeText(WXEntryActivity.this, R.string.sharefail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onIOException(final IOException e,final Object state) {
            fail();
        }

        @Override
        public void onMalformedURLException(final MalformedURLException e,
                final Object state) {
            fail();
        }

        @Override
        public void onJSONException(final JSONException e,final Object state) {
            fail();
        }

        @Override
        public void onConnectTimeoutException(
                final ConnectTimeoutException e,final Object state) {
            fail();
        }

        @Override
        public void onSocketTimeoutException(
                final SocketTimeoutException e,final Object state) {
            fail();
        }
        @Override
        public void onUnknowException(Exception e, Object state) {
            fail();
        }
    }
    
    /**
     * setIntent comes first so that getIntent, used later by goToGetMsg and goToShowMsg, returns
     * this new intent.
     */
    @Override
    protected void onNewIntent(Intent intent){
    	 super.onNewIntent(intent);

         setIntent(intent);
         api.handleIntent(intent, this);
    }
    /**
     * Both message requests from WeChat open LoadView and close this screen; other request types
     * are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
        case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
            goToGetMsg();       
            break;
        case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
            goToShowMsg((ShowMessageFromWX.Req) req);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
    	 // Maps errCode to a message: OK, cancel and denied have their own strings, and any other
    	 // code gets errcode_unknown; the screen then always closes.
    	 int result = 0;
         switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        Toast.makeText(this, result, Toast.LENGTH_LONG).show();

        finish();
    }


    /**
     * Forwards this activity's current intent extras, including WeChat's request data, to
     * LoadView.
     */
    private void goToGetMsg() {
        Intent intent = new Intent(this, LoadView.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    /**
     * Reads the media object but, like goToGetMsg, only forwards the intent extras to LoadView.
     */
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
        
        Intent intent = new Intent(this, LoadView.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
        
    }
    
    /**
     * Adds the current time in milliseconds to the type, for example "text" plus 12345 gives
     * "text12345"; a null type gives only the number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	@Override
	public void onShareResult(ShareCode arg0) {
		
	}
	
	
/**
 * Handles the result of SNSLoginActivity. On RESULT_OK with a user, builds a UserBean from the
 * token and user, saves it, and forwards to SendSnsView with type 1, 2 or 3 for Sina, Tencent or
 * RenRen. Other types are saved, and the screen stays open. A missing user or any other result
 * code shows the auth-failure toast. RESULT_OK with null data does nothing.
 */
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Token token = (Token) data.getSerializableExtra("token");
					User user = (User) data.getSerializableExtra("user");
					SNSType type = (SNSType) data.getSerializableExtra("sns_type");
					if(user!=null){
						UserBean userbean = new UserBean();
						userbean.setToken(token);
							userbean.user_id=user.getUid();
						userbean.nickname=user.getName().trim();
						userbean.headicon=user.getHeader().toString().trim();
						userbean.setType(type);
						userbean.location=user.getLocation();
						
						// Saving under the type's name is what lets onCreate find this account the
						// next time the screen opens.
						UserManager.getInstance().putUserBean(type.name(), userbean);
						if(type ==SNSType.SINA){
							
							Intent intent = new Intent(WXEntryActivity.this, SendSnsView.class);
				        	  Bundle bundle = new Bundle();
				        	  bundle.putSerializable("trip", trip);
				        	  bundle.putSerializable("userbean", userbean);
				        	  bundle.putString("nickname", user.getName());
				        	  bundle.putInt("type", 1);
				        	  intent.putExtras(bundle);
				        	  startActivity(intent);
				        	  finish();
			               
						}else if(type ==SNSType.TENCENT){
							
							Intent intent = new Intent(WXEntryActivity.this, SendSnsView.class);
				        	  Bundle bundle = new Bundle();
				        	  bundle.putSerializable("trip", trip);
				        	  bundle.putSerializable("userbean", userbean);
				        	  bundle.putString("nickname", user.getName());
				        	  bundle.putInt("type", 2);
				        	  intent.putExtras(bundle);
				        	  startActivity(intent);
				        	  finish();
			               
						}else if(type ==SNSType.RENREN){
							
							Intent intent = new Intent(WXEntryActivity.this, SendSnsView.class);
				        	  Bundle bundle = new Bundle();
				        	  bundle.putSerializable("trip", trip);
				        	  bundle.putSerializable("userbean", userbean);
				        	  bundle.putString("nickname", user.getName());
				        	  bundle.putInt("type", 3);
				        	  intent.putExtras(bundle);
				        	  startActivity(intent);
				        	  finish();
			               
						}
						
						
					}else{
						Toast.makeText(getApplicationContext(), R.string.oauthorfail, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.oauthorfail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
