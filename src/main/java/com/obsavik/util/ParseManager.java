/*
 * Connects the game's native side to the Parse backend: logging in or signing up, uploading the
 * save blob and player stats onto the current user, looking up other users, following, restoring
 * accounts, calling cloud functions, sending mail, checking purchases and push. Most operations
 * run in the background and report back by calling a static NativeMain or GooglePlayBillingManager
 * method from the SDK callback, usually with an error code. The one shared state is the static
 * s_bLogin flag: OnLoginSuccess sets it, and initialize, release and Logout clear it. IsLoggedIn
 * needs that flag and a current ParseUser, so the guarded operations work only after a login
 * callback has run. The class is also a push receiver that drops notifications while the game is
 * in front.
 */
package com.obsavik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obsavik.billing_util.Purchase;
import com.obsavik.hps.MainActivity;
import com.obsavik.util.parsedata.PFMail;
import com.obsavik.util.parsedata.PFUser;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is a push broadcast receiver so the system can hand push intents to onPushReceive; all
 * other members are static and are called directly.
 */
public class ParseManager extends ParsePushBroadcastReceiver {
	// USER RELATED
	private static final String PARSE_USER_NAME = "p_name";
	/**
	 * These user constants are column names on the user object and also the JSON keys that
	 * toJsonObject writes, so renaming one changes both the stored field and the JSON the native
	 * side reads. toJsonObject stores getObjectId() under this key.
	 */
	private static final String PARSE_USER_ID = "objectId";
	/**
	 * The search id is stored as an int; FetchFile, SearchUser with type 1 and AutoLogin read it
	 * as an int, so it must stay numeric.
	 */
	private static final String PARSE_USER_SEARCH_ID = "z_id";
	private static final String PARSE_USER_SNS_TYPE = "sns_type";
	private static final String PARSE_USER_SNS_ID = "sns_id";
	private static final String PARSE_BIN = "z_bin";
	/**
	 * UpdateSelf compares this stored value with the incoming elapsed time to skip an upload that
	 * is older than the saved one.
	 */
	private static final String PARSE_DATA_TIME = "z_time";
	private static final String PARSE_USER_SNS_IMG = "sns_img";
	private static final String PARSE_USER_LOOKS = "p_looks";
	private static final String PARSE_USER_POINTS = "p_pts";
	private static final String PARSE_USER_COINS = "p_coins";
	private static final String PARSE_USER_ADS = "z_ads";
	private static final String PARSE_USER_DIAMONDS = "z_dia";
	private static final String PARSE_USER_DEVICE_TYPE = "p_dtype";
	private static final String PARSE_USER_LEVEL = "p_level";
	private static final String PARSE_BINARY_VERSION  ="binary_version";
	private static final String PARSE_USER_LANG = "p_lang";
	
	// FOLLOW
	private static final String PARSE_FOLLOW_TARGET_ID = "target_id";
	/**
	 * UnFollow filters "Follow" records on these two columns.
	 */
	private static final String PARSE_FOLLOW_FOLLOW_ID = "follower_id";

	// GLOBALS
	private static boolean s_bLogin = false;

	/**
	 * Sets the login flag and tags the push installation with the user's object id and
	 * NativeMain's push setting, so pushes can be aimed at this user. An exception here is only
	 * logged, and s_bLogin stays true even if the installation update fails.
	 */
	static void OnLoginSuccess(String strId) {
		s_bLogin = true;

		try {
			ParseInstallation cInstallation = ParseInstallation
					.getCurrentInstallation();
			if (cInstallation == null) {
				HLLog.Log("no installation!");
			} else {
				HLLog.Log("saved in bg");
				cInstallation.put("user_id", strId);
				cInstallation.put("enabled", NativeMain
						.IsPushNotificationEnabled());
				// The background save has no callback, so its result is never checked.
				cInstallation.saveInBackground();
			}
		} catch (Exception e) {
			HLLog.Log("Error Push:" + e.getMessage());
		}

	}

	/**
	 * Checks only for a current ParseUser, not s_bLogin. With no user it does nothing. Otherwise
	 * it rewrites user_id along with the flag.
	 */
	public static void SetPushNotificationEnabled(boolean bEnabled) {
		ParseUser user = ParseUser.getCurrentUser();
		if (user == null) {
			return;
		}
		try {
			ParseInstallation cInstallation = ParseInstallation
					.getCurrentInstallation();
			if (cInstallation == null) {
				HLLog.Log("no installation!");
			} else {
				String strId = user.getObjectId();
				cInstallation.put("user_id", strId);
				cInstallation.put("enabled", bEnabled);
				cInstallation.saveInBackground();
			}
		} catch (Exception e) {
			HLLog.Log("Error Push:" + e.getMessage());
		}
	}

	public static boolean IsPushNotificationsEnabled() {

		boolean bEnabled = false;
		try {
			ParseInstallation cInstallation = ParseInstallation
					.getCurrentInstallation();
			if (cInstallation == null) {
				HLLog.Log("no installation!");
			} else {
				// If "enabled" was never set, get returns null and unboxing it throws
				// NullPointerException. The catch below turns that into false.
				bEnabled = (Boolean) cInstallation.get("enabled");
			}
		} catch (Exception e) {
			HLLog.Log("Error Push:" + e.getMessage());
			bEnabled = false;
		}

		return bEnabled;
	}

	/** Registers the model classes and subscribes to the broadcast push channel. */

	public static void initialize(Activity cMain) {
		/* Add the model classes */
		ParseObject.registerSubclass(PFUser.class);
		// PFUser and PFMail must be registered before any such object is built, for example the
		// PFMail instances in SendMails.
		ParseObject.registerSubclass(PFMail.class);
		// Starts every session logged out until a login callback calls OnLoginSuccess, even if the
		// SDK still holds a cached user.
		s_bLogin = false;

		try {
			// The subscription finishes in the background, so initialize returns before the
			// outcome is known. Failure is only logged.
			ParsePush.subscribeInBackground("", new SaveCallback() {
				@Override
				public void done(ParseException e) {
					if (e == null) {
						HLLog.Log("successfully subscribed to the broadcast channel.");
					} else {
						HLLog.Log("failed to subscribe for push"
								+ e.getLocalizedMessage());
					}
				}
			});
		} catch (Exception e) {
			HLLog.Log("Error sub to parse push:" + e.getLocalizedMessage());

		}
	}

	/**
	 * Logs out of Parse only if this session logged in; Logout, by contrast, logs out
	 * unconditionally.
	 */
	public static void release() {
		if (s_bLogin) {
			ParseUser.logOut();
		}
		s_bLogin = false;
	}

	/**
	 * A cached SDK user alone is not enough: after initialize this stays false until a login in
	 * this session succeeds.
	 */
	public static boolean IsLoggedIn() {
		return s_bLogin && ParseUser.getCurrentUser() != null;
	}

	public static void Logout() {
		ParseUser.logOut();
		s_bLogin = false;
	}

	/**
	 * Null credentials are answered at once, in the calling thread, with code 1. On failure the
	 * raw SDK error code is passed on. On success OnLoginSuccess runs first, so IsLoggedIn is
	 * already true when the native callback fires with code 0, the name, the object id and the
	 * search id.
	 */
	public static void AutoLogin(final String userName, final String password) {

		if (userName == null || password == null) {
			NativeMain.AutoLoginCallback(1, null, null, 0);
			return;
		}

		ParseUser.logInInBackground(userName, password, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException error) {
				if (error != null) {
					HLLog.Log("Error login in code: " + error.getCode()
							+ " mesg:" + error.getMessage());
					NativeMain.AutoLoginCallback(error.getCode(), null, null, 0);
				} else {
					OnLoginSuccess(user.getObjectId());
					NativeMain.AutoLoginCallback(0, userName,
							user.getObjectId(), user.getInt(PARSE_USER_SEARCH_ID));
				}
			}
		});
	}

	public static void AutoSignup() {

		// The cloud function returns an integer search id. The name "default_" plus that id is
		// then used as both username and password. For example, a response of 4521 logs in as
		// "default_4521" / "default_4521" and reports search id 4521.
		ParseCloud.callFunctionInBackground("autoSignUp",
				new HashMap<String, Object>(),
				new FunctionCallback<Integer>() {
					@Override
					public void done(Integer response, ParseException error) {

						if (error != null) {
							HLLog.Log("Unable to get searchID. code: "
									+ error.getCode() + " Mesg: "
									+ error.getMessage());
							NativeMain.AutoSignupCallback(false, null, null, 0);
							return;
						}

						final int kSearchID = response;
						final String userName = "default_"
								+ response.toString();

						ParseUser.logInInBackground(userName, userName,
								new LogInCallback() {
									@Override
									public void done(ParseUser user,
											ParseException error_login) {
										if (error_login != null) {
											HLLog.Log("Auto signup failed. Mesg: "
													+ error_login.getMessage());
											NativeMain.AutoSignupCallback(
													false, null, null, 0);
										} else if (user.getObjectId() == null) {
											HLLog.Log("Unable to get objectID");
											NativeMain.AutoSignupCallback(
													false, null, null, 0);
										} else {
											OnLoginSuccess(user.getObjectId());
											NativeMain.AutoSignupCallback(true,
													userName,
													user.getObjectId(),
													kSearchID);
										}
									}
								});
					}
				});
	}

	/**
	 * Uploads the save data in two steps: first the file, then, only once the file has been saved,
	 * the user fields pointing to it, so z_bin never refers to an unsaved file. Errors are only
	 * logged, and no native callback is made for any outcome.
	 */
	public static void UpdateSelf(final int uFileLapsedTime,
			final byte[] byBuffer, final String strName, final int nCoins,
			final int nDiamonds, final int nPoints, final String strLooks, 
			final int nLang, final int nAdsRemoved, final int nLevel, final int nBinaryVer) {
		if (!IsLoggedIn()) {
			HLLog.Log("Failed to updateSelf because not logged in!");
		} else {
			final ParseUser cSelf = ParseUser.getCurrentUser();

			// Skips the upload only when the stored time is strictly greater. With 500 stored, an
			// incoming 400 returns here, while an incoming 500 or 600 uploads.
			if (cSelf.has(PARSE_DATA_TIME)
					&& cSelf.getInt(PARSE_DATA_TIME) > uFileLapsedTime) {
				return;
			}

			final ParseFile file = new ParseFile("map.dat", byBuffer);
			file.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					if (e == null) {
						if (cSelf != null) {
							try {
								cSelf.put(PARSE_BIN, file);
								cSelf.put(PARSE_DATA_TIME, uFileLapsedTime);
								cSelf.put(PARSE_USER_NAME, strName);
								cSelf.put(PARSE_USER_DIAMONDS, nDiamonds);
								cSelf.put(PARSE_USER_POINTS, nPoints);
								cSelf.put(PARSE_USER_COINS, nCoins);
								cSelf.put(PARSE_USER_LOOKS, strLooks);
								// The device model comes from the running device rather than from
								// a parameter.
								cSelf.put(PARSE_USER_DEVICE_TYPE, Build.MODEL);
								cSelf.put(PARSE_USER_ADS, nAdsRemoved);
								cSelf.put(PARSE_USER_LEVEL, nLevel);
								cSelf.put(PARSE_BINARY_VERSION, nBinaryVer);
								cSelf.put(PARSE_USER_LANG, nLang);
								cSelf.saveInBackground(new SaveCallback() {
									@Override
									public void done(ParseException e) {
										if (e != null) {
											HLLog.Log("Error saving self data (code:"
													+ e.getCode()
													+ "):"
													+ e);
										}
									}
								});
							} catch (Exception exp) {
								HLLog.Log("Error updating:" + exp.getMessage());
							}

						}
					} else {
						HLLog.Log("Error saving self data (code:"
								+ e.getCode()
								+ "):"
								+ e);
					}

				}
			});
		}
	}

	/** Fetch the file from parse, and call the native callback. **/

	public static void FetchFile(int nSearchID) {

		// Looks up users by search id and uses only the first of up to 100 matches.
		// NETWORK_ELSE_CACHE lets a cached result answer when the network query fails.
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.whereEqualTo(PARSE_USER_SEARCH_ID, nSearchID);
		query.setLimit(100); // at max, return 100 users.
		query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.findInBackground(new FindCallback<ParseUser>() {
			@Override
			public void done(final List<ParseUser> userList, ParseException err) {
				if (err != null) {
					HLLog.Log("error occurred: " + err.getLocalizedMessage());
					NativeMain.OnFetchFileCallback(ErrorCodes.ERROR_PARSE, null, null);
					return;
				}

				// Each failure stage returns its own error code, so the native side can tell no
				// user, bad JSON, no uploaded file and a failed download apart.
				if (userList == null || userList.isEmpty() == true) {
					HLLog.Log("user not found");
					NativeMain.OnFetchFileCallback(ErrorCodes.ERROR_PARSE_USER_NOT_FOUND, null,
							null);
					return;
				}

				final ParseUser pUser = userList.get(0);
				if (pUser == null) {
					HLLog.Log("no user in list");
					NativeMain.OnFetchFileCallback(ErrorCodes.ERROR_PARSE_USER_NOT_FOUND, null,
							null);
					return;
				}

				// The user's JSON is built before the download, so it can be handed over together
				// with the bytes in a single callback.
				final JSONObject jUser = toJsonObject(pUser);
				if (jUser == null) {
					HLLog.Log("unable to create json for user");
					NativeMain.OnFetchFileCallback(ErrorCodes.ERROR_PARSE_INVALID_JSON_INPUT, null, null);
					return;
				}

				ParseFile file = (ParseFile) pUser.get(PARSE_BIN);

				if (file == null) {
					HLLog.Log("no uploading was done.");
					NativeMain.OnFetchFileCallback(ErrorCodes.ERROR_PARSE_OBJECT_NOT_FOUND, null,
							null);
					return;
				}

				file.getDataInBackground(new GetDataCallback() {
					@Override
					public void done(byte[] data, ParseException err) {
						if (err != null) {
							NativeMain.OnFetchFileCallback(ErrorCodes.ERROR_PARSE_GET_FILE_FAILED,
									null, null);
						} else if (data == null || data.length <= 0) {
							NativeMain.OnFetchFileCallback(ErrorCodes.ERROR_PARSE_GET_FILE_FAILED,
									null, null);
						} else {
							NativeMain.OnFetchFileCallback(ErrorCodes.ERROR_OK,
									data, jUser.toString());
						}
					}
				});

			}
		});
	}

	/**
	 * Copies a fixed set of user columns into a flat JSON object under the same key names; z_time,
	 * p_lang, p_dtype and z_bin are not copied. With org.json, putting a null string removes the
	 * key, so a user with no SNS link has no sns_* keys at all. Returns null on JSONException, and
	 * every caller checks for that.
	 */
	static JSONObject toJsonObject(ParseUser user) {

		try {
			JSONObject object = new JSONObject();
			object.put(PARSE_USER_NAME, user.getString(PARSE_USER_NAME));
			object.put(PARSE_USER_ID, user.getObjectId());
			object.put(PARSE_USER_SEARCH_ID, user.getInt(PARSE_USER_SEARCH_ID));
			object.put(PARSE_USER_SNS_TYPE,
					user.getString(PARSE_USER_SNS_TYPE));
			object.put(PARSE_USER_SNS_ID, user.getString(PARSE_USER_SNS_ID));
			object.put(PARSE_USER_SNS_IMG, user.getString(PARSE_USER_SNS_IMG));
			object.put(PARSE_USER_LOOKS, user.getString(PARSE_USER_LOOKS));
			object.put(PARSE_USER_POINTS, user.getInt(PARSE_USER_POINTS));
			object.put(PARSE_USER_COINS, user.getInt(PARSE_USER_COINS));
			object.put(PARSE_USER_ADS, user.getInt(PARSE_USER_ADS));
			object.put(PARSE_USER_DIAMONDS, user.getInt(PARSE_USER_DIAMONDS));
			object.put(PARSE_USER_LEVEL, user.getInt(PARSE_USER_LEVEL));
			object.put(PARSE_BINARY_VERSION, user.getInt(PARSE_BINARY_VERSION));
			return object;
		} catch (JSONException e) {
			e.printStackTrace();
			HLLog.Log("Unable to generate parse user json object. e="
					+ e.getMessage());
			return null;
		}
	}

	public static void SearchUser(int nType, String szUserID) {
		// nType indexes this array and must be 0, 1 or 2: 0 matches the object id, 1 the search id
		// and 2 the name.
		String[] szFieldName = { PARSE_USER_ID, PARSE_USER_SEARCH_ID,
				PARSE_USER_NAME };

		// execute the query.
		ParseQuery<ParseUser> cUserQuery = ParseUser.getQuery();

		// The search id column holds ints, so type 1 parses the text first. For example, "1234"
		// becomes z_id == 1234. Text that is not a number throws in the calling thread, before any
		// query is sent.
		if (nType == 1) {
			cUserQuery.whereEqualTo(szFieldName[nType],
					Integer.parseInt(szUserID));
		} else {
			cUserQuery.whereEqualTo(szFieldName[nType], szUserID);
		}
		cUserQuery.setLimit(100); // at max, return 100 users.
		cUserQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);

		cUserQuery.findInBackground(new FindCallback<ParseUser>() {

			@Override
			public void done(List<ParseUser> objects, ParseException error) {
				if (error == null) {

					// Every match is returned as a JSON array string, up to 100 users.
					JSONArray jresult = new JSONArray();
					final int nSize = objects.size();
					for (int i = 0; nSize > i; i++) {
						jresult.put(toJsonObject(objects.get(i)));
					}
					NativeMain
							.OnSearchUserCallback(ErrorCodes.ERROR_OK,
									jresult.toString());
				} else {
					NativeMain.OnSearchUserCallback(ErrorCodes.ERROR_PARSE_GENERAL, null);
				}
			}
		});

	}

	/**
	 * If the user is not logged in, the native callback runs at once. Otherwise the "follow" cloud
	 * function runs, and on success the target user is fetched by object id so the callback can
	 * carry that user's JSON.
	 */
	public static void PerformFollow(final String szTargetUserID) {
		if (!IsLoggedIn()) {
			HLLog.Log("Failed to perform follow because not logged in!");
			NativeMain.OnFollowCallback(ErrorCodes.ERROR_PARSE_USER_NOT_LOGGED_IN, null);
		} else {
			/* Call cloud code to perform operation. */
			Map<String, String> map = new HashMap<String, String>();
			map.put("my_id", ParseUser.getCurrentUser().getObjectId());
			map.put("target_id", szTargetUserID);
			map.put("version", "1");
			ParseCloud.callFunctionInBackground("follow", map,
					new FunctionCallback<Object>() {

						@Override
						public void done(Object response, ParseException error) {
							if (error != null) {
								// Cloud errors are mapped through GetParseErrorCode, so an error
								// message that is not JSON arrives as 517.
								NativeMain.OnFollowCallback(
										GetParseErrorCode(error), null);
							} else {
								ParseQuery<ParseUser> query = ParseUser.getQuery();
								query.getInBackground(szTargetUserID,
										new GetCallback<ParseUser>() {

											@Override
											public void done(ParseUser user,
													ParseException error) {
												if (user == null || error !=null) {
													NativeMain.OnFollowCallback(
															ErrorCodes.ERROR_PARSE_USER_NOT_FOUND,
															null);
												} else {
													JSONObject jsonUser = toJsonObject(user);
													if (jsonUser == null) {
														NativeMain.OnFollowCallback(
																ErrorCodes.ERROR_PARSE_RESULT_JSON_ERROR,
																null);
													} else {
														NativeMain.OnFollowCallback(
																ErrorCodes.ERROR_OK,
																jsonUser
																		.toString());
													}
												}
											}

										});
							}
						}
					});
		}
	}

	/**
	 * Finds every Follow record from the current user to the target, so duplicates are removed
	 * together. The codes are 0 for success and 3 when the query fails, finds nothing or the
	 * delete fails. When the user is not logged in it only logs and makes no native callback.
	 */
	public static void UnFollow(String szTargetUserID) {
		if (!IsLoggedIn()) {
			HLLog.Log("Failed to unfollow because not logged in!");
		} else {

			ParseQuery<ParseObject> cQuery = new ParseQuery<ParseObject>(
					"Follow");
			cQuery.whereEqualTo(PARSE_FOLLOW_FOLLOW_ID, ParseUser.getCurrentUser()
					.getObjectId());
			cQuery.whereEqualTo(PARSE_FOLLOW_TARGET_ID, szTargetUserID);

			cQuery.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> objects, ParseException e) {
					if (e != null || objects == null || objects.size() == 0) {
						HLLog.Log("Failed to unfollow because no targets found.!");
						NativeMain.OnUnFollowCallback(3);
					} else {
						// Success is reported only once every follow record is deleted.
						ParseObject.deleteAllInBackground(objects, new DeleteCallback() {
							@Override
							public void done(ParseException error) {
								NativeMain.OnUnFollowCallback(error == null ? 0 : 3);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * The cloud function receives the name and the given password hash. Its result is mapped
	 * through GetParseErrorCode, so success arrives as 200.
	 */
	public static void PersonaliseAccount(String username, String passwordHash) {
		if (!IsLoggedIn()) {
			HLLog.Log("Failed to personalise account because not logged in!");
			NativeMain.OnPersonaliseAccountCallback(ErrorCodes.ERROR_PARSE_CLOUD_USER_SESSION_INVALID);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", username);
			map.put("password", passwordHash);
			ParseCloud.callFunctionInBackground("personaliseAccount", map,
					new FunctionCallback<Object>() {

						@Override
						public void done(Object response, ParseException error) {
							int nErrorCode = GetParseErrorCode(error);
							NativeMain.OnPersonaliseAccountCallback(nErrorCode);
						}
					});
		}
	}

	public static void EnterInviteCode(final int nSearchID) {
		if (!IsLoggedIn()) {
			HLLog.Log("Failed to enter invite code because not logged in!");
			// The search id is echoed back in every outcome so the native side knows which code
			// the reply belongs to.
			NativeMain.OnEnterInviteCodeCallback(ErrorCodes.ERROR_PARSE_CLOUD_USER_SESSION_INVALID, nSearchID);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("code_id", nSearchID);
			ParseCloud.callFunctionInBackground("enterInviteCode", map,
					new FunctionCallback<Object>() {

						@Override
						public void done(Object response, ParseException error) {
							int nErrorCode = GetParseErrorCode(error);
							NativeMain.OnEnterInviteCodeCallback(nErrorCode,
									nSearchID);
						}
					});
		}
	}

	/**
	 * Turns a ParseException into a numeric code. A null error gives 200. Otherwise the message is
	 * parsed as JSON and its "code" field is read; for example, a message of {"code":141} gives
	 * 141. A message that is not JSON or has no code, such as a plain network error, leaves the
	 * default of 517.
	 */
	public static int GetParseErrorCode(ParseException error) {
		int nErrorCode = 517;

		try {
			if (error == null) {
				nErrorCode = 200;
			} else {
				// the cloud code reports its error as a JSON message with a "code" field
				JSONObject jErrorDetails = new JSONObject(error.getMessage());
				nErrorCode = jErrorDetails.getInt("code");
			}

		} catch (JSONException e) {

		}

		return nErrorCode;
	}

	public static void SaveLoginSNS(String snsType, String snsID,
			String accessToken) {

		// Uses the same not-logged-in code as PersonaliseAccount and EnterInviteCode.
		if (!IsLoggedIn()) {
			HLLog.Log("Failed to save login sns because not logged in!");
			NativeMain.OnSaveLoginSNSCallback(ErrorCodes.ERROR_PARSE_CLOUD_USER_SESSION_INVALID);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("my_id", ParseUser.getCurrentUser().getObjectId());
			map.put("sns_type", snsType);
			map.put("sns_id", snsID);
			map.put("access_token", accessToken);

			ParseCloud.callFunctionInBackground("saveOrUpdateSNSLogin_V2", map,
					new FunctionCallback<Object>() {

						@Override
						public void done(Object response, ParseException error) {
							int nErrorCode = GetParseErrorCode(error);
							NativeMain.OnSaveLoginSNSCallback(nErrorCode);
						}
					});
		}
	}

	/**
	 * Unlike AutoLogin, SDK login errors go through GetParseErrorCode, so their usual non-JSON
	 * messages are reported as 517 instead of the SDK code. Success runs OnLoginSuccess before the
	 * native callback.
	 */
	public static void RestoreAccountLogin(final String username,
			final String password) {
		ParseUser.logInInBackground(username, password, new LogInCallback() {

			@Override
			public void done(ParseUser user, ParseException error) {
				int nErrorCode = GetParseErrorCode(error);
				if (ErrorCodes.ERROR_OK != nErrorCode) {
					HLLog.Log("Error login in code: " + nErrorCode);
					NativeMain.OnRestoreAccountLoginCallback(nErrorCode, null,
							null, 0);
				} else {
					OnLoginSuccess(user.getObjectId());
					NativeMain.OnRestoreAccountLoginCallback(nErrorCode,
							username, user.getObjectId(),
							user.getInt(PARSE_USER_SEARCH_ID));
				}
			}
		});
	}

	/**
	 * Needs no login. Any non-null response is passed on as its string form, together with the
	 * error code, even when the code is not 200.
	 */
	public static void RestoreAccountViaSNS(String snsType, String snsID,
			String inputToken) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sns_type", snsType);
		map.put("sns_id", snsID);
		map.put("input_token", inputToken);

		ParseCloud.callFunctionInBackground("snsRestoreGame_V2", map,
				new FunctionCallback<Object>() {

					@Override
					public void done(Object response, ParseException error) {
						int nErrorCode = GetParseErrorCode(error);
						String url = null;
						if (response != null) {
							url = response.toString();
						}
						NativeMain.OnRestoreAccountViaSNSCallback(nErrorCode,
								url);
					}
				});
	}

	public static void RestoreAccountViaMail(int nSearchID) {

		Map<String, Object> map = new HashMap<String, Object>();
		// The search id is sent under the same z_id key as the user column.
		map.put(PARSE_USER_SEARCH_ID, nSearchID);

		ParseCloud.callFunctionInBackground("getSaveDataUrl", map,
				new FunctionCallback<Object>() {

					@Override
					public void done(Object response, ParseException error) {
						int nErrorCode = GetParseErrorCode(error);
						String url = null;
						if (response != null) {
							url = response.toString();
						}
						NativeMain.OnRestoreAccountViaMailCallback(nErrorCode,
								url);
					}
				});
	}

	/**
	 * Calls any named cloud function with the top-level keys of a JSON object as parameters;
	 * nested objects or arrays are passed as their org.json objects. A null parameter string sends
	 * an empty map. Malformed JSON is caught and answered in the calling thread with a general
	 * error. Every callback echoes the function index and the parameter string so the native side
	 * can match replies.
	 */
	public static void FetchCloudCode(final int nFunctionIndex,
			final String szCloudFuncName, final String szJsonParams) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();

			if (szJsonParams != null) {
				JSONObject jObject = new JSONObject(szJsonParams);
				Iterator<String> iter = jObject.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					Object object = jObject.get(key);
					params.put(key, object);
				}
			}

			ParseCloud.callFunctionInBackground(szCloudFuncName, params,
					new FunctionCallback<String>() {
						@Override
						public void done(String result, ParseException error) {
							if (error != null) {
								NativeMain.OnFetchCloudCode(nFunctionIndex,
										ErrorCodes.ERROR_PARSE_GENERAL, szJsonParams, null);

							} else {
								NativeMain.OnFetchCloudCode(nFunctionIndex,
										ErrorCodes.ERROR_OK, szJsonParams,
										result);
							}
						}
					});

		} catch (Exception e) {
			HLLog.Log("Exception Occurred:" + e.getMessage());

			NativeMain.OnFetchCloudCode(nFunctionIndex, ErrorCodes.ERROR_PARSE_GENERAL,
					szJsonParams, null);
		}
	}

	public static void SendMails(final int[] arrTargetID,
			final int[] arrSenderID, final int[] arrGreetingID) {
		// The three arrays are parallel, and a mismatch in their lengths is rejected before
		// anything is sent.
		if (arrTargetID == null || arrSenderID == null
				|| arrGreetingID == null) {
			NativeMain.OnSendMailCallback(ErrorCodes.ERROR_INVALID_PARAMETERS);
		} else if (arrTargetID.length != arrSenderID.length
				|| arrSenderID.length != arrGreetingID.length) {
			NativeMain.OnSendMailCallback(ErrorCodes.ERROR_INVALID_PARAMETERS);
		} else {
			// Checks only for a current ParseUser, not IsLoggedIn, so a cached user from before
			// this session's login is enough to send.
			ParseUser myself = ParseUser.getCurrentUser();

			if (myself == null) {
				NativeMain.OnSendMailCallback(ErrorCodes.ERROR_PARSE_USER_NOT_LOGGED_IN);
			} else {
				List<ParseObject> listmail = new ArrayList<ParseObject>();
				final int kCount = arrTargetID.length;
				// Builds one PFMail per index. For example, targets {10,11}, senders {5,5} and
				// greetings {2,3} give mails (10,5,2) and (11,5,3), each pointing to the current
				// user.
				for (int i = 0; kCount > i; i++) {
					PFMail mail = new PFMail();
					mail.setGreetID(arrGreetingID[i]);
					mail.setTargetID(arrTargetID[i]);
					mail.setSenderID(arrSenderID[i]);
					mail.setSenderPtr(myself);
					listmail.add(mail);
				}

				// All mails are saved in one batch and reported with a single code.
				ParseObject.saveAllInBackground(listmail, new SaveCallback() {

					@Override
					public void done(ParseException error) {
						int nErrorCode = ParseManager.GetParseErrorCode(error);
						NativeMain.OnSendMailCallback(nErrorCode);
					}
				});
			}
		}
	}

	public static void CheckReceiptServerStatus(final String sku){

		// The cloud function is called with no parameters; the sku is only passed back to the
		// billing manager with the result.
		Map<String, Object> map = new HashMap<String, Object>();

		ParseCloud.callFunctionInBackground("checkGooglePlayReceiptServerStatus_V2", map,
				new FunctionCallback<Object>() {

					@Override
					public void done(Object response, ParseException error) {
						// 200 means success here, which matches what GetParseErrorCode returns for
						// a null error.
						int nErrorCode = 200;
						if (error != null) {
							nErrorCode = ParseManager.GetParseErrorCode(error);
							HLLog.Log("error in CheckReceiptServerStatus: " + nErrorCode);
						}
						GooglePlayBillingManager.OnCheckReceiptServerStatus(nErrorCode, sku);	
					}
				});

	}
	public static void VerifyOrder(final Purchase info){

		// The purchase JSON, its signature and the sku are sent for checking on the server. The
		// same Purchase object is handed back to the billing manager with the code.
		String data = info.getOriginalJson();
		String signature = info.getSignature();
		String sku = info.getSku();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("data",data);	
		map.put("signature",signature);
		map.put("sku",sku);
		ParseCloud.callFunctionInBackground("verifyGooglePlayOrder_V2", map,
				new FunctionCallback<Object>() {

					@Override
					public void done(Object response, ParseException error) {
						int nErrorCode = 200;
						if (error != null) {
							nErrorCode = ParseManager.GetParseErrorCode(error);
							HLLog.Log("error in verify order: " + nErrorCode);

						}
						GooglePlayBillingManager.OnVerifyOrder(nErrorCode, info);		
					}
				});	

	}
	public static void CompleteOrder(final String signature){

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signature",signature);
		// Logs the parameter map, signature included, before the call; the cloud result is then
		// ignored.
		HLLog.Log(map.toString());
		ParseCloud.callFunctionInBackground("completeGooglePlayOrder_V2", map,
				new FunctionCallback<Object>() {
					@Override
					public void done(Object response, ParseException error) {
					}
				});	
	}
	/**
	 * Shows the push notification only when the game is not active.
	 * */
	@Override
	protected void onPushReceive(Context context, Intent intent) {
		HLLog.Log("received intent");
		// If no activity instance exists, the game cannot be active, so the notification is shown.
		MainActivity cMain = MainActivity.GetStaticActivity();
		if (cMain == null || !MainActivity.IsActive()) {
			super.onPushReceive(context, intent);
		}
	}

}
