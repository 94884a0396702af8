/*
 * Builds and drives one page of the coupon detail screen: the constructor picks up the shared
 * current coupon instance when its id matches, and prepareDetailCell inflates the page, wires the
 * buttons and then either marks a scanned coupon used or asks the server for the coupon. When the
 * request answers, the page fills its texts, photo, source row, shop row and bottom menu from the
 * loaded bean. The use button branches on usageType into a phone-number dialog, a
 * verification-image download or a direct use call through CouponManager. CouponManager then calls
 * back into the ICouponUseCallback methods, and success replays the glint animation and shows the
 * used label. The fields couponInstBean, usageType, isUsed and isFavCoupon are shared by all of
 * these paths, so the order in which they are set matters.
 */
package com.zenvetix.ttx.module.coupondetail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.services.LocalNotificationManager;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.common.CommonPopupMenu;
import com.zenvetix.ttx.module.common.CommonPopupMenuItem;
import com.zenvetix.ttx.module.common.CouponManager;
import com.zenvetix.ttx.module.common.FavCouponManager;
import com.zenvetix.ttx.module.recentbrowse.RecentBrowseManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.FeedbackRequest;
import com.zenvetix.ttx.network.protocal.FeedbackResponse;
import com.zenvetix.ttx.network.protocal.GeneralHttpGetRequest;
import com.zenvetix.ttx.network.protocal.GetCouponRequest;
import com.zenvetix.ttx.network.protocal.GetCouponResponse;
import com.zenvetix.ttx.ui.HintNumberTextView;
import com.zenvetix.ttx.ui.LazyLoadingImageView;
import com.zenvetix.ttx.util.ActivityFlowUtil;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.LocalImageFileHelper;
import com.zenvetix.ttx.util.SharePreferenceUtil;
import com.zenvetix.ttx.util.SoundUtil;
import com.zenvetix.ttx.util.TTXShareFlowUtil;
import com.zenvetix.ttx.util.TextUtil;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.data.feed.poi.Coupon;
import com.fenvovel.ttx.data.feed.poi.CreditcardData;
import com.fenvovel.ttx.data.feed.poi.Poi;
import com.fenvovel.ttx.data.protocol.beans.CouponBean;
import com.fenvovel.ttx.data.protocol.beans.CouponInstBean;
import com.fenvovel.ttx.data.protocol.beans.PoiBean;
import com.fenvovel.ttx.data.user.Account;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import com.zenvetix.ttx.module.common.CommonActivityRequestCode;

/**
 * Implements the use callbacks so that it can pass itself to CouponManager.use; each callback
 * closes the loading dialog before it reports the outcome.
 */
public class TTXCouponDetailCell implements CouponManager.ICouponUseCallback {
	/**
	 * SharedPreferences key under which the last phone number the user confirmed is kept and
	 * suggested again.
	 */
	private static final String	KEY_MOBILE			= "mobile";
	/**
	 * Item indices of the complaint popup menu; onMenuItemSelected switches on these same values.
	 */
	private static final int	COUPON_IS_NOT_EXIST	= 0;
	private static final int	COUPON_IS_INCORRECT	= 1;
	private static final int	OTHER_REASON		= 2;

	/**
	 * When true and a matching instance exists, prepareDetailCell marks the coupon used locally
	 * instead of requesting its detail.
	 */
	private boolean				isFromBarcode		= false;
	private CommonActivity		activity;
	/**
	 * Stays -1 until a coupon bean is read, so none of the usage branches match before then.
	 */
	long						usageType			= -1;
	long 						couponId 			= 0;
	long						poiId				= 0;
	/**
	 * Null until the constructor finds a matching current instance or findOrCreateCouponInst
	 * creates one when the detail arrives; many handlers check for null before they act.
	 */
	CouponInstBean				couponInstBean;
	/**
	 * Set only by useSuccess; once true, shouldRecord blocks further use clicks and
	 * updateVisibility shows the used label.
	 */
	boolean						isUsed;
	/**
	 * Guards the favourite button so that only one like or dislike request runs at a time; both
	 * outcomes of the request clear it.
	 */
	boolean						isSendingLikeOrDislike = false;

	private boolean isFavCoupon = false;

	private ImageView favImage;

	private View cellViewContainer = null;

	View judgePop;
	View	backButton;
	TextView	useButton;

	View	scanBarcode;
	String	type;

	/**
	 * Long.valueOf throws NumberFormatException if couponId is not a decimal number. Whatever
	 * instance is current is adopted only when its coupon id equals this one, so a page never
	 * shows another coupon's data.
	 */
	public TTXCouponDetailCell(CommonActivity activity, String couponId, long poiId, boolean isFromBarcode) {
		super();
		this.activity = activity;
		this.isFromBarcode = isFromBarcode;
		this.couponId = Long.valueOf(couponId);
		this.poiId = poiId;

		CouponInstBean couponInstBean = CouponManager.getInstance().getCurrentCouponInst();
		if(couponInstBean != null && couponInstBean.getCouponJson().getId() == this.couponId) {
			this.couponInstBean = couponInstBean;
			isFavCoupon = FavCouponManager.getInstance().isLike(couponInstBean);
		}
	}

	public View getCellViewContainer() {
		return cellViewContainer;
	}

	/**
	 * size is the number of coupons in the pager and index is zero-based, so index 1 of 3 shows "
	 * 2/3"; a single coupon hides the counter and shows the top gap instead.
	 */
	public void setupCouponCount(int size, int index) {
		View couponCountLayout = cellViewContainer.findViewById(R.id.coupon_count_layout);
		View couponTopGap = cellViewContainer.findViewById(R.id.coupon_top_gap);

		if (size <= 1) {
			couponCountLayout.setVisibility(View.GONE);
			couponTopGap.setVisibility(View.VISIBLE);
		} else {
			couponCountLayout.setVisibility(View.VISIBLE);
			couponTopGap.setVisibility(View.GONE);
			TextView couponCount = (TextView) couponCountLayout.findViewById(R.id.coupon_count);
			couponCount.setText(" " + (index + 1) + "/" + size);
		}
	}
	
    /**
     * Synchronized so that two callers never create two instances; a new instance is also made the
     * manager's current one, which is the instance the other screens read.
     */
    private synchronized CouponInstBean findOrCreateCouponInst(){
        if (couponInstBean == null){
        	couponInstBean = new CouponInstBean();
        	CouponManager.getInstance().setCurrentCouponInst(couponInstBean);
        }
        return couponInstBean;
    }

	/**
	 * The button that lists every shop of the coupon is shown only when the instance knows its
	 * shop and the coupon names more than one shop; in every other case both the button and its
	 * shadow are hidden.
	 */
	private void updateCheckAddressButton() {
		View checkAddressView = cellViewContainer.findViewById(R.id.check_all_coupon_poi_address);
		View checkAddressViewShadow = cellViewContainer.findViewById(R.id.check_all_coupon_poi_address_shadow);

		if (couponInstBean != null && couponInstBean.getCouponJson() != null) {
			CouponBean couponBean = couponInstBean.getCouponJson();
			PoiBean poiBean = couponInstBean.getPoiInfo();
			if (poiBean != null && couponBean.getPois() != null && couponBean.getPois().size() > 1) {
				checkAddressView.setVisibility(View.VISIBLE);
				checkAddressViewShadow.setVisibility(View.VISIBLE);

				checkAddressView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClientLogger.logEvent("EVENT_COUPON_IN_POI_DETAIL", activity, "coupon_id", String.valueOf(couponInstBean.getCouponId()));
						// The result comes back to the activity under COUPON_CAPTURE_POI_REQUEST;
						// this cell does not handle it.
						ActivityFlowUtil.startPoiSelector(activity, true, CommonActivityRequestCode.COUPON_CAPTURE_POI_REQUEST);
					}
				});
			} else {
				checkAddressView.setVisibility(View.GONE);
				checkAddressViewShadow.setVisibility(View.GONE);
			}
		} else {
			checkAddressView.setVisibility(View.GONE);
			checkAddressViewShadow.setVisibility(View.GONE);
		}
	}

	/**
	 * The statements run in a set order: favImage must be found before setupBottomMenu sets its
	 * icon, setupCouponInfo must run before updateCheckAddressButton, and useButton and
	 * scanBarcode must be found before updateUseButton and updateVisibility use them.
	 */
	public void prepareDetailCell() {
		cellViewContainer = activity.getLayoutInflater().inflate(R.layout.coupon_detail_item, null);
		favImage = (ImageView)activity.findViewById(R.id.fav_image);
		judgePop = activity.findViewById(R.id.judge_pop);
		setupBottomMenu();
		CouponBean couponBean = null;
		PoiBean poiBean = null;
		// With a known instance the page can be drawn at once, so the loading view is hidden here
		// instead of after the request.
		if(couponInstBean != null) {
			couponBean = couponInstBean.getCouponJson();
			type = couponBean.getType();
			usageType = couponBean.getUsageType();

			poiBean = couponInstBean.getPoiInfo();

			cellViewContainer.findViewById(R.id.common_screen_loading).setVisibility(View.GONE);
		}

		// Ids from the bean win over the constructor's; without a bean, the intent extras are used
		// only when the constructor's coupon id is not positive.
		if (couponBean != null) {
			couponId = couponBean.getId();
			if (poiBean != null) {
				poiId = poiBean.getId();
			} else {
				// Falls back to the shop id the coupon itself carries when the instance has no
				// shop info.
				poiId = couponBean.findPoiId();
			}
		}
		else if(couponId <= 0){
			Bundle bundle = activity.getIntent().getExtras();
			if(bundle != null) {
				couponId = bundle.getLong("couponId");
				poiId = bundle.getLong("poiId");
			}
		}
		setupCouponInfo(couponBean);
		updateCheckAddressButton();

		backButton = activity.findViewById(R.id.common_back);
		useButton = (TextView) cellViewContainer.findViewById(R.id.coupon_use_button);

		scanBarcode = cellViewContainer.findViewById(R.id.scan_barcode_layout);
		updateUseButton();
		// usageType is only set from couponBean here, so couponBean is non-null whenever this
		// branch runs. With a QR code, the scan layout replaces both the tips and the use layout.
		if (usageType == 2L || usageType == 3L) {
			final String qrCode = couponBean.getQrCode();
			if(qrCode != null && qrCode.length() > 0) {
				cellViewContainer.findViewById(R.id.coupon_tips_layout).setVisibility(View.GONE);
				cellViewContainer.findViewById(R.id.coupon_use_layout).setVisibility(View.GONE);

				scanBarcode.setVisibility(View.VISIBLE);
				scanBarcode.findViewById(R.id.scan_barcode_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClientLogger.logEvent("EVENT_BARCODE_RECOGNIZE", activity, "come_from", "coupon_qr_validate");
						// The pager's other pages may have made their coupon the current one; the
						// scan result is shown for this one.
						CouponManager.getInstance().setCurrentCouponInst(couponInstBean);
						ActivityFlowUtil.startScanBarcode(activity, couponId, poiId, usageType, qrCode, CommonActivityRequestCode.REQUEST_SCAN_BARCODE);
					}
				});
			}
		}
		// Switches the icon to "on" only; setupBottomMenu has already set the icon from
		// isFavCoupon.
		if(couponInstBean!= null && couponInstBean.getCouponJson()!=null ) {
			if(FavCouponManager.getInstance().isLike(couponInstBean)) {
				favImage.setImageResource(R.drawable.bottom_menu_icon_fav_on);
			}
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		useButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored until the coupon is loaded, after it is used, and for usage
				// types 0 and 1, which show tips instead of a button.
				if (couponInstBean != null && couponInstBean.getCouponJson() != null && !shouldRecord()) {
					if (usageType == 4) {
						View inputView = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_input_phone, null);
						final EditText phoneText = (EditText) inputView.findViewById(R.id.phone_number);
						// The suggested number is preselected in full, so typing replaces it.
						final String suggestedMobile = getSuggestedMobile();
						phoneText.setText(suggestedMobile);
						if (suggestedMobile != null) {
							phoneText.setSelection(0, suggestedMobile.length());
						}
						ViewUtil.showSoftKeyboard(activity, phoneText);
						new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.enter_phone_tip).setView(inputView)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										String phoneNumber = phoneText.getText().toString();
										// An invalid number only shows a toast; the dialog still
										// closes, so the user must press the button again.
										if (!TextUtil.isValidPtn(phoneNumber)) {
											Toast.makeText(activity, R.string.phone_num_error_tip, Toast.LENGTH_SHORT).show();
										} else {
											// The number is written to preferences only when the
											// user changed the suggestion.
											if(!phoneNumber.equals(suggestedMobile)) {
												saveMobile(phoneNumber);
											}
											use(phoneNumber, null, TTXCouponDetailCell.this);
										}
									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										}).create().show();
					} else if(usageType == 6) {
						String url = (String)couponInstBean.getCouponJson().getDynamicProp().get("qrcode");
						if(url != null && url.trim().length() > 0) {
							// The image file is named after the last path segment of the URL, so
							// "a/b/c.png" gives "c.png"; a URL with no slash uses the whole
							// string.
							final String name = url.substring(url.lastIndexOf("/") + 1, url.length());
							// A cached image opens the verification screen at once; otherwise it
							// is downloaded, stored under that name and opened only on HTTP 200.
							if(LocalImageFileHelper.isImageExists(activity, name)) {
								startTTXDDVerifyActivity(name);
							}
							else {
								activity.showLoading();
								GeneralHttpGetRequest request = new GeneralHttpGetRequest(url);
								request.setCachePolicy(1);
								NetworkTask.execute(request, new IActionListener() {
	                            	 public void actionFinished(HttpRequest request, HttpResponse response) {
	                                     activity.dismissLoading();
	                                     if(response.getStatus() == HttpURLConnection.HTTP_OK) {
	                                    	byte[] data = response.getResponse();
	                                    	LocalImageFileHelper.store(activity, name, data);
	                                    	startTTXDDVerifyActivity(name);
	                                     }
										 else {
											 ViewUtil.showNetworkErrorMessage(activity);
								         }
	                                 }
								});
							}
						}
					} else {
						// Other usage types send no phone number and use the "poiId:couponId" code
						// as the unique code.
						use(null, getTempCode(), TTXCouponDetailCell.this);
					}
				}
			}
		});
		// A coupon opened from a barcode scan is treated as already used: it is marked used
		// locally and no detail request is sent. Every other path, and every other page of the
		// pager (it holds no coupon yet), fetches the detail from the server.
		if(isFromBarcode && couponInstBean != null) {
			success(couponInstBean);
			CouponManager.getInstance().useInLocal(couponInstBean);
		} else {
			requestCouponDetail(couponId,  poiId);
		}		
	}	
	
    /**
     * Passes the shop name (null when no shop is known), the coupon title and the stored image
     * name to the verification activity.
     */
    private void startTTXDDVerifyActivity(String imageName) {
		Intent intent = new Intent();
        intent.setClass(activity, TTXDDCouponVerifyActivity.class);
        PoiBean poiBean = findPoiInfo();
        intent.putExtra("extra.common.poiname", poiBean != null ? poiBean.getName() : null);
        intent.putExtra("extra.common.coupon.title", couponInstBean.getCouponJson().getTitle());
        intent.putExtra("extra.common.image.name", imageName);
        activity.startActivity(intent);
	}

	/**
	 * The instance's shop info, or the coupon's own when the instance has none. May be null.
	 */
	private PoiBean findPoiInfo() {
		PoiBean poiBean = couponInstBean.getPoiInfo();
		if (poiBean == null && couponInstBean.getCouponJson() != null) {
			poiBean = couponInstBean.getCouponJson().getPoiInfo();
		}
		return poiBean;
	}

	/**
	 * Runs asynchronously; on HTTP 200 the page is updated on the UI thread, and any other status
	 * shows a network error while the page keeps its loading view.
	 */
	private void requestCouponDetail(long couponId, long poiId) {
		GetCouponRequest request = new GetCouponRequest(couponId, poiId);
		NetworkTask.execute(request, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse httpresponse) {
				int status = httpresponse.getStatus();
				switch (status) {
				case HttpURLConnection.HTTP_OK:
					GetCouponResponse response = new GetCouponResponse(httpresponse);
					final Coupon coupon = response.getCoupon();
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A 200 reply without a coupon skips the updates and only refreshes
							// the used state.
							if (coupon != null) {
								// Creates and registers the instance if this page had none, then
								// stores the loaded bean in it before anything reads it.
								findOrCreateCouponInst().setCouponJson(coupon.getCouponBean());
								RecentBrowseManager.getInstance().addCoupon(couponInstBean);
								setupCouponInfo(coupon.getCouponBean());
								// isFavCoupon is refreshed before setupBottomMenu below, because
								// that method sets the favourite icon from this flag.
								isFavCoupon = FavCouponManager.getInstance().isLike(couponInstBean);
								// The shop row that the screen hid for want of a shop shows the loaded coupon's.
								PoiBean poiBean = coupon.getCouponBean().getPoiInfo();
								View poiItem = activity.findViewById(R.id.common_poi_item);
								if (poiBean != null && poiItem.getVisibility() == View.GONE) {
									poiItem.setVisibility(View.VISIBLE);
									ViewUtil.prepareCommonPoiItem(activity, new Poi(poiBean));
								}
								cellViewContainer.findViewById(R.id.common_screen_loading).setVisibility(View.GONE);
								// Runs again because the first call in prepareDetailCell happened
								// before the instance existed; setting new listeners replaces the
								// earlier ones.
								setupBottomMenu();
								updateUseButton();
							}
							updateVisibility();
						}
					});

					break;
				default:
					ViewUtil.showNetworkErrorMessage(activity);
					break;
				}

			}
		});
	}

	/**
	 * Joins the two ids with a colon; poiId 12 and couponId 345 give "12:345".
	 */
	private String getTempCode() {
		return poiId + ":" + couponId;
	}

	/**
	 * Prefers the number saved in preferences and falls back to the mobile number on the signed-in
	 * account; returns null when neither exists.
	 */
	private String getSuggestedMobile() {
		String mobile = SharePreferenceUtil.getString(activity, KEY_MOBILE);
		if(mobile == null) {
			Account account = ContextManager.getInstance().getAccount();
			if(account != null && account.getAccountBean() != null && account.getAccountBean().getUserInfo() != null) {
				mobile = account.getAccountBean().getUserInfo().getMobile();
			}
		}
		return mobile;
	}

	private void saveMobile(String mobile) {
		SharePreferenceUtil.setString(activity, KEY_MOBILE, mobile);
	}

	/**
	 * Only usage types 3 and 4 show the SMS loading dialog; the callbacks close it. The bean's
	 * usage type is read again here rather than taken from the field.
	 */
	private void use(String extraCode, String uniqueCode, CouponManager.ICouponUseCallback callback) {
		long type = couponInstBean.getCouponJson().getUsageType();
		if (type == 3 || type == 4) {
			activity.showLoading(R.string.send_sms_tip,false);
		}
		CouponManager.getInstance().use(couponInstBean, extraCode, uniqueCode, callback);
	}
	/**
	 * Cancels the reminder for the coupon, then schedules a shop alert from the instance's shop
	 * (with category) or, failing that, from the coupon's own shop name; with neither, only a
	 * warning is logged.
	 */
	private void useSuccess() {
		ClientLogger.logEvent("EVENT_COUPON_USE", activity, "coupon_id", String.valueOf(couponInstBean.findCouponId()));
		LocalNotificationManager.getInstance().cancelAlermForCoupon(couponInstBean);
		long poiId = couponInstBean.findPoiId();
		PoiBean bean = couponInstBean.getPoiInfo();
		if (bean != null) {
			String poiName = bean.getName();
			String poiCat = bean.getCategory();
			LocalNotificationManager.getInstance().setPoiAlert(poiId, poiCat, poiName);
		} else if (couponInstBean.getCouponJson() != null && couponInstBean.getCouponJson().getPoiInfo() != null
				&& couponInstBean.getCouponJson().getPoiInfo().getName() != null) {
			String poiName = couponInstBean.getCouponJson().getPoiInfo().getName();
			LocalNotificationManager.getInstance().setPoiAlert(poiId, null, poiName);
		} else {
			Log.w("TTX", "cannot schedule alert for poi.");
		}
		updateSecurityCodeView(couponInstBean.getSecurityCode());
		// Setting this last makes shouldRecord true, which is what switches updateVisibility to
		// the used label.
		isUsed = true;
	}

	/**
	 * Plays two animations in a row: the second starts when the first ends and keeps its final
	 * frame because fillAfter is set.
	 */
	private void afterUseAnimation() {
		final View glintView = activity.findViewById(R.id.glint_area);
		glintView.setVisibility(View.VISIBLE);
		final Animation glint_step_1 = AnimationUtils.loadAnimation(activity, R.anim.glint_step_1);
		final Animation glint_step_2 = AnimationUtils.loadAnimation(activity, R.anim.glint_step_2);
		glint_step_2.setFillAfter(true);
		glint_step_1.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				glintView.startAnimation(glint_step_2);
				// The used label and the sound come after the first glint step, not at the click.
				updateVisibility();
				SoundUtil.getInstance().play(SoundUtil.TYPE_USE_COUPON);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		glintView.startAnimation(glint_step_1);
	}

	/**
	 * Only a code of exactly six characters is shown; null or any other length hides the row.
	 */
	private void updateSecurityCodeView(String securityCode) {
		View securityCodeView = cellViewContainer.findViewById(R.id.use_coupon_security_code_layout);
		if(securityCode != null && securityCode.length() == 6) {
			securityCodeView.setVisibility(View.VISIBLE);
			TextView codeView = (TextView) securityCodeView.findViewById(R.id.use_coupon_security_code);
			codeView.setText(securityCode);
		} else {
			securityCodeView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null bean makes the content INVISIBLE rather than GONE, so it keeps its space. The bean's
	 * type and usageType are copied to the fields first, because the later branches and the use
	 * button read them.
	 */
	private void setupCouponInfo(CouponBean couponBean) {
		if (couponBean != null) {
			cellViewContainer.findViewById(R.id.coupon_container).setVisibility(View.VISIBLE);

			type = couponBean.getType();
			usageType = couponBean.getUsageType();

			TextView titleView = (TextView) cellViewContainer.findViewById(R.id.title);
			titleView.setText(couponBean.getTitle());
			titleView.setVisibility(View.VISIBLE);
			TextView descView = (TextView) cellViewContainer.findViewById(R.id.content);
			descView.setText(couponBean.getDesc());

			if(couponInstBean != null) {
				PoiBean poiBean = couponInstBean.getPoiInfo();
				if(poiBean != null) {
					poiBean.getExtra();
				}
			}
			
			Coupon coupon = new Coupon(couponBean);
			final Coupon.CommonCouponData couponData = coupon.getCouponData();
			// The photo area is shown only after the first photo loads with a positive height, so
			// a failed load leaves the no-photo layout in place.
			if (couponData != null && couponData.getPhotoId() != null && couponData.getPhotoId().size() > 0) {
				final View photoView = cellViewContainer.findViewById(R.id.coupon_photo_container);
				if(photoView != null) {
					final LazyLoadingImageView image = (LazyLoadingImageView) photoView.findViewById(R.id.coupon_image_large);

					WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);					
					Display currentDisplay = wm.getDefaultDisplay();
					int screenWidth = currentDisplay.getWidth();
					float scale = activity.getResources().getDisplayMetrics().density;
					// The width is the screen width less 22dp rounded to pixels: with a 1080 px
					// screen at density 3 the margin is 66 px and the width 1014 px.
					int diff = (int)(22 * scale + 0.5f);
					final int layoutWidth = screenWidth - diff;
					image.setImage(couponData.getPhotoId().get(0));
					image.setImageGotListener(new LazyLoadingImageView.ImageGotListener() {
						@Override
						public void imageGot(boolean isSucess, String imgageId) {
							if (isSucess) {
								Drawable drawable = image.getDrawable();
								int width = drawable.getIntrinsicWidth();
								int height = drawable.getIntrinsicHeight();
								if(height > 0) {
									View nonePhoto = cellViewContainer.findViewById(R.id.coupon_detail_bottom_none_photo);
									View bottomMenu = cellViewContainer.findViewById(R.id.coupon_detail_bottom_with_photo);
									if(nonePhoto != null) {
										nonePhoto.setVisibility(View.GONE);
									}
									if(bottomMenu != null) {
										bottomMenu.setVisibility(View.VISIBLE);
									}
									// Keeps the image's aspect ratio at the fixed width: a 600x400
									// image at 1014 px wide gives (1014*400)/600 = 676 px high.
									int layoutHeight = (int)((1.0f * layoutWidth * height) / width); 
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
									photoView.findViewById(R.id.coupon_photo_layout).setLayoutParams(params);
									photoView.setVisibility(View.VISIBLE);
								}
							}
						}
					});
					image.register();
				}
			}

			if (couponData != null && couponData.getClause() != null && couponData.getClause().size() > 0) {
				TextView clauseView = (TextView) cellViewContainer.findViewById(R.id.clause);
				clauseView.setText(couponData.getClause().get(0));
				clauseView.setVisibility(View.VISIBLE);
			}

			// couponInstBean is non-null here on both call paths, because prepareDetailCell passes
			// its bean and the request path creates the instance first.
			ViewUtil.constructCouponItem(couponInstBean.getCouponJson(), couponData, cellViewContainer, activity, couponInstBean.getPoiInfo(), true);

			if ("CREDITCARD".equals(type)) {
				View creditcardView = cellViewContainer.findViewById(R.id.creditcard_container);
				if(creditcardView != null) {
					creditcardView.setVisibility(View.VISIBLE);
					// Relies on CREDITCARD coupons having CreditcardData as their data; any other
					// data type throws ClassCastException here.
					CreditcardData creditData = (CreditcardData)couponData;
					if(creditData != null) {
						String caption = creditData.getCaption();
						TextView captionView = ((TextView)creditcardView.findViewById(R.id.creditcard_caption));
						if(captionView != null) {
							captionView.setText(caption);
						}						
					}
				}				
			}

			String source = couponBean.getSource();
			if (source != null && source.length() > 0) {
				final HintNumberTextView couponSource = (HintNumberTextView) cellViewContainer.findViewById(R.id.source);
				// For source id 7 an image is shown in place of the source text.
				if(7 == couponBean.getSourceId()) {
					couponSource.setVisibility(View.GONE);
					cellViewContainer.findViewById(R.id.source_image).setVisibility(View.VISIBLE);
				}
				else {
					couponSource.setVisibility(View.VISIBLE);
					cellViewContainer.findViewById(R.id.source_image).setVisibility(View.GONE);
					int colorId = activity.getResources().getColor(R.color.button_bg_disable);
					couponSource.setColor(colorId);
					couponSource.setText(source);
				}
				cellViewContainer.findViewById(R.id.source_container).setVisibility(View.VISIBLE);
				
				final String sourceLink = couponBean.getSourceLink();
				// The source text becomes a link only when a non-empty link is present.
				if (sourceLink != null && sourceLink.length() > 0) {
					couponSource.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityFlowUtil.startWebBrowser(activity, sourceLink);
						}
					});
				}
				
				String sourceDesc = couponBean.getSourceDesc();
				if (sourceDesc != null) {
					// StringTokenizer treats each of the characters '$', '{', '0' and '}' as a
					// separator, not the whole placeholder: "Buy ${0} now" gives "Buy " and "
					// now". A desc with no text leaves both views null.
					StringTokenizer st = new StringTokenizer(sourceDesc, "${0}");
					String prefix = null;
					String suffix = null;
					if (st.hasMoreTokens()) {
						prefix = st.nextToken();
					}
					if (st.hasMoreTokens()) {
						suffix = st.nextToken();
					}
					TextView prefixView = (TextView) (cellViewContainer.findViewById(R.id.source_prefix));
					prefixView.setText(prefix);
					TextView suffixView = (TextView) (cellViewContainer.findViewById(R.id.source_suffix));
					suffixView.setText(suffix);
				}
			} else {
				cellViewContainer.findViewById(R.id.source_container).setVisibility(View.GONE);
			}
		} else {
			cellViewContainer.findViewById(R.id.coupon_container).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides the tips first, then each branch sets either the button label or swaps the use layout
	 * for the tips; types other than 0, 1, 4 and 6 get the normal label.
	 */
	private void updateUseButton() {
		cellViewContainer.findViewById(R.id.coupon_tips_layout).setVisibility(View.GONE);
		if (usageType == 4) {
			useButton.setText(R.string.coupon_use_button_SMS);
		} else if (usageType == 1 || usageType == 0) {
			cellViewContainer.findViewById(R.id.coupon_use_layout).setVisibility(View.GONE);
			cellViewContainer.findViewById(R.id.coupon_tips_layout).setVisibility(View.VISIBLE);
		} else if (usageType == 6) {
			cellViewContainer.findViewById(R.id.coupon_use_tips).setVisibility(View.GONE);
			useButton.setText(R.string.coupon_use_button_dd_verify);
		} else {
			useButton.setText(R.string.coupon_use_button_normal);
		}
	}

	/**
	 * True once the coupon is used or when its usage type is 0 or 1; these are the cases in which
	 * the use button does nothing.
	 */
	private boolean shouldRecord() {
		return isUsed || usageType == 0 || usageType == 1;
	}

	private void updateVisibility() {
		if (couponInstBean != null && FavCouponManager.getInstance().isLike(couponInstBean)) {
		}

		// Only a used coupon changes the views: today's date in year-month-day form followed by
		// the "used" string replaces the label, on the scan button when that layout is shown and
		// on the use button otherwise.
		if (shouldRecord()) {
			if (isUsed) {
				SimpleDateFormat myformat = new SimpleDateFormat("yyyy-MM-dd");
				String date = myformat.format(new Date()).toString();
				date += activity.getResources().getString(R.string.used);
				if (scanBarcode.getVisibility() == View.VISIBLE) {
					scanBarcode.findViewById(R.id.scan_barcode_tips).setVisibility(View.GONE);
					scanBarcode.findViewById(R.id.scan_barcode_button).setEnabled(false);
					scanBarcode.findViewById(R.id.scan_barcode_button_image).setVisibility(View.GONE);
					TextView textview = (TextView) (scanBarcode.findViewById(R.id.scan_barcode_button_text));
					textview.setText(date);
				} else {
					cellViewContainer.findViewById(R.id.coupon_use_tips).setVisibility(View.GONE);
					useButton.setText(date);
					useButton.setEnabled(false);
				}
			}
		}
	}

	/**
	 * @see{ICouponUseCallback.success(CouponInstBean)}
	 */
	public void success(final CouponInstBean couponInstBean) {
		// Replaces the page's instance with the one the manager reports, so the security code and
		// shop alerts read the updated instance.
		this.couponInstBean = couponInstBean;
		useSuccess();
		
		// The loading dialog and the animation are run on the UI thread, which makes this callback
		// safe to call from another thread for those steps.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.dismissLoading();
				afterUseAnimation();
			}
		});
	}

	/**
	 * @see{ICouponUseCallback.networkError()}
	 */
	public void networkError() {
		activity.dismissLoading();
		ViewUtil.showNetworkErrorMessage(activity);
	}
	
	/**
	 * @see{ICouponUseCallback.invalidExtraCode()}
	 */
	public void invalidExtraCode() {
		activity.dismissLoading();
		ViewUtil.showToastMessage(activity, R.string.phone_num_error_tip);
	}
	
	/**
	 * @see{ICouponUseCallback.notExist()}
	 */
	public void notExist() {
		activity.dismissLoading();
		ViewUtil.showToastMessage(activity, R.string.coupon_out_of_date);
	}
	
	/**
	 * @see{ICouponUseCallback.exceedUseTimes()}
	 */
	public void exceedUseTimes() {
		activity.dismissLoading();
		ViewUtil.showToastMessage(activity, R.string.coupon_exceed_use_times);
	}
	
	/**
	 * @see{ICouponUseCallback.canNotUseNow()}
	 */
	public void canNotUseNow() {
		activity.dismissLoading();
		ViewUtil.showToastMessage(activity, R.string.coupon_can_not_use);
	}
	
	/**
	 * @see{ICouponUseCallback.downloadAlready()}
	 */
	public void downloadAlready() {
		activity.dismissLoading();
		ViewUtil.showToastMessage(activity, R.string.coupon_download_already);
	}

	/**
	 * @see{ICouponUseCallback.couponPoiNotMatch()}
	 */
	public void couponPoiNotMatch() {
		activity.dismissLoading();
		ViewUtil.showToastMessage(activity, R.string.coupon_poi_not_match);
	}

	/**
	 * Sends the coupon id, the shop id (the shop's or, failing that, the instance's), the shop's
	 * tn id when a shop is known, and the chosen reason as JSON feedback; a toast appears only on
	 * success, and failures are silent.
	 */
	private void sendCouponComplaints(String reason) {
		if(couponInstBean != null) {
			final CouponBean couponBean = couponInstBean.getCouponJson();
			final PoiBean poiBean = findPoiInfo();
			Map<String, Object> jsonMapper = new HashMap<String, Object>();
			jsonMapper.put("couponId", couponBean.getId());
			jsonMapper.put("poiId", poiBean != null ? poiBean.getId() : couponInstBean.findPoiId());
			if (poiBean != null) {
				jsonMapper.put("tnPoiId", poiBean.getTnPoiId());
			}
			jsonMapper.put("reason", reason);
			
			String json = JsonSerializer.getInstance().toJson(jsonMapper);
			FeedbackRequest request = new FeedbackRequest(json, "COUPON", "");
			NetworkTask.execute(request, new IActionListener() {
				@Override
				public void actionFinished(final HttpRequest request, final HttpResponse httpresponse) {
					FeedbackResponse response = new FeedbackResponse(httpresponse);
					if(response.isSuccess()) {
						ViewUtil.showToastMessage(activity, R.string.complaints_coupon_success);
					}
				}
			});
		}
	}
	/**
	 * Wires the moment, share, favourite and complaint buttons that live in the activity rather
	 * than in the cell; it is called again after the detail loads, so each call replaces the
	 * earlier listeners.
	 */
	public void setupBottomMenu(){
		//bottom menu
		activity.findViewById(R.id.moment_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(couponInstBean != null){
					ClientLogger.logEvent("EVENT_COUPON_DETAIL_OPERATE", activity,
							"coupon_detail_operate","judge_btn_click",
							"poi_id", String.valueOf(couponInstBean.findPoiId()),
							"coupon_id", String.valueOf(couponInstBean.getCouponBeanId()));
					
					ActivityFlowUtil.startMomentEdit(activity, new Poi(couponInstBean.getPoiInfo()));	
				}				
			}
		});
		
		activity.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(couponInstBean != null){
					
					ClientLogger.logEvent("EVENT_COUPON_DETAIL_OPERATE", activity,
							"coupon_detail_operate","share_button_click",
							"poi_id", String.valueOf(couponInstBean.findPoiId()),
							"coupon_id", String.valueOf(couponInstBean.getCouponBeanId()));
					
					TTXShareFlowUtil.startShareCouponFlow(activity, couponInstBean);
					updateVisibility();
				}
			}
		});
		
		// The icon follows isFavCoupon, which the constructor and the detail request keep in step
		// with FavCouponManager.
		if(isFavCoupon) {
			favImage.setImageResource(R.drawable.bottom_menu_icon_fav_on);
		}
		else {
			favImage.setImageResource(R.drawable.bottom_menu_icon_fav);
		}
		activity.findViewById(R.id.fav_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(couponInstBean != null  && couponInstBean.getCouponJson() != null ){
					// A second click while a request is in flight only shows a toast, so like and
					// dislike never overlap.
					if(isSendingLikeOrDislike) {
						ViewUtil.showToastMessage(activity, R.string.like_sending_msg);
					}
					else {
						isSendingLikeOrDislike = true;					
						// Marks the favourites data as changed before the request, whether or not
						// the request succeeds.
						FavCouponManager.getInstance().setDataChanged(true);
						// Toggles the favourite: a liked coupon is disliked and its reminder is
						// cancelled, otherwise it is liked and a reminder is set; the icon changes
						// only on success.
						if(FavCouponManager.getInstance().isLike(couponInstBean)) {
							FavCouponManager.getInstance().dislike(couponInstBean, new FavCouponManager.IFavCouponCallback() {

								@Override
								public void success(List<CouponInstBean> result) {									
									isFavCoupon = false;
									isSendingLikeOrDislike = false;
									activity.runOnUiThread(new Runnable() {
										public void run() {
											LocalNotificationManager.getInstance().cancelAlermForCoupon(couponInstBean);
											favImage.setImageResource(R.drawable.bottom_menu_icon_fav);
											ViewUtil.showToastMessage(activity, R.string.cancel_fav_coupon);
										}
									});
								}
								@Override
								public void fail() {									
									isSendingLikeOrDislike = false;
								}
							});
						}
						else {
							ClientLogger.logEvent("EVENT_COUPON_SAVE_FAV", activity, 
									"coupon_id", String.valueOf(couponInstBean.getCouponBeanId()));
							FavCouponManager.getInstance().like(couponInstBean, new FavCouponManager.IFavCouponCallback() {
								@Override
								public void success(List<CouponInstBean> result) {
									isFavCoupon = true;
									isSendingLikeOrDislike = false;

									activity.runOnUiThread(new Runnable() {
										public void run() {
											ClientLogger.logEvent("EVENT_COUPON_DETAIL_OPERATE", activity, "coupon_detail_operate", "fav_btn_success",
													"coupon_id", String.valueOf(couponInstBean.getCouponBeanId()));
											LocalNotificationManager.getInstance().setAlarmForCoupon(couponInstBean);
											favImage.setImageResource(R.drawable.bottom_menu_icon_fav_on);
											ViewUtil.showToastMsgWithImageText(activity, R.string.poi_detail_add_like_success, R.drawable.toast_star, null);
										}
									});
								}

								@Override
								public void fail() {
									isSendingLikeOrDislike = false;
								}
							});
						}
						// Runs right after the request starts, not when it finishes.
						updateVisibility();						
					}
				}
			}

		});

		activity.findViewById(R.id.appeal_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup lists three complaint reasons whose indices are the menu constants,
				// and the choice is handled in onMenuItemSelected.
				ViewUtil.startPopupMenu(activity, v, new CommonPopupMenu.ICommonPopupMenuHandler() {

					@Override
					public Vector<CommonPopupMenuItem> getMenuData(int index) {
								Vector<CommonPopupMenuItem> appealData = new Vector<CommonPopupMenuItem>();
								appealData.add(new CommonPopupMenuItem(activity.getString(R.string.complaints_coupon_is_not_exist),COUPON_IS_NOT_EXIST));
								appealData.add(new CommonPopupMenuItem(activity.getString(R.string.complaints_coupon_is_incorrect),COUPON_IS_INCORRECT));
								appealData.add(new CommonPopupMenuItem(activity.getString(R.string.complaints_coupon_other_reason),OTHER_REASON));
								
								return appealData;
					}

					@Override
					public void onMenuItemSelected(CommonPopupMenuItem menuItem) {
						switch (menuItem.getItemIndex()) {
						// The first two reasons log the complaint type and send feedback directly,
						// using the menu title as the reason.
						case COUPON_IS_NOT_EXIST:
							if(couponInstBean != null) {
								final CouponBean couponBean = couponInstBean.getCouponJson();
								final PoiBean poiBean = findPoiInfo();
								ClientLogger.logEvent("EVENT_23_COUPON_COMPLAINT",
										activity,
										"poi_id", String.valueOf(poiBean != null ? poiBean.getId() : couponInstBean.findPoiId()),
										"coupon_id", String.valueOf(couponBean.getId()),
										"complaint_type", "not_match_desc");
								sendCouponComplaints(menuItem.getItemTitle());
							}
							break;
						case COUPON_IS_INCORRECT:
							if(couponInstBean != null) {
								final CouponBean couponBean = couponInstBean.getCouponJson();
								final PoiBean poiBean = findPoiInfo();
								ClientLogger.logEvent("EVENT_23_COUPON_COMPLAINT",
										activity,
										"poi_id", String.valueOf(poiBean != null ? poiBean.getId() : couponInstBean.findPoiId()),
										"coupon_id", String.valueOf(couponBean.getId()),
										"complaint_type", "refused");
								sendCouponComplaints(menuItem.getItemTitle());
							}
							break;
						// "Other reason" opens the complaints screen with CLEAR_TOP and passes the
						// coupon id, the shop id and, when known, the tn shop id, so that the user
						// can describe the problem there.
						case OTHER_REASON:
							if(couponInstBean != null) {
								final CouponBean couponBean = couponInstBean.getCouponJson();
								final PoiBean poiBean = findPoiInfo();
								
								Intent appealIntent = new Intent();
								appealIntent.setClass(activity, CouponComplaintsActivity.class);
								appealIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								appealIntent.putExtra("couponId", couponBean.getId());
								appealIntent.putExtra("poiId", poiBean != null ? poiBean.getId() : couponInstBean.findPoiId());
								if (poiBean != null) {
									appealIntent.putExtra("tnPoiId", poiBean.getTnPoiId());
								}
								activity.startActivity(appealIntent);
								ClientLogger.logEvent("EVENT_23_COUPON_COMPLAINT",
										activity,
										"poi_id", String.valueOf(poiBean != null ? poiBean.getId() : couponInstBean.findPoiId()),
										"coupon_id", String.valueOf(couponBean.getId()),
										"complaint_type", "other");
							}
							break;

						default:
							break;
						}
					}
				});
			}
		});

	}
	

}
