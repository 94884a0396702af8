/*
 * Holds one shared copy of the city lists read from two asset files, with one city per line
 * written as "name-code". Each file yields a list of names and a code-to-name map. The raw lines
 * of the all-city file are also kept so CityMediator can recover a code from a name. The lists
 * stay empty until init has run, and a second init clears everything and reloads it.
 */
package com.zenvetix.ttx.module.city;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description 城市列表缓存
 */
public class CityListCache {

	/** 缓存单例模式类实例对象 */
	private static CityListCache cityListCache = new CityListCache();

	/** 热门城市列表 */
	private ArrayList<String> hotCityList = new ArrayList<String>();

	/** 所有城市列表 */
	private ArrayList<String> allCityList = new ArrayList<String>();

	/** 热门城市与城市代码映射关系 */
	private HashMap<String, String> hotCityCodeMap = new HashMap<String, String>();

	/** 所有城市与城市代码映射关系 */
	private HashMap<String, String> allCityCodeMap = new HashMap<String, String>();

	/**
	 * Raw, unsplit lines from all_cities.txt, filled only for that file.
	 */
	private ArrayList<String> cityMapList = new ArrayList<String>();
	
	/**
	 * One list reused on every call to getCityTitles, which rebuilds it.
	 */
	private ArrayList<String> cityTitles = new ArrayList<String>();

	public static CityListCache getInstance() {
		return cityListCache;
	}

	/**
	 * 初始化热门城市列表、所有城市列表等
	 * 
	 */
	public void init(Context context) {
		// Clearing first keeps a repeated init from adding every city twice.
		hotCityList.clear();
		allCityList.clear();
		cityMapList.clear();
		hotCityCodeMap.clear();
		allCityCodeMap.clear();
		initList(context, hotCityList, hotCityCodeMap, "hot_cities.txt");
		initList(context, allCityList, allCityCodeMap, "all_cities.txt");
	}

	/**
	 * 初始化城市列表
	 * @param list 读取结果，内容为：城市名称
	 * @param map 读取结果，内容为：城市代码 - 城市名称
	 * @param fileName 文件名
	 */
	private void initList(Context context, ArrayList<String> list, HashMap<String, String> map, String fileName) {
		InputStream inputStream = null;
		try {
			// If the asset cannot be opened, the stack trace is printed and this list and map stay
			// empty.
			inputStream = context.getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 根据输入流的方式读取每一行写入到数组列表中 
		if (inputStream != null) {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));

			try {
				// The next line is read at the bottom of the loop, so a null from readLine ends
				// it.
				for (String cityStr = bufReader.readLine(); cityStr != null;) {
					if ("all_cities.txt".equals(fileName)) {
						cityMapList.add(cityStr);
					}

					// The line is split at the first hyphen only. "Beijing-010" adds "Beijing" to
					// the list and maps "010" to "Beijing", while "A-B-C" maps "B-C" to "A".
					int index = cityStr.indexOf("-");
					// A line with no hyphen still adds a name but no map entry, so no code can be
					// looked up for it.
					if(index == -1) {
						//避免配置信息异常
						list.add(cityStr.trim());
					} else {
						list.add(cityStr.substring(0, index).trim());
						String key = cityStr.substring(index + 1);
						String value = cityStr.substring(0, index);
						
						map.put(key.trim(), value.trim());
	            	}
					cityStr = bufReader.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				bufReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取热门城市列表
	 */
	public ArrayList<String> getHotCityList() {
		return hotCityList;
	}

	/**
	 * 获取所有城市列表
	 */
	public ArrayList<String> getAllCityList() {
		return allCityList;
	}

	/**
	 * 获取所有城市与城市代码的映射列表
	 */
	public ArrayList<String> getcityMapList() {
		return cityMapList;
	}

	/**
	 * 获取热门城市与城市代码映射关系
	 */
	public HashMap<String, String> getHotCityMap() {
		return hotCityCodeMap;
	}

	/**
	 * 获取所有城市与城市代码映射关系
	 */
	public HashMap<String, String> getAllCityMap() {
		return allCityCodeMap;
	}

	/**
	 * 根据城市代码获取城市名称
	 */
	public String getGPSCity(String cityCode) {
		// Looks only in the all-city map and returns null for an unknown code.
		return allCityCodeMap.get(cityCode);
	}
	
	/**
	 *获取城市标签
	 */
	public ArrayList<String> getCityTitles(){
		// Takes hot-list entries 0, 2 and 3, so the hot list needs at least four entries. The same
		// list object is returned on every call.
		cityTitles.clear();
		cityTitles.add(hotCityList.get(0));
		cityTitles.add(hotCityList.get(2));
		cityTitles.add(hotCityList.get(3));
		return cityTitles;		
	}

	/**
	 * 根据城市代码获取城市名称
	 */
	public String findCityNameByCode(String cityCode) {
		// A null or blank code gives "". The hot map is checked before the all-city map, and an
		// unknown code such as "999" comes back unchanged.
		if (cityCode == null || cityCode.trim().length() == 0)
			return "";
		if (hotCityCodeMap.containsKey(cityCode))
			return hotCityCodeMap.get(cityCode);
		else if (allCityCodeMap.containsKey(cityCode))
			return allCityCodeMap.get(cityCode);
		return cityCode;
	}
}
