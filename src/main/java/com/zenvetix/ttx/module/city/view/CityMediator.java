/*
 * Drives the city screen with one ListView. The list swaps between the hot-city adapter and the
 * all-city adapter, and the static cityType records which page is showing. SHOW_CITY_MAIN builds
 * the view and must come first, because it creates the list, both adapters and the hint. Later
 * notifications switch pages, refill the list from CityListCache or fill in the located city.
 * Tapping a city looks up its code in the cache's raw lines and finishes the activity with the
 * name and code as its result.
 */
package com.zenvetix.ttx.module.city.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonMediator;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.city.CityListCache;
import com.zenvetix.ttx.module.city.CityNotificationNames;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.ui.view.AutoCloseHint;
import com.zenvetix.ttx.util.PinyinUtil;
import com.fenvovel.ttx.data.protocol.beans.CityInfo;

import java.util.ArrayList;

import org.puremvc.java.multicore.interfaces.INotification;

/**
 * @Description 界面切换Mediator的实现类
 */
public class CityMediator extends CommonMediator implements AbsListView.OnScrollListener {
	
    //记录当前显示城市的界面  首页还是在显示所有城市
	public static String cityType;
	//城市首页的标志
	public static String HOT_CITY = "HOT_CITY";
	//显示所有城市的界面标志
	public static String ALL_CITY = "ALL_CITY";
	
	private HotCityListAdapter hotCityAdapter;//城市首页的项目的适配器
	private AllCityListAdapter allCityAdapter;//所有城市项目的适配器
	/**
	 * Working list handed to the active adapter. It is refilled from the cache, or left as it
	 * stands when UPDATE_CITY_LIST carries true.
	 */
	ArrayList<String> cityList = new ArrayList<String>();
	private ListView list;
	AutoCloseHint posIndicator;//城市列表的指示标志，用来指示列表当前的索引的提示弹出窗体
    private ArrayList<String> cityTitles = new ArrayList<String>();//城市标签
    private char mPrevLetter = Character.MIN_VALUE;//列表  记录当前索引
	
    /**
	 * Create a new <code>CityMediator</code> instance.
	 * 
	 * @param activity
	 */
	public CityMediator(CommonMvcActivity activity) {
		super(activity);
	}
	
	@Override
	public String[] listNotificationInterestsDelegate(){
		return new String[] { CityNotificationNames.SHOW_CITY_MAIN,
				CityNotificationNames.SHOW_CITY_ALL,
				CityNotificationNames.UPDATE_CITY_LIST,
				CityNotificationNames.SHOW_GPS_CITY,
				CityNotificationNames.BACK_TO_CITY_MAIN
				};
	
	}
	
	@Override
	public void handleNotificationDelegate(final INotification notification) {

		String notificationName = notification.getName();
		
		if(CityNotificationNames.SHOW_CITY_MAIN.equals(notificationName)){
			// Needs the cache to be initialised first, because getCityTitles reads hot-list
			// entries 0, 2 and 3.
			cityTitles.addAll(CityListCache.getInstance().getCityTitles());
			initCityListView(activity);
		}
		else if(CityNotificationNames.UPDATE_CITY_LIST.equals(notificationName)) {
			if(HOT_CITY.equals(cityType)) {
				// The body must be a Boolean. True shows cityList as it stands with the all-city
				// adapter, and false reloads the hot cities.
				boolean isHasText = (Boolean) notification.getBody();
				if(isHasText) {
					list.setAdapter(allCityAdapter);
					allCityAdapter.updateData(cityList);
					allCityAdapter.notifyDataSetChanged();
				} else {
					if(cityList.size() > 0) {
						cityList.clear();
					}
					cityList.addAll(CityListCache.getInstance().getHotCityList());
					list.setAdapter(hotCityAdapter);
					hotCityAdapter.updateData(cityList);
					hotCityAdapter.notifyDataSetChanged();
				}
			}
			else if(ALL_CITY.equals(cityType)) {
				boolean isHasText = (Boolean) notification.getBody();
				// On this page false restores the full city list. Either way the all-city adapter
				// is used.
				if(!isHasText) {
					if(cityList.size() > 0) {
						cityList.clear();
					}
					cityList.addAll(CityListCache.getInstance().getAllCityList());
				}
				list.setAdapter(allCityAdapter);
				allCityAdapter.updateData(cityList);
				allCityAdapter.notifyDataSetChanged();
			}
		}
		else if(CityNotificationNames.SHOW_CITY_ALL.equals(notificationName)) {
			if(cityList.size() > 0) {
				cityList.clear();
			}
			cityList.addAll(CityListCache.getInstance().getAllCityList());
			// Calling setAdapter redraws the list, so no notifyDataSetChanged call is needed here.
			allCityAdapter.updateData(cityList);
			list.setAdapter(allCityAdapter);		
		} 
		else if(CityNotificationNames.SHOW_GPS_CITY.equals(notificationName)) {
			
			// The view work is posted to the UI thread. The CityInfo is kept in CityManager so a
			// later StartupCmd can skip the lookup.
			postOnUIThread(new Runnable() {
				public void run() {
					CityInfo cityInfo = (CityInfo) notification.getBody();
		    		CityManager.getInstance().setGeoAddress(cityInfo);
		    		// The adapter treats this value as a code and resolves it through
		    		// CityListCache.getGPSCity.
		    		hotCityAdapter.setLocation(cityInfo.getCity());
					hotCityAdapter.notifyDataSetChanged();
				}
			});
		} else if(CityNotificationNames.BACK_TO_CITY_MAIN.equals(notificationName)) {
			((TextView) activity.findViewById(R.id.cityChange)).setText(R.string.choose_city);
			
			// Closes any letter hint left over from scrolling the all-city list.
			posIndicator.forceClose();
			
			cityType = HOT_CITY;
			// The cache's own hot list is passed here, not cityList.
			hotCityAdapter.updateData(CityListCache.getInstance().getHotCityList());
			list.setAdapter(hotCityAdapter);
			hotCityAdapter.notifyDataSetChanged();
		}
	
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only the all-city page shows a letter hint. The first visible name is turned into
		// pinyin, except for the two configured strings, and the hint shows its first character.
		if(ALL_CITY.equals(cityType)) {
			String str = (String) list.getItemAtPosition(firstVisibleItem);
			String pinYin = null;
			if (str != null && str.length() > 0){			
				if (str.contains(getActivity().getResources().getString(R.string.chong_hanyu))){
					pinYin = getActivity().getResources().getString(R.string.chong_pinyin);
			    } else if (str.contains(getActivity().getResources().getString(
	        			R.string.change_hanyu))){
					pinYin = getActivity().getResources().getString(R.string.chong_pinyin);
			    } else{
				   // 将字符串里面的字符转换成拼音
				   pinYin = PinyinUtil.getPinyin(str);				
				   if (pinYin!=null) pinYin = pinYin.trim();
			     } 
			     if(pinYin!=null && pinYin.length()>0){
				 char ch = pinYin.charAt(0);			
				 // 仅当首字符是字母时才显示提示标签
				 if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {				
					 //显示提示标签
					 posIndicator.updateHint(pinYin.substring(0,1));
					 mPrevLetter = ch;		   
				    }
			     }
		     }
			
		}

	}	

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	private void initCityListView(final CommonMvcActivity activity) {
		// The field is static and outlives earlier screens, so it is reset every time the view is
		// built.
		cityType = HOT_CITY;
		
		activity.setContentView(R.layout.city);
		list = (ListView)findViewById(R.id.cityList); 
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(HOT_CITY.equals(cityType)) {
					
					// Row 1 is the entry that opens the full list. The adapter draws the forward
					// arrow only on that row.
					if(position == 1) {
						 cityType = ALL_CITY;
						 getFacade().sendNotification(CityNotificationNames.SHOW_CITY_ALL);
						 ((TextView) activity.findViewById(R.id.cityChange)).setText(R.string.more_city);
						 Animation Right2LeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.right_to_left);
						
						 LinearLayout selectcityView = (LinearLayout) activity.findViewById(R.id.select_city_container);
						
						 selectcityView.startAnimation(Right2LeftAnimation);
					
					} else {
						// The first raw cache line whose text contains the tapped name wins, and
						// the code is taken after its first hyphen, so "Beijing-010" gives "010".
						// If no line matches, nothing happens and the screen stays open.
						String str = (String)parent.getItemAtPosition(position);
	    
						ArrayList<String> cityMapList = CityListCache.getInstance().getcityMapList();
						for(int i = 0; i < cityMapList.size(); i++) {
							if(cityMapList.get(i).contains(str)) {
								//北京-010
								String temp = cityMapList.get(i);
								int index = temp.indexOf("-");
								String code = temp.substring(index + 1);
								sendCityResult(str, code, activity);
								break;
							}
						}
					}
				} else if(ALL_CITY.equals(cityType)) {
					// Same lookup as on the hot page. A line with no hyphen yields the whole line
					// as the code.
					String str = (String)parent.getItemAtPosition(position);
					
					ArrayList<String> cityMapList = CityListCache.getInstance().getcityMapList();
					for(int i = 0; i < cityMapList.size(); i++) {
						if(cityMapList.get(i).contains(str)) {
							//北京-010
							String temp = cityMapList.get(i);
							int index = temp.indexOf("-");
							String code = temp.substring(index + 1);
							sendCityResult(str, code, activity);
							break;
						}
					}
					
				}
				
			}
		});
		
		// Both adapters start with the cache's own lists.
		hotCityAdapter = new HotCityListAdapter(activity, CityListCache.getInstance().getHotCityList());
		allCityAdapter = new AllCityListAdapter(activity, CityListCache.getInstance().getAllCityList());
		// A stored address lets the first row show the city without waiting for a new lookup.
		CityInfo cityInfo = CityManager.getInstance().getGeoAddress();
		    if (cityInfo!=null) hotCityAdapter.setLocation(cityInfo.getCity());
		
		list.setAdapter(hotCityAdapter);
		list.setOnScrollListener(this);
		
		// Created here because BACK_TO_CITY_MAIN calls forceClose on it.
		posIndicator = new AutoCloseHint(getActivity());
		
	}
	
	/**
	 * Returns RESULT_OK with the name and code under the two extra keys, then finishes the
	 * activity.
	 */
	private void sendCityResult(String cityName, String cityCode, final CommonMvcActivity activity) {
		Intent returnData = new Intent();
		returnData.putExtra("extra.city.search.name", cityName);
		returnData.putExtra(
				"extra.city.search.code", cityCode);
		activity.setResult(Activity.RESULT_OK, returnData);
		activity.finish();
	}

	

}
