/*
 * Receives SDK callbacks for share and login results. A login runs a three-step chain: trade the
 * auth code for a token, fetch the user profile, then log in to the app's own server. Each step
 * runs on its own thread, stores its result in the shared contToken or contUser field, and posts a
 * message to the main-thread handler, which starts the next step or ends the activity. Codes 2, 3
 * and 4 finish with success, a server error text, or a generic error toast.
 */
package com.ixrevex.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixrevex.MApplication;
import com.ixrevex.R;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.CommonHttpTools;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.AppWXToken;
import com.ixrevex.entities.AppWXUser;
import com.ixrevex.entities.User;
import com.ixrevex.entities.UserSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.FormBody;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	/**
	 * Token and profile fetches post these codes whether or not they succeeded; the handler then
	 * checks the fields.
	 */
	private static final int REQUEST_CODE_TOKEN = 200;
	private static final int REQUEST_CODE_USERINFO = 300;
	/**
	 * A successful response of any other type is read as a login auth response.
	 */
	private static final int RETURN_MSG_TYPE_SHARE = 2;

	/**
	 * Written by worker threads and read on the handler thread; each step goes on only when its
	 * field and key member are non-null.
	 */
	private AppWXToken contToken;
	private AppWXUser contUser;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("wxlogin", "start req activity");
		setContentView(R.layout.activity_blank);
		api = WXAPIFactory.createWXAPI(this, MApplication.WXAppId, true);
		api.registerApp(MApplication.WXAppId);
		// Dispatches the launching intent to onReq or onResp on this object.
		api.handleIntent(getIntent(), this);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A null token or access_token, from a failed request or an unparsable reply,
				// falls through to the generic error code 4.
				case REQUEST_CODE_TOKEN:
					if (contToken != null && contToken.access_token != null) {
						Log.i("wxlogin", contToken.access_token);
						GetUserInfo();
					} else {
						handler.sendEmptyMessage(4);
					}
					break;
				case REQUEST_CODE_USERINFO:
					if (contUser != null && contUser.nickname != null) {
						Log.i("wxlogin", contUser.nickname);
						loginWX();
					} else {
						handler.sendEmptyMessage(4);
					}
					break;
				case 2:
					Log.i("wxlogin", "finish");
					finish();
					break;
				// msg.obj carries the error remark from the server's login reply.
				case 3:
					Toast.makeText(WXEntryActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					finish();
					break;
				case 4:
					Toast.makeText(WXEntryActivity.this,
							getResources().getString(R.string.error_unknown),
							Toast.LENGTH_LONG).show();
					finish();
					break;
				}
			}

		};
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("wxlogin", "start resp");
		Bundle bundle = new Bundle();

		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {

			if (resp.getType() == RETURN_MSG_TYPE_SHARE) {
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				UserSettingEntity setting = new UserSettingEntity(
						WXEntryActivity.this);
				// Marks the share in the user settings before closing.
				setting.setMyShareWx(2);
				finish();
			} else {
				// Repacks the generic response through a Bundle to read the SendAuth code, which
				// GetToken trades for a token.
				resp.toBundle(bundle);
				SendAuth.Resp authResp = new SendAuth.Resp(bundle);
				GetToken(authResp.code);
			}
		} else {
			if (resp.getType() == RETURN_MSG_TYPE_SHARE) {
				Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	public void GetToken(final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpurl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
						+ MApplication.WXAppId
						+ "&secret="
						+ MApplication.WXAppSect
						+ "&code="
						+ code
						+ "&grant_type=authorization_code";

				try {
					// All parameters travel in the query string; the form body is empty.
					JSONObject json = CommonHttpTools.GetJsonObj(httpurl,
							new FormBody.Builder().build());

					if (json != null) {
						Gson gson = new Gson();
						contToken = gson.fromJson(json.toString(),
								AppWXToken.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after an exception, so the handler always picks the next step; a
				// failed fetch leaves contToken as it was, null on a first run.
				handler.sendMessage(handler.obtainMessage(REQUEST_CODE_TOKEN));
			}
		}).start();
	}

	public void GetUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reached only from the handler after contToken and its access_token were checked
				// non-null.
				String httpurl = "https://api.weixin.qq.com/sns/userinfo?access_token="
						+ contToken.access_token
						+ "&openid="
						+ contToken.openid;
				try {
					JSONObject json = CommonHttpTools.GetJsonObj(httpurl,
							new FormBody.Builder().build());
					if (json != null) {
						Gson gson = new Gson();
						contUser = gson
								.fromJson(json.toString(), AppWXUser.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler
						.obtainMessage(REQUEST_CODE_USERINFO));
			}
		}).start();
	}

	private void loginWX() {
		// The device identifier is read on the calling thread and sent with the server login.
		final String mCode = CFun.getUUID(this);
		new Thread() {
			@Override
			public void run() {
				try {
					String nickname = contUser.nickname;
					String wxUserCode = contToken.openid;
					String photoURL = contUser.headimgurl;
					String sex = String.valueOf(contUser.sex);
					// expires_in is sent twice, as the string validTime and as the int expiresIn.
					String validTime = String.valueOf(contToken.expires_in);
					String accessToken = contToken.access_token;
					String refreshToken = contToken.refresh_token;
					String unionId = contToken.unionid;
					int expiresIn = contToken.expires_in;
					String ufrom = "0";
					UserUtils userUtils = new UserUtils();
					Object result = userUtils.loginWX(nickname, mCode, wxUserCode,
							photoURL, sex, validTime, accessToken, refreshToken,
							unionId, expiresIn, ufrom);
					Message msg = new Message();

					// An AppUserInfo means success, a ZheStatus means rejection with a remark,
					// anything else is an unknown failure.
					if (result instanceof AppUserInfo) {
						AppUserInfo info = (AppUserInfo) result;
						User u = new User();
						u.setId(info.getuId());
						u.setUsername(info.getuName());

						u.setNickname(info.getniceName());
						u.setHeadportraitUrl(info.getLogoUrl());
						u.setPhone(info.getuPhone());

						// The balance is saved apart from the User object before the user is
						// stored as logged in.
						CFun.saveMoney(info.getTotalMoney(),
								info.getTotalGiveMoney(), info.getExpireDate());
						u.setuFrom(info.getuFrom());

						UserLocal.getInstance().login(u);

						msg.what = 2;
						handler.sendMessage(msg);
					} else if (result instanceof ZheStatus) {
						ZheStatus zs = (ZheStatus) result;
						msg.what = 3;
						msg.obj = zs.getErrRemark();
						handler.sendMessage(msg);
					} else {
						msg.what = 4;
						handler.sendMessage(msg);

					}

				} catch (Exception e) {
					// Any exception, including a missing field, ends as the generic error.
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
}
