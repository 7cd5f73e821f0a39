/*
 * Gives channel integrations a base class with default user, payment and extra-action behaviour,
 * and an adapter that plugs such an implementation into ChannelAPI. SingleSDK keeps the logged-in
 * user's UserInfo, filled by onLoginRsp, and loads app settings from a JSON asset through initCfg
 * and getConfigJson. It forwards role and item data to StatisticsSubject and answers unsupported
 * features with no-ops, false, empty strings or fixed callback payloads. SingleSDKInstantializer's
 * constructor puts the implementation into the user, pay and extra-action slots, runs initCfg and
 * then sets the channel ids, so the config is loaded before init is forwarded. switchAccount falls
 * back to logout followed by login.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.SDKManager;
import com.ijunhai.sdk.common.util.SdkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.entity.ItemInfo;
import prj.chameleon.channelapi.statistics.StatisticsSubject;

public class SingleSDKChannelAPI {

	/**
	 * Abstract base for one channel. init, exit and logout are called on it but are not defined in
	 * this class.
	 */
	public abstract static class SingleSDK implements IChannelPayAPI,IChannelUserAPI,IExtraActionAPI {

        /**
         * 当前正在登录的用户的信息
         */
        protected UserInfo userInfo;

        /**
         * Stays null until onLoginRsp has run once.
         */
        @Override
        public UserInfo getUserInfo(){
            return userInfo;
        }

		@Override
		public void uploadUserData(Activity context, JSONObject extraInfo) {
			try {
                // A missing or non-integer "action", or a null extraInfo, throws here and lands in
                // the catch below, so nothing is reported.
                int action = extraInfo.getInt("action");
                // Action 4 reports item and coin consumption. Every other action reports role
                // data. Only actions 1, 2 and 3 also fire an event (ENTER_SERVER, CREATE_ROLE,
                // UPDATE_ROLE), so any other value updates the role data silently.
                if (action== 4){
                    // ItemInfo is a shared instance that each call overwrites. If any key is
                    // missing, the setters before it have already run and no event fires.
                    ItemInfo itemInfo= ItemInfo.getInstance();
                    itemInfo.setConsumeBindCoin(extraInfo.getInt("CONSUME_BIND_COIN"));
                    itemInfo.setConsumeCoin(extraInfo.getInt("CONSUME_COIN"));
                    itemInfo.setRemainBindCoin(extraInfo.getInt("REMAIN_BIND_COIN"));
                    itemInfo.setRemainCoin(extraInfo.getInt("REMAIN_COIN"));
                    itemInfo.setItemCount(extraInfo.getInt("ITEM_COUNT"));
                    itemInfo.setItemDesc(extraInfo.getString("ITEM_DESC"));
                    itemInfo.setItemName(extraInfo.getString("ITEM_NAME"));
                    // The data is stored before observers are notified so that BUY_ITEM observers
                    // read the new values.
                    StatisticsSubject.getInstance(context).updateItemInfo(itemInfo);
                    StatisticsSubject.getInstance(context).notifyAllObserver(StatisticsSubject.Status.BUY_ITEM);
                } else {
                    // The fully qualified entity class is needed because the field type UserInfo
                    // has the same simple name. This local variable also shadows the field, hence
                    // this.userInfo below.
                    prj.chameleon.channelapi.entity.UserInfo userInfo=prj.chameleon.channelapi.entity.UserInfo.getInstance();
                    // Before any login response the field is null. The resulting exception is
                    // caught, so role data is not reported until onLoginRsp has run.
                    userInfo.setUid(this.userInfo.uid);
                    userInfo.setRoleName(extraInfo.getString("roleName"));
                    userInfo.setRoleLevel(extraInfo.getInt("roleLevel"));
                    userInfo.setRoleID(extraInfo.getString("roleID"));
                    userInfo.setServerID(extraInfo.getString("serverID"));
                    StatisticsSubject.getInstance(context).updateUserInfo(userInfo);
                    if (action == 1) {
                        StatisticsSubject.getInstance(context).notifyAllObserver(StatisticsSubject.Status.ENTER_SERVER);
                    } else if (action == 2) {
                        StatisticsSubject.getInstance(context).notifyAllObserver(StatisticsSubject.Status.CREATE_ROLE);
                    } else if (action == 3) {
                        StatisticsSubject.getInstance(context).notifyAllObserver(StatisticsSubject.Status.UPDATE_ROLE);
                    }
                }
			} catch (Exception e) {
				e.printStackTrace();
                Log.w("SingleSDKChannelAPI uploadUserData error: "+e.getMessage());
			}
		}

        /**
         * 初始化时读取的json配置文件中的内容
         */
        protected ChannelConfig config;

        /**
         * The asset path resolves to "chameleon" plus the separator plus channel_config.json under
         * the app's assets.
         */
        private static final String CONFIG_FILE_NAME = "channel_config.json";
        private static final String JSON_CONFIG_PATH = "chameleon"
                + File.separator + CONFIG_FILE_NAME;

        /**
         * 读取json 文件来初始化
         */
        @Override
        public void initCfg() {
            Log.i(getClass().getSimpleName() + ", iniCfg: ");
            try {
                // If the asset can't be read or parsed, getConfigJson returns null. The first
                // getString then throws, and config keeps the fresh ChannelConfig created below
                // with default fields.
                JSONObject jsonObject = getConfigJson();

                // A new ChannelConfig is created on every call. If a later key such as APP_NAME is
                // missing, the fields set before it stay and the rest keep their defaults.
                config = new ChannelConfig();
                config.appID = jsonObject.getString("APP_ID");
                config.appKey = jsonObject.getString("APP_KEY");
                config.landscape = jsonObject.getBoolean("LANDSCAPE");
                config.appName = jsonObject.getString("APP_NAME");

                Log.i(getClass().getSimpleName() + ", iniCfg: " + config);
            } catch (Exception e) {
                e.printStackTrace();

                Log.e(getClass().getSimpleName()
                        + ", initCfg exception, error: " + e.getMessage());
            }
        }

        /**
         * Both ids are set by SingleSDKInstantializer's constructor after initCfg, so initCfg
         * can't rely on them.
         */
        protected String mChannelId;
        protected String mGameChannelId;

        public void setChannelId(String channelId){
            mChannelId =channelId;
        }

        public void setGameChannelId(String gameChannelId){
            mGameChannelId=gameChannelId;
        }

		@Override
		public String getUid() {
			// Returns null before login. After onLoginRsp it returns the uid parsed from the
			// response.
			if (userInfo == null) {
				return null;
			}
			return userInfo.uid;
		}

		@Override
		public String getToken() {
            if (userInfo == null){
                return null;
            }
			// The token is the sessionID parsed from the login response. getPayToken reuses it.
			return userInfo.sessionID;
		}

		@Override
		public boolean isLogined() {
			if (userInfo == null) {
				return false;
			}

			// Once a response has been loaded, the logged-in state is decided by UserInfo itself.
			return userInfo.isLogined();
		}

        protected IAccountActionListener accountActionListener;

		@Override
		public void login(Activity activity, IDispatcherCb loginCallback, IAccountActionListener listener) {
            // The base login only stores the listener and does not invoke loginCallback.
            // switchAccount and loginGuest reach a subclass's login through normal dynamic
            // dispatch.
            accountActionListener=listener;
		}

		@Override
        public void login(Activity activity, String loginPlatform, IDispatcherCb loginCallback, IAccountActionListener accountActionListener) {
            this.accountActionListener = accountActionListener;
        }

		@Override
		public void loginGuest(Activity activity, IDispatcherCb loginCallback, IAccountActionListener listener) {
			// 默认实现是调用正常的登录方法
			login(activity, loginCallback, listener);
		}

        /**
         *
         * ########   渠道不支持的API时，不做任何操作
         * 除了切换账号时的实现逻辑
         */
            @Override
            public void onCreate(Activity activity) {
                Log.d("SingleSDKChannelAPI onCreate");
            }

            @Override
            public void onDestroy(Activity activity) {
                Log.d("SingleSDKChannelAPI onDestroy");
            }

		@Override
		public boolean registGuest(Activity activity, String userName, IDispatcherCb registCallback) {
			return false;
		}

        @Override
        public boolean onLoginRsp(String rsp) {
            Log.i("SingleSDKChannelAPI onLoginRsp: " + rsp);

            // The UserInfo is created lazily and reused on later logins. The result is whatever
            // loadFromRsp reports for this response.
            if (userInfo == null) {
                userInfo = new UserInfo();
            }

            return userInfo.loadFromRsp(rsp);
        }

		@Override
		public boolean isSupportSwitchAccount() {
			return false;
		}

		@Override
		public boolean switchAccount(Activity activity, IDispatcherCb callback) {
			Log.d("SingleSDKChannelAPI.SingleSDK switchAccount");
            // Without a login there is nothing to switch from, so login runs directly with the
            // stored listener and the method reports true.
            if (!isLogined()){
                Log.w("SingleSDKChannelAPI.SingleSDK 还没登录就调用切换账号，有可能会登录失败. 这里调用登录");
                login(activity,callback,accountActionListener);
                return true;
            }

            // The base returns false here, so this log line appears only when a subclass says it
            // supports switching but keeps this switchAccount.
            if (isSupportSwitchAccount()){
                Log.d("SingleSDKChannelAPI.SingleSDK switchAccount, 渠道 有 切换API 却没有实现 switchAccount");
            }

            Log.d("SingleSDKChannelAPI.SingleSDK 没有 切换账号接口。调用退出-登录，实现切换账号");

            // Logout has to finish before login starts. The callback logs in again whatever
            // retCode logout reports, and the method returns true without waiting.
            logout(activity, new IDispatcherCb() {
                @Override
                public void onFinished(int retCode, JSONObject jsonObject) {
                    Log.d("SingleSDKChannelAPI.SingleSDK switchAccount, 先logout。 retCode: "+retCode+", data: "+jsonObject);
                    Log.d("SingleSDKChannelAPI.SingleSDK无论 logout 成功与否，都调用 login");

                    // 退出完成后调用一次登录就行了。
                    login(activity,callback,accountActionListener);
                }
            });
            return true;
		}

		@Override
		public void antiAddiction(Activity activity, IDispatcherCb callback) {
			// The callback runs on the UI thread. It always reports code 0 with flag 2 unless
			// building the JSON fails, in which case it reports -1 with null.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("flag", 2);
						callback.onFinished(0, jsonObject);
					} catch (JSONException e) {
						callback.onFinished(-1, null);
					}
				}
			});
		}

		@Override
		public void realNameRegister(Activity activity, String userId,
				IDispatcherCb callback) {
			
			// Reports a fixed successful registration (content 2, empty extra) on the UI thread.
			// Failure to build the JSON gives -1 and null.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("msg", "实名注册成功");
						jsonObject.put("content", 2);
						jsonObject.put("extra", "");
						callback.onFinished(0, jsonObject);
					} catch (JSONException e) {
						callback.onFinished(-1, null);
					}
				}
			});
		}

		@Override
		public boolean runProtocol(Activity activity, String transcode,
				String msg, IDispatcherCb callback) {
			// No protocol is handled by default, consistent with isSupportProtocol returning
			// false.
			return false;
		}

		@Override
		public boolean isSupportProtocol(String protocol) {
			return false;
		}

		@Override
        public void onActivityResult(final Activity act, int requestCode, int resultCode, Intent data) {
            Log.d(getClass().getName() + " --> onActivityResult" );
        }

        @Override
        public void createToolBar(Activity activity,int gravity) {
        }

        @Override
        public void showFloatBar(Activity activity, boolean isShow) {
        }

        @Override
        public void destroyToolBar(Activity activity) {
        }

        @Override
        public void onResume(final Activity activity, IDispatcherCb cb) {
        }

        @Override
        public void onPause(final Activity activity) {
        }

        @Override
        public void onStop(final Activity activity) {
        }

        @Override
        public void onRestart(final Activity activity) {
        }

			@Override
			public String getPayToken() {
				// Same value as getToken, so it is null before login.
				return getToken();
			}
        /**
         * 响应游戏的 生命周期事件
         * @param event
         */
			@Override
			public void onApplicationEvent(int event, Object... args)
            {
			}

        /**
         * 读取 json 文件的工具方法
         * @return
         */
        protected final JSONObject getConfigJson() {
            // The asset is read through the shared context from SDKManager. Any failure is logged
            // and ends in the null return at the bottom, which callers must handle.
            Context context = SDKManager.getInstance().getCommonContext();
            try {
                AssetManager assetManager = context.getAssets();
                InputStream jsonStream = assetManager.open(JSON_CONFIG_PATH);
                Log.d("JSON_CONFIG_PATH: "+JSON_CONFIG_PATH);

                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(jsonStream, "UTF-8"));

                String temp;
                StringBuilder sb = new StringBuilder();
                // Lines are joined without newlines. Whitespace between JSON tokens is not
                // significant, so parsing gives the same object.
                while ((temp = bufferedReader.readLine()) != null) {
                    sb.append(temp);
                }
                // Closing the reader also closes the underlying asset stream.
                bufferedReader.close();

                // 配置中含有 APP_KEY，只记录长度
                Log.d("json from StringBuilder, json string length: " + sb.length());
                return new JSONObject(sb.toString());
            } catch (JSONException e) {
                Log.e("getConfigJson, JSONException. error=" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("getConfigJson, IOException. error=" + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("getConfigJson, Exception. error=" + e.getMessage());
                e.printStackTrace();
            }

            return null;
        }

        /////////////////////////////  ########   渠道不支持的API时，不做任何操作 开始。
        @Override
        public void onStart(Activity activity) {
            Log.i(getClass().getSimpleName() + ", onStart do nothing");
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
            Log.i(getClass().getSimpleName() + ", onNewIntent do nothing");
        }

        @Override
        public void onWindowFocusChanged(Activity activity, boolean hasFocus,
                                         IDispatcherCb callback) {
            Log.i(getClass().getSimpleName() + ", onWindowFocusChanged do nothing");
        }

        @Override
        public String getGameChannelId() {
            // Returns "" rather than mGameChannelId, so a subclass must override this to expose
            // the stored id.
            return "";
        }

        /**
         * user center 用户中心，渠道没有实现时，就不管
         * @return
         */
        @Override
        public String hasUserCenter() {
            // An empty string means the channel has no user center.
            return "";
        }

        @Override
        public void openUserCenter(Activity activity, IDispatcherCb callback) {
            Log.i(getClass().getSimpleName() + ", openUserCenter do nothing");
            // The callback is still answered with code 0 and null data so the caller does not wait
            // forever. A null callback would throw here.
            callback.onFinished(0, null);
        }
        /////////////////////////////  ########   渠道不支持的API时，不做任何操作 结束。



        /////////////////////////////// 渠道需要回传一些额外数据，通过 onExtraAction 回传给  APP   开始 /////////////////////////
        protected ExtraActionListener extraActionListener;

        /**
         * Subclasses read this field to pass extra channel data back to the app.
         * SingleSDKInstantializer forwards its own setter here.
         */
        @Override
        public void setExtraActionListener(ExtraActionListener extraActionListener) {
            this.extraActionListener = extraActionListener;
        }

        public ExtraActionListener getExtraActionListener() {
            return extraActionListener;
        }

        /**
         * Parses the game id and compares it with 6. For example, "5" gives true and "12" gives
         * false. A null or non-numeric id throws, is caught and gives false.
         */
        protected boolean isOldVersionGame() {
            try {
                String game_id = SdkInfo.getInstance().getGameId();
                int game_id_int = Integer.valueOf(game_id);
                Log.d("game_id: " + game_id_int);
                if (game_id_int <= 6) {
                    Log.i("isOldVersionGame: " + true);
                    return true;
                }
                Log.i("isOldVersionGame: " + false);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("isOldVersionGame, exception: " + e.getMessage());
            }

            return false;
        }

        /////////////////////////////// 渠道需要回传一些额外数据，通过 onExtraAction 回传给  APP   结束 /////////////////////////


		};

	/**
	 * 此接口的主要作用就是从{@link SingleSDK} 代理支付相关接口到 {@link SingleSDK} 实现
	 * @param <T>
	 */
	public static abstract class SingleSDKInstantializer<T extends SingleSDK> extends ChannelAPI {

        /**
         * The single implementation that the user, pay and extra-action slots and every forwarded
         * call point at.
         */
        protected T mChannelImp;
        
		/**
		 * The order matters: the three slots are assigned first, then initCfg loads the JSON
		 * config, and only then are the channel ids from ChannelAPI's getChannelId and
		 * getJhGameChannelId pushed into the implementation.
		 */
		public SingleSDKInstantializer(T imp){
            this.mChannelImp = imp;

            mUserAPI = mChannelImp;
			mPayAPI = mChannelImp;
            extraActionAPI = mChannelImp;

            /** 读取json 文件来初始化 */
            mChannelImp.initCfg();

            imp.setChannelId(getChannelId());
            imp.setGameChannelId(getJhGameChannelId());
		}

        /**
         * 全部都是现在向 mChannelImp 里给对应的对象实例; 然后这里，将对应的调用，都转发到 mChannelImp
         * @param activity
         * @param debug
         * @param callback
         */
		@Override
		public void init(Activity activity, boolean debug, IDispatcherCb callback) {
			// Forwarded unchanged. The config was already loaded by the constructor, so the
			// implementation's init can read config.
			mChannelImp.init(activity, debug, callback);
		}

		@Override
		public void onApplicationEvent(int event, Object... args) {
			mChannelImp.onApplicationEvent(event, args);
		}

		@Override
		public void exit(Activity activity, IDispatcherCb callback) {
			mChannelImp.exit(activity, callback);
		}

        @Override
        public void setExtraActionListener(ExtraActionListener extraActionListener) {
            // The listener is stored on the implementation so that its subclasses can reach it
            // through extraActionListener.
            mChannelImp.setExtraActionListener(extraActionListener);
        }
	}
}
