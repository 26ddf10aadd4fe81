/*
 * Wraps the app's backend requests so that screens never talk to the cloud SDK directly. Most
 * public methods build a parameter map, call a named cloud function or SDK method in the
 * background, and report back through one BenRequestHandler method: onRequestEnd4Object for single
 * results or status, onRequestEnd4Array for lists. Many maps start from getCurLocationMap, so the
 * logged-in user's stored location is sent whenever it is known. Updates that carry pictures first
 * upload the files one by one through doSave, then save the owning object, and delete the files
 * again through doDelete if a step fails. login chains sign-in, a profile refresh and, for company
 * and logistics-center clients, a lookup whose id is cached per user in SharedPreferences by
 * setBindId.
 */
package com.zalvenex.commonlib.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVErrorUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GenericObjectCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.PaasClient;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.Ads;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.BaseAVObject;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.network.param.AddressSearchInfo;
import com.zalvenex.commonlib.network.param.BroadcastSearchInfo;
import com.zalvenex.commonlib.network.param.DeliverySearchInfo;
import com.zalvenex.commonlib.network.param.DriverSearchDetail;
import com.zalvenex.commonlib.network.param.DriverSearchInfo;
import com.zalvenex.commonlib.network.param.ForwardDeliveryInfo;
import com.zalvenex.commonlib.network.param.LCSearchInfo;
import com.zalvenex.commonlib.network.param.OrderSearchInfo;
import com.zalvenex.commonlib.network.param.PageInfo;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.ui.BenbenApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Declares no fields of its own; the only state that lasts across calls is the SDK's current user
 * and the ben_bind_id preference entry.
 */
public class BenRequestManager {
	public BenRequestManager(){
		// setDebugLogEnabled is a static SDK setting, so creating any instance turns on debug
		// logging for every SDK call in the process.
		AVOSCloud.setDebugLogEnabled(true);
	}
	
	//获取用户绑定的id
	public String getBindId(String userId) {
		// The stored value is one JSON object that maps user object ids to bound ids, e.g.
		// {"u1":"e9"}; getBindId("u1") then returns "e9". A blank userId, a missing preference or
		// an unknown user all give null.
		String bindId = null;
		if (!AVUtils.isBlankString(userId)) {
			// Must use the same preferences file and key as setBindId, or entries written there
			// are never found here.
			SharedPreferences sp = BenbenApplication.getInstance().getSharedPreferences("BenbenwuliuConfig",Context.MODE_PRIVATE);
			String content = sp.getString("ben_bind_id", null);
			if (!AVUtils.isBlankString(content)) {
				JSONObject json = JSON.parseObject(content);
				bindId = json.getString(userId);
			}
		}
		return bindId;
	}

	/**
	 * Read-modify-write of the whole JSON map: entries for other users are kept and an existing
	 * entry for userId is replaced. Nothing is stored unless both arguments are non-blank.
	 */
	public void setBindId(String userId, String bindId) {
		if (!AVUtils.isBlankString(userId) && !AVUtils.isBlankString(bindId)) {
			
			SharedPreferences sp = BenbenApplication.getInstance().getSharedPreferences("BenbenwuliuConfig",Context.MODE_PRIVATE);
			String content = sp.getString("ben_bind_id", null);
			JSONObject json = null;
			// A missing or blank preference starts a new empty map, so the first bound user
			// creates the entry.
			if (AVUtils.isBlankString(content)) {
				json = new JSONObject();
			}
			else {
				json = JSON.parseObject(content);
			}
			
			json.put(userId, bindId);
			String newContent = json.toJSONString();
			// commit writes synchronously, so a getBindId call made after this returns already
			// sees the new mapping.
			sp.edit().putString("ben_bind_id", newContent).commit();
		}
	}

	//请求注册手机验证码
	public void registerSMSCode(String mobilePhoneNumber,
			final BenRequestHandler handler) {
		// The object passed to the handler is always null; only the exception tells success (null)
		// from failure.
		AVOSCloud.requestSMSCodeInBackground(mobilePhoneNumber,
				new RequestMobileCodeCallback() {

					@Override
					public void done(AVException e) {
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				});
	}

	//请求重置密码手机验证码
	public void resetPassSMSCode(String mobilePhoneNumber,
			final BenRequestHandler handler) {
		// Same reporting as registerSMSCode: a null object and the SDK error, if any.
		AVUser.requestPasswordResetBySmsCodeInBackground(mobilePhoneNumber,
				new RequestMobileCodeCallback() {

					@Override
					public void done(AVException e) {
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}

				});
	}
	//用户重置密码
	public void userResetPassWithSMSCode(String code, String newPass,
			final BenRequestHandler handler) {
		// code is the SMS code sent by resetPassSMSCode; the handler again gets null plus the SDK
		// error.
		AVUser.resetPasswordBySmsCodeInBackground(code, newPass,
				new UpdatePasswordCallback() {

					@Override
					public void done(AVException e) {
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				});
	}

	//普通用户注册
	public void userRegister(String mobile, String smsCode, String password,
			int role, final BenRequestHandler handler) {
		// Null arguments are left out of the request body instead of being sent as JSON null, so
		// the server sees only the fields given.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		if (mobile != null) {
			paramMap.put("mobilePhoneNumber", mobile);
		}

		if (smsCode != null) {
			paramMap.put("smsCode", smsCode);
		}
		if (password != null) {
			paramMap.put("password", password);
		}

		// role is always sent, since a primitive int cannot be null.
		paramMap.put("role", new Integer(role));

		// Created before the request so the success callback can fill this same object and make it
		// the SDK's current user.
		final BBUser user = new BBUser();
		// Posts the JSON body to the usersByMobilePhone REST endpoint through the storage client
		// instead of a cloud function; replies arrive in onSuccess or onFailure below.
		PaasClient.storageInstance().postObject("usersByMobilePhone",
				JSON.toJSONString(paramMap), false, false,
				new GenericObjectCallback() {

					@Override
					public void onSuccess(String content, AVException e) {
						AVException parsedException = e;
						AVUser parsedUser = user;
						// A blank reply counts as failure: the handler gets a null user and an
						// AVException built here, even when e was null.
						if (!AVUtils.isBlankContent(content)) {
							AVUtils.copyPropertiesFromJsonStringToAVObject(
									content, user);
							// Making the registered user current lets later calls such as
							// getMyProfile and getCurLocationMap act on this account without a
							// separate login.
							AVUser.changeCurrentUser(user, true);
						} else {
							parsedUser = null;
							parsedException = new AVException(
									101,
									"User is not found.");
						}

						if (handler != null) {
							handler.onRequestEnd4Object(parsedUser,
									parsedException);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (handler != null) {
							handler.onRequestEnd4Object(null,
									AVErrorUtils.createException(error, content));
						}
					}
				}, null, null);
	}

	//更新当前地址
	public void updateGeoLocation(AVGeoPoint geoPoint, String province,
			String city, String district, String detailAddr,
			final BenRequestHandler handler) {
		// Each null argument is simply not sent, so a call can update only some address fields.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		if (geoPoint != null) {
			// The location is wrapped by geoPointToMap so the server receives a typed GeoPoint,
			// not two loose numbers.
			paramMap.put("currentLocation", geoPointToMap(geoPoint));
		}

		if (province != null) {
			paramMap.put("currentProvince", province);
		}

		if (city != null) {
			paramMap.put("currentCity", city);
		}

		if (district != null) {
			paramMap.put("currentDistrict", district);
		}

		if (detailAddr != null) {
			paramMap.put("currentAddrDetails", detailAddr);
		}

		// The local BBUser is not changed here, so getCurLocationMap keeps sending the previously
		// stored location until the local user object is refreshed; the reply object itself is
		// dropped.
		AVCloud.callFunctionInBackground("benUpdateCurrentAddress", paramMap,
				new FunctionCallback<Object>() {

					@Override
					public void done(Object result, AVException e) {
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}

				});
	}
	
	//登录
	public void login(String mobile, String password,
			final BenRequestHandler handler) {
		// Runs requests in sequence: mobile login, then getMyProfile, then for company or
		// logistics-center clients a lookup of the bound enterprise or logistics center. On every
		// path the handler is called once, with the current user (or the SDK's user object on
		// login failure) and the first error met.
		AVUser.loginByMobilePhoneNumberInBackground(mobile, password,
				new LogInCallback<BBUser>() {

					@Override
					public void done(BBUser avUser, AVException loginError) {
						// Profile fetch starts only after a successful login, because getMyProfile
						// acts on the session that login has just set up.
						if (loginError == null) {
							// 获取自己信息
							getMyProfile(new BenRequestHandler() {

								@Override
								public void onRequestEnd4Object(Object obj,
										Exception e) {
									if (e == null) {
										// The client type decides whether a bound id is fetched;
										// driver and other client types finish right after the
										// profile step.
										switch (PubHelper.getClientType()) {
										case AppCompany:
											getMyEnterpriseId(new BenRequestHandler() {

												@Override
												public void onRequestEnd4Object(
														Object obj, Exception e) {
													// Only a successful, non-null enterprise is cached,
													// keyed by the current user's object id. A failed
													// lookup still reports the logged-in user together
													// with e, so callers must check e even when obj is
													// set.
													if (e == null && obj != null) {

														setBindId(
																BBUser
																		.getCurrentUser()
																		.getObjectId(),
																((Enterprise) obj)
																		.getObjectId());

													}

													if (handler != null) {
														handler.onRequestEnd4Object(
																BBUser.getCurrentUser(),
																e);
													}
												}

												// Left empty because getMyEnterpriseId reports only
												// through onRequestEnd4Object.
												@Override
												public void onRequestEnd4Array(
														ArrayList ary, Exception e) {

												}

											});
											break;
										case AppLC:
											getLogisticsCenterId(new BenRequestHandler() {

												@Override
												public void onRequestEnd4Object(
														Object obj, Exception e) {
													// Same caching rule as the company branch, but the
													// cached id is the logistics center's object id.
													if (e == null && obj != null) {

														setBindId(
																BBUser
																		.getCurrentUser()
																		.getObjectId(),
																((LogisticsCenter) obj)
																		.getObjectId());

														getBindId(BBUser
																.getCurrentUser()
																.getObjectId());

													}

													if (handler != null) {
														handler.onRequestEnd4Object(
																BBUser.getCurrentUser(),
																e);
													}
												}

												// Not used: getLogisticsCenterId reports only
												// through onRequestEnd4Object.
												@Override
												public void onRequestEnd4Array(
														ArrayList ary, Exception e) {

												}

											});
											break;

										// No bound entity to look up, so the refreshed current
										// user is returned with the profile step's null error.
										default:
											if (handler != null) {
												handler.onRequestEnd4Object(
														BBUser.getCurrentUser(),
														e);
											}
											break;
										}
									} else {
										// A profile failure is passed through as is; obj is the
										// current user, because getMyProfile reports it on both
										// paths.
										if (handler != null) {
											handler.onRequestEnd4Object(obj, e);
										}
									}
								}

								@Override
								public void onRequestEnd4Array(ArrayList ary,
										Exception e) {

								}

							});

						} else {
							// A login failure skips every later step and passes on the SDK's user
							// argument with the error.
							if (handler != null) {
								handler.onRequestEnd4Object(avUser, loginError);
							}
						}

					}
				}, BBUser.class);
	}

	//获取用户自己信息
	public void getMyProfile(final BenRequestHandler handler) {
		// Sends the current location when known; getCurLocationMap returns null when it is not,
		// which means no parameters. On success the reply map is copied into a new BBUser and
		// merged into the current user by updateUser. The handler gets BBUser.getCurrentUser() on
		// both paths, refreshed or not.
		AVCloud.callFunctionInBackground("benGetMyProfile",
				getCurLocationMap(), new FunctionCallback<Object>() {

					@Override
					public void done(Object result, AVException e) {
						if (e == null) {
							BBUser user = new BBUser();
							// The reply must be a map of user fields; the cast sits outside any
							// try, so another shape ends the callback with an exception.
							AVUtils.copyPropertiesFromMapToAVObject(
									(Map<String, Object>) result, user);

							// Requires a logged-in user; the merge writes into the SDK's cached
							// current user so every later reader sees the new fields.
							BBUser curUser = (BBUser) BBUser.getCurrentUser();
							curUser.updateUser(user);
						}

						if (handler != null) {
							handler.onRequestEnd4Object(
									BBUser.getCurrentUser(), e);
						}

					}
				});
	}

	//获取物流中心id
	public void getLogisticsCenterId(final BenRequestHandler handler) {
		// Reports a parsed LogisticsCenter on success; a null result without error is reported as
		// (null, null), which is why login checks obj != null as well as e.
		AVCloud.callFunctionInBackground("benGetMyLC", getCurLocationMap(),
				new FunctionCallback<Object>() {

					@Override
					public void done(Object result, AVException e) {
						if (e == null && result != null) {
							LogisticsCenter info = new LogisticsCenter();
							// parseObject fills the new object from the reply map, including the
							// object id that login stores through setBindId.
							info.parseObject((Map) result);
							if (handler != null) {
								handler.onRequestEnd4Object(info, e);
							}
						} else {
							if (handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}

					}
				});
	}

	//获取企业id
	public void getMyEnterpriseId(final BenRequestHandler handler) {
		// Same pattern as getLogisticsCenterId but builds an Enterprise; login reads its object id
		// for the company client.
		AVCloud.callFunctionInBackground("benGetMyEnt", getCurLocationMap(),
				new FunctionCallback<Object>() {

					@Override
					public void done(Object result, AVException e) {
						if (e == null && result != null) {
							Enterprise info = new Enterprise();
							info.parseObject((Map) result);
							if (handler != null) {
								handler.onRequestEnd4Object(info, e);
							}
						} else {
							if (handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}
					}
				});
	}

	//获取司机车辆信息
	public void getMyTruck(AVGeoPoint curLocation,
			final BenRequestHandler handler) {
		// Unlike most calls, the location comes from the argument and not from the current user; a
		// null curLocation gives a null parameter map from geoPointToMap.
		AVCloud.callFunctionInBackground("benGetMyTruck",
				geoPointToMap(curLocation), new FunctionCallback<Map>() {

					@Override
					public void done(Map result, AVException e) {
						Truck truck = null;
						// A Truck is built only when there is no error; on error the handler
						// receives null and e.
						if (e == null) {
							truck = new Truck();
							truck.parseObject(result);
						}

						if (handler != null) {
							handler.onRequestEnd4Object(truck, e);
						}
					}
				});
	}

	//更新用户信息
	public void updateUserInfo(final BBUser user,
			final BenRequestHandler handler) {
		// Order matters: the picture files are uploaded first so the user record is saved pointing
		// at files that already exist on the server. If the user save fails, the uploaded files
		// are deleted again. The handler's object is always null.
		final ArrayList saveList = new ArrayList();
		if (user.getPersonalIdPic() != null) {
			saveList.add(user.getPersonalIdPic());
		}

		if (user.getLicensePic() != null) {
			saveList.add(user.getLicensePic());
		}

		// doSave works on copies of the list, so saveList still holds every file when a rollback
		// below needs it.
		doSave(saveList, new SaveCallback() {

			@Override
			public void done(AVException e) {
				if (e == null) {
					user.saveInBackground(new SaveCallback() {

						@Override
						public void done(AVException saveError) {
							if (saveError != null) {
								// Rollback result is ignored; the handler reports the user save
								// error no matter how deletion went.
								doDelete(saveList, new SaveCallback() {

									@Override
									public void done(AVException e) {

									}
								});
							}
							if (handler != null) {
								handler.onRequestEnd4Object(null, saveError);
							}
						}
					});
				} else {
					// An upload failed partway: deletion is tried for every file in the list, and
					// only after it finishes does the handler learn of the upload error.
					doDelete(saveList, new SaveCallback() {

						@Override
						public void done(AVException deleteError) {
							if (handler != null) {
								// Reports the upload error e, not deleteError, so callers see why
								// the update failed rather than how the cleanup went.
								handler.onRequestEnd4Object(null, e);
							}
						}
					});
				}
			}
		});
	}

	//更新企业信息
	public void updateEnterpriseInfo(final Enterprise enterprise,
			final BenRequestHandler handler) {
		// Same upload, save and rollback sequence as updateUserInfo, with the business license
		// picture and logo as the files.
		final ArrayList saveList = new ArrayList();
		if (enterprise.getBusinessLicensePic() != null) {
			saveList.add(enterprise.getBusinessLicensePic());
		}

		if (enterprise.getLogo() != null) {
			saveList.add(enterprise.getLogo());
		}

		doSave(saveList, new SaveCallback() {

			@Override
			public void done(AVException e) {
				if (e == null) {
					// The enterprise is saved only after every file upload has succeeded.
					enterprise.saveInBackground(new SaveCallback() {

						@Override
						public void done(AVException saveError) {
							if (saveError != null) {
								doDelete(saveList, new SaveCallback() {

									@Override
									public void done(AVException e) {

									}
								});
							}
							if (handler != null) {
								handler.onRequestEnd4Object(null, saveError);
							}
						}
					});
				} else {
					doDelete(saveList, new SaveCallback() {

						@Override
						public void done(AVException deleteError) {
							if (handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}
					});
				}
			}
		});
	}

	//更新车辆信息
	public void updateTruckInfo(final Truck truck,
			final BenRequestHandler handler) {
		// Same upload, save and rollback sequence as updateUserInfo, with the driving license
		// picture and truck photo as the files.
		final ArrayList saveList = new ArrayList();
		if (truck.getDrivingLicensePic() != null) {
			saveList.add(truck.getDrivingLicensePic());
		}

		if (truck.getPhoto() != null) {
			saveList.add(truck.getPhoto());
		}

		doSave(saveList, new SaveCallback() {

			@Override
			public void done(AVException e) {
				if (e == null) {
					// Runs only after both files, if present, are on the server, so the saved
					// truck refers to uploaded files.
					truck.saveInBackground(new SaveCallback() {

						@Override
						public void done(AVException saveError) {
							if (saveError != null) {
								doDelete(saveList, new SaveCallback() {

									@Override
									public void done(AVException e) {

									}
								});
							}
							if (handler != null) {
								handler.onRequestEnd4Object(null, saveError);
							}
						}
					});
				} else {
					doDelete(saveList, new SaveCallback() {

						@Override
						public void done(AVException deleteError) {
							if (handler != null) {
								handler.onRequestEnd4Object(null, e);
							}
						}
					});
				}
			}
		});
	}

	//搜索货源
	public void getDeliveryList(DeliverySearchInfo searchInfo,
			final BenRequestHandler handler) {
		// searchInfo must be non-null, since toMap is called on it directly. If the reply is not
		// an ArrayList, parseArrayList returns null, so the handler can get (null, null).
		AVCloud.callFunctionInBackground("benGetDeliveryList",
				searchInfo.toMap(), new FunctionCallback<Object>() {

					@Override
					public void done(Object result, AVException e) {
						ArrayList retList = null;
						if (e == null) {
							retList = parseArrayList(result, Delivery.class);
						}
						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				});
	}

	//发布货源
	public void publishDelivery(final Delivery deliveryInfo,
			final BenRequestHandler handler) {
		// A null deliveryInfo does nothing at all, and the handler is never called, so a caller
		// waiting for the callback would wait forever.
		if (deliveryInfo != null) {
			final ArrayList saveList = new ArrayList();
			if (deliveryInfo.getPhoto() != null) {
				saveList.add(deliveryInfo.getPhoto());
			}

			// At most one file, the photo, is uploaded before the delivery is saved; with no photo
			// doSave completes at once and the save starts directly.
			doSave(saveList, new SaveCallback() {

				@Override
				public void done(AVException e) {
					if (e == null) {
						deliveryInfo.saveInBackground(new SaveCallback() {

							@Override
							public void done(AVException saveError) {
								if (saveError != null) {
									doDelete(saveList, new SaveCallback() {

										@Override
										public void done(AVException e) {

										}
									});
								}
								if (handler != null) {
									handler.onRequestEnd4Object(null, saveError);
								}
							}
						});
					} else {
						// Upload failed: the photo is removed and the upload error is reported,
						// not the delete error.
						doDelete(saveList, new SaveCallback() {

							@Override
							public void done(AVException deleteError) {
								if (handler != null) {
									handler.onRequestEnd4Object(null, e);
								}
							}
						});
					}
				}
			});
		}
	}

	//转发货源
	public void forwardDelivery(ForwardDeliveryInfo fDeliveryInfo,
			final BenRequestHandler handler) {
		// The reply is discarded; the handler gets null and the error.
		AVCloud.callFunctionInBackground("benForwardDelivery",
				fDeliveryInfo.toMap(), new FunctionCallback<Object>() {

					@Override
					public void done(Object result, AVException e) {
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}

				});
	}

	//更新货源
	public void updateDelivery(Delivery delivery,
			final BenRequestHandler handler) {
		// Saves the object directly, with no file upload or rollback step, unlike publishDelivery.
		delivery.saveInBackground(new SaveCallback() {

			@Override
			public void done(AVException e) {
				if (handler != null) {
					handler.onRequestEnd4Object(null, e);
				}
			}
		});
	}

	//获取广播单
	public void getBroadcastList(BroadcastSearchInfo searchInfo,
			final BenRequestHandler handler) {
		// Rows of the reply become Broadcast objects; a row that fails to parse is logged and
		// skipped, so the list may be shorter than the reply.
		AVCloud.callFunctionInBackground("benGetBroadcastList",
				searchInfo.toMap(), new FunctionCallback<Object>() {

					@Override
					public void done(Object result, AVException e) {
						ArrayList retList = null;
						if (e == null) {
							retList = parseArrayList(result, Broadcast.class);
						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				});
	}

	//注册喜好
	public void registerPreference(PreferenceParam param,
			final BenRequestHandler handler) {
		// param.toMap supplies every parameter; the handler gets only the error.
		AVCloud.callFunctionInBackground("benRegisterPreference",
				param.toMap(), new FunctionCallback<Object>() {

					@Override
					public void done(Object result, AVException e) {
						if (handler != null) {
							handler.onRequestEnd4Object(null, e);
						}
					}
				});
	}

	//获取自己发的广播单
	public void getMyBroadcastList(PageInfo pageInfo,
			final BenRequestHandler handler) {
		// pageInfo must be non-null; its map selects which page of the user's own broadcasts is
		// returned.
		AVCloud.callFunctionInBackground("benGetMyBroadcast",
				pageInfo.toMap(), new FunctionCallback<Object>() {

					@Override
					public void done(Object result, AVException e) {
						ArrayList retList = null;
						if (e == null) {
							retList = parseArrayList(result, Broadcast.class);

						}

						if (handler != null) {
							handler.onRequestEnd4Array(retList, e);
						}
					}
				});
	}

	//发布广播单
	public void publishBroadcast(Broadcast broadcast,
			final BenRequestHandler handler) {
		// A null broadcast does nothing and never calls the handler, matching publishDelivery.
		if (broadcast != null) {
			broadcast.saveInBackground(new SaveCallback() {

				@Override
				public void done(AVException e) {
					if (handler != null) {
						handler.onRequestEnd4Object(null, e);
					}
				}
			});
		}
	}

	//获取物流中心列表
    public void getLCList(LCSearchInfo searchInfo, final BenRequestHandler handler)
    {
        // Each reply row is parsed as a LogisticsCenter; the handler gets null when the call fails
        // or the reply is not a list.
        AVCloud.callFunctionInBackground("benGetLCList", searchInfo.toMap(), new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList lcList = null;
                if (e == null) {
                        lcList = parseArrayList(obj, LogisticsCenter.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(lcList, e);}
            }
        });
    }

	//获取小车司机列表
    public void getCarDriverList(DriverSearchInfo searchInfo, final BenRequestHandler handler)
    {
        // Driver rows go through the BBUser branch of parseArrayList, which copies fields with
        // AVUtils instead of parseObject.
        AVCloud.callFunctionInBackground("benGetDriverList", searchInfo.toMap(), new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList driverList = null;
                if (e == null) {
                    driverList = parseArrayList(obj, BBUser.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(driverList, e);}
            }
        });
    }

	//获取有合约的企业
    public void getContractedEnterpriseList(PageInfo pageInfo, final BenRequestHandler handler)
    {
        AVCloud.callFunctionInBackground("benGetContractedEnt", pageInfo.toMap(), new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList entList = null;
                if (e == null) {
                    // Each reply row nests the enterprise under the "contractedEnt" key, so the
                    // three-argument parseArrayList unwraps that node before parsing.
                    entList = parseArrayList(obj, Enterprise.class, "contractedEnt");
                }

                if(handler != null)
                {handler.onRequestEnd4Array(entList, e);}
            }
        });
    }

	//获取有合约的物流中心
    public void getContractedLCList(PageInfo pageInfo, final BenRequestHandler handler)
    {
        AVCloud.callFunctionInBackground("benGetContractedLC", pageInfo.toMap(), new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList lcList = null;
                if (e == null) {
                    // As in getContractedEnterpriseList, the logistics center sits under
                    // "contractedLC" in each row.
                    lcList = parseArrayList(obj, LogisticsCenter.class, "contractedLC");
                }

                if(handler != null)
                {handler.onRequestEnd4Array(lcList, e);}
            }
        });
    }

	//获取广告信息
    public void getSystemAds(final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        // getCurLocationMap returns null when no location is known; a fresh map is used so
        // clientRole can still be added.
        if(paramMap == null) {
            paramMap = new HashMap();
        }

        switch (PubHelper.getClientType()) {
            case AppCompany:
                paramMap.put("clientRole", new Integer(100)); //100-发货企业
                break;
            case AppLC:
                paramMap.put("clientRole", new Integer(300)); //300-物流中心
                break;
            case AppDriver:
                paramMap.put("clientRole", new Integer(500));//500-货车司机
                break;
            // Other client types send no clientRole, leaving the choice of ads to the server.
            default:
                break;
        }
        AVCloud.callFunctionInBackground("benGetSysAds", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList adsList = null;
                if (e == null) {
                    adsList = parseArrayList(obj, Ads.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(adsList, e);}
            }
        });
    }

	//增加报价记录
    public void addQuote(Quote quote, final BenRequestHandler handler)
    {
        AVCloud.callFunctionInBackground("benAddQuote", quote.toMap(), new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//获取某个货源单的我的报价
    public void getMyQuote(String deliveryId, final BenRequestHandler handler)
    {
        // Only the delivery id is sent; no location is added for this query.
        HashMap params = new HashMap();
        params.put("deliveryId", deliveryId);

        AVCloud.callFunctionInBackground("benGetMyQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList quoteList = null;
                if (e == null) {
                    quoteList = parseArrayList(obj, Quote.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(quoteList, e);}
            }
        });
    }

	//获取某个货源单的报价列表
    public void getQuoteList(String deliveryId, final BenRequestHandler handler)
    {
        // Starts from the location map so the server receives the current location along with the
        // delivery id.
        Map paramMap = getCurLocationMap();
        if(paramMap == null) {
            paramMap = new HashMap();
        }

        paramMap.put("deliveryId", deliveryId);

        AVCloud.callFunctionInBackground("benGetQuoteList", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList quoteList = null;
                if (e == null) {
                    quoteList = parseArrayList(obj, Quote.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(quoteList, e);}
            }
        });
    }

	//查找司机
    public void findDriver(String keyword, final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        if(paramMap == null) {
            paramMap = new HashMap();
        }

        // The keyword is put even when null or blank, unlike findLC and findEnterprise, which
        // leave a blank keyword out.
        paramMap.put("keyword", keyword);
        AVCloud.callFunctionInBackground("benFindDriver", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList driverList = null;
                if (e == null) {
                    driverList = parseArrayList(obj, BBUser.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(driverList, e);}
            }
        });
    }

	//添加/删除司机
    public void addDriver(String lcId, String driverId, boolean bAdd, final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        if(paramMap == null) {
            paramMap = new HashMap();
        }

        // Blank ids are left out of the map rather than sent as empty strings.
        if(!AVUtils.isBlankString(lcId)) {
            paramMap.put("lcId", lcId);
        }

        if(!AVUtils.isBlankString(driverId)) {
            paramMap.put("driverId", driverId);
        }

        // bAdd true sends action 1 and false sends action 2; this encoding differs from followLC,
        // which uses 1 and 0.
        paramMap.put("action", bAdd?Integer.valueOf(1):Integer.valueOf(2));
        AVCloud.callFunctionInBackground("benAddDriver", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//查找物流中心
    public void findLC(String keyword, final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        if(paramMap == null) {
            paramMap = new HashMap();
        }
        // A blank keyword is omitted, so the server receives only the location map, or no keys at
        // all.
        if(!AVUtils.isBlankString(keyword)) {
            paramMap.put("keyword", keyword);
        }

        AVCloud.callFunctionInBackground("benFindLC", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList lcList = null;
                if (e == null) {
                    lcList = parseArrayList(obj, LogisticsCenter.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(lcList, e);}
            }
        });
    }

	//选择物流中心
    public void selectLC(String lcId, final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        if(paramMap == null) {
            paramMap = new HashMap();
        }
        // The id is sent under logisticsCenterId, not lcId as in addDriver; the key must match
        // what this cloud function reads.
        if(!AVUtils.isBlankString(lcId)) {
            paramMap.put("logisticsCenterId", lcId);
        }

        AVCloud.callFunctionInBackground("benSelectMyLC", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//搜索企业
    public void findEnterprise(String keyword, final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        if(paramMap == null) {
            paramMap = new HashMap();
        }
        // Same keyword rule as findLC: blank keywords are not sent.
        if(!AVUtils.isBlankString(keyword)) {
            paramMap.put("keyword", keyword);
        }

        AVCloud.callFunctionInBackground("benFindEnt", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList entList = null;
                if (e == null) {
                    entList = parseArrayList(obj, Enterprise.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(entList, e);}
            }
        });
    }

	//增加/删除合作企业
    public void addContractedEnterprise(String entId, boolean bAdd, final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        if(paramMap == null) {
            paramMap = new HashMap();
        }

        if(!AVUtils.isBlankString(entId)) {
            paramMap.put("enterpriseId", entId);
        }

        // Same encoding as addDriver: true sends 1, false sends 2.
        paramMap.put("action", bAdd?Integer.valueOf(1):Integer.valueOf(2));
        AVCloud.callFunctionInBackground("benAddContractedEnt", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//获取我的订单
    public void getMyOrderList(OrderSearchInfo orderSearchInfo, final BenRequestHandler handler)
    {
        // Orders come back as Delivery rows and are parsed as Delivery objects.
        AVCloud.callFunctionInBackground("benGetMyOrder", orderSearchInfo.toMap(), new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList orderList = null;
                if (e == null) {
                    orderList = parseArrayList(obj, Delivery.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(orderList, e);}
            }
        });
    }

	//获取我的司机
    public void getMyCarDriverList(DriverSearchInfo searchInfo, final BenRequestHandler handler)
    {
        // Same driver parsing as getCarDriverList, against a different cloud function.
        AVCloud.callFunctionInBackground("benGetMyDriver", searchInfo.toMap(), new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList driverList = null;
                if (e == null) {
                    driverList = parseArrayList(obj, BBUser.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(driverList, e);}
            }
        });
    }

	//搜索司机
    public void searchDriverList(DriverSearchDetail searchInfo, final BenRequestHandler handler)
    {
        // DriverSearchDetail supplies the whole parameter map; no location is added here.
        AVCloud.callFunctionInBackground("benSearchDriver", searchInfo.toMap(), new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList driverList = null;
                if (e == null) {
                    driverList = parseArrayList(obj, BBUser.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(driverList, e);}
            }
        });
    }

	//关注/取消关注物流中心
    public void followLC(String lcId, boolean bFollow, final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        if(paramMap == null) {
            paramMap = new HashMap();
        }

        // lcId is put even when null, unlike addDriver.
        paramMap.put("lcId", lcId);
        // Follow sends 1 and unfollow sends 0, autoboxed to Integer.
        paramMap.put("action", bFollow?1:0);

        AVCloud.callFunctionInBackground("benFollowLC", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//关注/取消关注货源
    public void followDelivery(String deliveryId, int action, AVGeoPoint curLocation, final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();

        if(paramMap == null) {
            paramMap = new HashMap();
        }

        paramMap.put("deliveryId", deliveryId);
        // action is passed through unchanged; its meaning is set by the caller and the cloud
        // function.
        paramMap.put("action", action);

        if(curLocation != null) {
            // getCurLocationMap already uses the "curLocation" key, so a non-null curLocation
            // argument replaces the stored location in the request.
            paramMap.put("curLocation", geoPointToMap(curLocation));
        }

        AVCloud.callFunctionInBackground("benFollowDelivery", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//获取我关注的物流中心
    public void getMyFollowedLC(PageInfo pageInfo, final BenRequestHandler handler)
    {
        // pageInfo chooses the page; each row is parsed as a LogisticsCenter.
        AVCloud.callFunctionInBackground("benGetMyFollowedLC", pageInfo.toMap(), new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList lcList = null;
                if (e == null) {
                    lcList = parseArrayList(obj, LogisticsCenter.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(lcList, e);}
            }
        });
    }

	//获取我关注的货源
    public void getMyFollowedDelivery(PageInfo pageInfo, final BenRequestHandler handler)
    {
        // Followed deliveries are parsed as Delivery objects, the same as search results.
        AVCloud.callFunctionInBackground("benGetMyFollowedDelivery", pageInfo.toMap(), new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList deliveryList = null;
                if (e == null) {
                    deliveryList = parseArrayList(obj, Delivery.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(deliveryList, e);}
            }
        });
    }

	//查询某个货源是否已被关注
    public void deliveryIsFollowed(String deliveryId, final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        if(paramMap == null) {
            paramMap = new HashMap();
        }
        paramMap.put("deliveryId", deliveryId);

        AVCloud.callFunctionInBackground("benDeliveryIsFollowed", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                Boolean isFollowed = null;
                if (e == null) {
                    // The reply may be a number or a Boolean; any other type, or an error, leaves
                    // isFollowed null, so callers must treat null as unknown.
                    if(obj instanceof Number) {
                        isFollowed = new Boolean(((Number)obj).intValue() > 1);
                    }else if(obj instanceof Boolean) {
                        isFollowed = (Boolean) obj;
                    }
                }

                if(handler != null)
                {handler.onRequestEnd4Object(isFollowed, e);}
            }
        });
    }

	//查询某个物流中心是否已被关注
    public void lcIsFollowed(String lcId, final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        if(paramMap == null) {
            paramMap = new HashMap();
        }
        paramMap.put("logisticsCenterId", lcId);

        AVCloud.callFunctionInBackground("benLCIsFollowed", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                Boolean isFollowed = null;
                if (e == null) {
                    // Same reply handling as deliveryIsFollowed; only the function name and the
                    // logisticsCenterId key differ.
                    if(obj instanceof Number) {
                        isFollowed = new Boolean(((Number)obj).intValue() > 1);
                    }else if(obj instanceof Boolean) {
                        isFollowed = (Boolean) obj;
                    }
                }

                if(handler != null)
                {handler.onRequestEnd4Object(isFollowed, e);}
            }
        });
    }

	//查询某个司机是否已被关注
    public void driverIsFollowed(String driverId, final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        if(paramMap == null) {
            paramMap = new HashMap();
        }
        paramMap.put("driverId", driverId);

        AVCloud.callFunctionInBackground("benDriverIsFollowed", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                Boolean isFollowed = null;
                if (e == null) {
                    // Same reply handling as deliveryIsFollowed, keyed by driverId.
                    if(obj instanceof Number) {
                        isFollowed = new Boolean(((Number)obj).intValue() > 1);
                    }else if(obj instanceof Boolean) {
                        isFollowed = (Boolean) obj;
                    }
                }

                if(handler != null)
                {handler.onRequestEnd4Object(isFollowed, e);}
            }
        });
    }

	//获取地址
    public void getAddressList(AddressSearchInfo addrSearchInfo, final BenRequestHandler handler)
    {
        // addrSearchInfo supplies every parameter; each row is parsed as an Address.
        AVCloud.callFunctionInBackground("benGetDefaultAddressList", addrSearchInfo.toMap(), new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList addressList = null;
                if (e == null) {
                    addressList = parseArrayList(obj, Address.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(addressList, e);}
            }
        });
    }

	//选择管理的企业
    public void selectMyEnterprise(String entId, final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        if(paramMap == null) {
            paramMap = new HashMap();
        }
        // entId is sent even when null; the server decides how to handle it.
        paramMap.put("enterpriseId", entId);

        AVCloud.callFunctionInBackground("benSelectMyEnt", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//获取默认物流中心列表
    public void getDefaultLCList(final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        // The location map is passed as is, so when no location is known the function is called
        // with null parameters.
        AVCloud.callFunctionInBackground("benGetDefaultLCList", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList lcList = null;
                if (e == null) {
                    lcList = parseArrayList(obj, LogisticsCenter.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(lcList, e);}
            }
        });
    }

	//获取默认货主企业列表
    public void getDefaultEntList(final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        // Same as getDefaultLCList, but rows are parsed as Enterprise.
        AVCloud.callFunctionInBackground("benGetDefaultEntList", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList entList = null;
                if (e == null) {
                    entList = parseArrayList(obj, Enterprise.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(entList, e);}
            }
        });
    }

	//获取默认司机列表
    public void getDefaultDriverList(final BenRequestHandler handler)
    {
        Map paramMap = getCurLocationMap();
        // Same as getDefaultLCList, but rows go through the BBUser branch of parseArrayList.
        AVCloud.callFunctionInBackground("benGetDefaultDriverList", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList driverList = null;
                if (e == null) {
                    driverList = parseArrayList(obj, BBUser.class);
                }

                if(handler != null)
                {handler.onRequestEnd4Array(driverList, e);}
            }
        });
    }

	//获取短信内容
    public void getSMSContent(int smsCode, final BenRequestHandler handler)
    {
        Map paramMap = new HashMap();
        // The int is autoboxed into the map under "code".
        paramMap.put("code", smsCode);

        AVCloud.callFunctionInBackground("benGetSMSContent", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if (e == null) {
                    if(handler != null) {
                        // On success the reply must be a map; its "content" value is passed on as
                        // the handler's object, which is null if that key is absent.
                        Map map = (Map)obj;
                        handler.onRequestEnd4Object(map.get("content"), null);
                    }
                } else {
                    if(handler != null) {
                        handler.onRequestEnd4Object(null, e);
                    }
                }
            }
        });
    }

	//删除消息
    public void deleteMyMsg(String msgId, final BenRequestHandler handler)
    {
        Map paramMap = new HashMap();
        paramMap.put("msgId", msgId);

        // Only the error reaches the handler; the reply is dropped.
        AVCloud.callFunctionInBackground("benDeleteMyMsg", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//更新货源状态
    public void updateDeliveryStatus(String deliveryId, int status, final BenRequestHandler handler)
    {
        Map paramMap = new HashMap();
        paramMap.put("deliveryId", deliveryId);
        // status is passed through unchanged as deliveryStatus.
        paramMap.put("deliveryStatus", status);

        AVCloud.callFunctionInBackground("benUpdateDeliveryStatus", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//设置合约物流中心
    public void setContractedLC(String lcId, int action, final BenRequestHandler handler)
    {
        Map paramMap = new HashMap();
        paramMap.put("lcId", lcId);
        // action is passed through as given; callers choose its value.
        paramMap.put("action", action);

        AVCloud.callFunctionInBackground("benSetContractedLC", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }


    //获取企业的管理员列表
    public void getEntAdminList(String entId, final BenRequestHandler handler)
    {
        Map paramMap = new HashMap();
        paramMap.put("entId", entId);

        AVCloud.callFunctionInBackground("benGetEntAdminList", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList userList = null;
                if (e == null) {
                    // Admins are user rows and are parsed through the BBUser branch.
                    userList = parseArrayList(obj, BBUser.class);
                }

                if (handler != null) {
                    handler.onRequestEnd4Array(userList, e);
                }
            }
        });
    }

	//获取物流中心管理员列表
    public void getLCAdminList(String lcId, final BenRequestHandler handler)
    {
        Map paramMap = new HashMap();
        paramMap.put("lcId", lcId);

        AVCloud.callFunctionInBackground("benGetLCAdminList", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                ArrayList userList = null;
                if (e == null) {
                    // Same as getEntAdminList, keyed by lcId.
                    userList = parseArrayList(obj, BBUser.class);
                }

                if (handler != null) {
                    handler.onRequestEnd4Array(userList, e);
                }
            }
        });
    }


	//请求企业认证
    public void requestEntCert(String entId, final BenRequestHandler handler)
    {
        Map paramMap = new HashMap();
        paramMap.put("entId", entId);

        // The handler gets null and the error; no certification state is returned.
        AVCloud.callFunctionInBackground("benRequestEntCert", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//设置用户的管理员状态
    public void setAdminStatus(String userId, int action, final BenRequestHandler handler)
    {
        Map paramMap = new HashMap();
        paramMap.put("userId", userId);
        // action is passed through unchanged; the handler gets only the error.
        paramMap.put("action", action);

        AVCloud.callFunctionInBackground("benSetAdminStatus", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//请求物流中心认证
    public void requestLCCert(String lcId, final BenRequestHandler handler)
    {
        Map paramMap = new HashMap();
        paramMap.put("lcId", lcId);

        // Same reporting as requestEntCert.
        AVCloud.callFunctionInBackground("benRequestLCCert", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//请求车辆认证
    public void requestTruckCert(String truckId, final BenRequestHandler handler)
    {
        Map paramMap = new HashMap();
        paramMap.put("truckId", truckId);

        // Same reporting as requestEntCert, keyed by truckId.
        AVCloud.callFunctionInBackground("benRequestTruckCert", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//注册jpush tag
    public void registerJpush(String registrationId, final BenRequestHandler handler)
    {
        Map paramMap = new HashMap();

        // The push tag follows the client type; other types register without a tag.
        switch (PubHelper.getClientType()) {
            case AppCompany: //发货企业
                paramMap.put("tag", "ent");
                break;
            case AppLC: //物流中心
                paramMap.put("tag", "lc");
                break;
            case AppDriver://货车司机
                paramMap.put("tag", "driver");
                break;
            default:
                break;
        }

        // Requires a logged-in user; the username becomes the push alias only when it is set.
        if(BBUser.getCurrentUser().getUsername() != null) {
            paramMap.put("alias", BBUser.getCurrentUser().getUsername());
        }
        paramMap.put("platform", "android");
        // Keep this key string exactly as written; changing its spelling changes the parameter
        // name the cloud function receives.
        paramMap.put("registerationId", registrationId);

        AVCloud.callFunctionInBackground("benRegisterJpush", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }

	//获取自己的喜好设置
    public void getMyPreference(final BenRequestHandler handler)
    {
        // Called with null parameters. handler is used without a null check here, so callers must
        // pass one.
        AVCloud.callFunctionInBackground("benGetMyPreference", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(e == null) {
                    PreferenceParam param = new PreferenceParam();
                    // The reply must be a map; fromMap fills the new PreferenceParam from it.
                    param.fromMap((Map)obj);

                    handler.onRequestEnd4Object(param, null);
                }  else {
                    handler.onRequestEnd4Object(null, e);
                }
            }
        });
    }

	//选择报价
    public void selectQuote(String deliveryId, String driverId, final BenRequestHandler handler)
    {
        Map paramMap = new HashMap();
        // Both ids are sent even when null; the handler gets only the error.
        paramMap.put("deliveryId", deliveryId);
        paramMap.put("driverId", driverId);

        AVCloud.callFunctionInBackground("benSelectQuote", paramMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                if(handler != null)
                {handler.onRequestEnd4Object(null, e);}
            }
        });
    }



	/**
	 * Returns {"curLocation": geo map} when a user is logged in and has a stored location,
	 * otherwise null. Callers that add keys replace null with a new HashMap first.
	 */
	private Map getCurLocationMap() {
		BBUser user = (BBUser) BBUser.getCurrentUser();
		HashMap<String, Object> ret = null;
		if (user != null) {
			AVGeoPoint curGp = user.getCurrentLocation();
			if (curGp != null) {
				ret = new HashMap<String, Object>();
				ret.put("curLocation", geoPointToMap(curGp));
			}
		}

		return ret;
	}

	/**
	 * Encodes a point in the typed REST form, e.g. latitude 31.2 and longitude 121.5 become
	 * {"__type":"GeoPoint","latitude":31.2,"longitude":121.5}. A null point gives null.
	 */
	private Map geoPointToMap(AVGeoPoint gp) {
		HashMap<String, Object> ret = null;
		if (gp != null) {
			ret = new HashMap<String, Object>();
			ret.put("__type", "GeoPoint");
			ret.put("latitude", new Double(gp.getLatitude()));
			ret.put("longitude", new Double(gp.getLongitude()));
		}

		return ret;
	}

	/**
	 * Only an ArrayList reply is parsed; anything else gives null. BBUser rows are filled with
	 * AVUtils, while any other class must extend BaseAVObject and have a public no-argument
	 * constructor for newInstance. Example: a two-row reply with Delivery.class gives two Delivery
	 * objects.
	 */
	private ArrayList parseArrayList(Object dataAry, Class elementCls) {
		ArrayList ret = null;
		if (dataAry != null && dataAry instanceof ArrayList) {
			ret = new ArrayList();
			ArrayList dataList = (ArrayList) dataAry;
			Iterator iter = dataList.iterator();
			while (iter.hasNext()) {
				// Each row must be a HashMap; this cast sits outside the try, so another row type
				// is not caught here.
				Map rowMap = (HashMap) iter.next();
				try {
					Object element = null;
					if (elementCls == BBUser.class) {
						BBUser user = new BBUser();
						AVUtils.copyPropertiesFromMapToAVObject(rowMap, user);
						element = user;
					} else {
						element = elementCls.newInstance();
						((BaseAVObject) element).parseObject(rowMap);
					}
					// Added only after parsing succeeds; a row that throws is printed and skipped,
					// so the result can be shorter than the reply.
					ret.add(element);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Same as the two-argument form, except each row is first replaced by its value under
	 * subNodeTag, e.g. {"contractedLC": {...}} yields the inner map.
	 */
	private ArrayList parseArrayList(Object dataAry, Class elementCls,
			String subNodeTag) {
		ArrayList ret = null;
		if (dataAry != null && dataAry instanceof ArrayList) {
			ret = new ArrayList();
			ArrayList dataList = (ArrayList) dataAry;
			Iterator iter = dataList.iterator();
			while (iter.hasNext()) {
				HashMap rowObj = (HashMap) iter.next();
				rowObj = (HashMap) rowObj.get(subNodeTag);
				try {
					Object element = null;
					if (elementCls == BBUser.class) {
						BBUser user = new BBUser();
						AVUtils.copyPropertiesFromMapToAVObject(rowObj, user);
						element = user;
					} else {
						element = elementCls.newInstance();
						((BaseAVObject) element).parseObject(rowObj);
					}
					ret.add(element);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Deletes files one after another and consumes pendingList as it goes, so the caller's list is
	 * empty after a full pass. The first failing delete stops the chain and is passed to
	 * finalCallback; later files stay on the server.
	 */
	private void doDelete(final ArrayList pendingList,
			final SaveCallback finalCallback) {
		if (pendingList == null || pendingList.isEmpty()) {
			// With nothing left to delete, finalCallback runs at once on the calling thread;
			// otherwise it runs from the last delete callback.
			finalCallback.done(null);
			return;
		}

		AVFile file = (AVFile) pendingList.get(0);
		// Removing the head before the recursive call is what moves the chain forward; e.g. [a, b]
		// deletes a, then b, then calls done(null).
		pendingList.remove(0);
		file.deleteInBackground(new DeleteCallback() {

			@Override
			public void done(AVException e) {
				if (e == null) {
					doDelete(pendingList, finalCallback);
				} else {
					finalCallback.done(e);
				}
			}
		});
	}

	/**
	 * Uploads files in order, each only after the previous one succeeds. The first failure goes to
	 * finalCallback and earlier files stay uploaded, which is why callers follow a failure with
	 * doDelete.
	 */
	private void doSave(final ArrayList pendingList,
			final SaveCallback finalCallback) {
		if (pendingList == null || pendingList.isEmpty()) {
			finalCallback.done(null);
			return;
		}

		AVFile file = (AVFile) pendingList.get(0);
		// Works on a copy so the caller's list keeps every file; e.g. [a, b, c] saves a, then
		// recurses on [b, c], then [c], then [] which calls done(null).
		final ArrayList copyList = new ArrayList(pendingList);
		copyList.remove(0);

		file.saveInBackground(new SaveCallback() {

			@Override
			public void done(AVException e) {
				if (e == null) {
					doSave(copyList, finalCallback);
				} else {
					finalCallback.done(e);
				}
			}
		});
	}
}
