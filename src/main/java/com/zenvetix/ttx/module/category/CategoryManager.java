/*
 * Keeps the app's category data in one shared instance. init reads three point-of-interest
 * category trees and a name-to-hex-color map from XML under /assets/category/ on the classpath. It
 * also loads a default district/business-circle tree and the tree for the current city, using one
 * XmlPullParser loop per file. The lookup methods then search these in-memory lists, and
 * switchCbdCategory replaces only the city tree. Per-user interest counts for second-level POI
 * categories are stored as JSON in SharedPreferences: loadPoiCategoryIndex reads them,
 * updatePoiCategoryInterestedIndex raises them and storePoiCategoryIndex saves them. init must run
 * before any of this, and clear drops everything again.
 */
package com.zenvetix.ttx.module.category;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.module.common.CityManager;
import com.zenvetix.ttx.util.ContextManager;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CategoryManager implements IManager {

    private Context context;

    /**
     * Created eagerly; the constructor is private, so getInstance hands out this one object.
     */
    private static CategoryManager instance = new CategoryManager();

    /**
     * Tree read from default_cbd.xml. loadCbdCategory returns this same list, not a copy, when the
     * city code is blank, the city file is missing or parsing fails.
     */
    private List<CbdCategory> defaultCbdCategory;

    /**
     * The tree for the current city, returned by getBusinessCircleCategory and searched by
     * findCbdCategoryByCode.
     */
    private List<CbdCategory> searchCbdCategory;

    private List<PoiCategory> poiCategory;

    private List<PoiCategory> couponCategory;

    private List<PoiCategory> hotCategory;

    /**
     * Null means nothing is selected, and getCurrentPoiCategoryCode then falls back to
     * defaultPoiCategoryCode.
     */
    private PoiCategory currentPoiCategory;

    private String defaultPoiCategoryCode;

    /**
     * Maps a category name to a hex color string. It is filled by loadBgColor and parsed on demand
     * by getColor.
     */
    private Map<String, String> poiBgColor;

    /**
     * Maps a category code to its interest count. After loadPoiCategoryIndex it holds the stored
     * counts; after storePoiCategoryIndex it is emptied and then collects only the counts changed
     * since.
     */
    private Map<String, Integer> poiCateIndexMap;

    private CategoryManager() {
    }

    public static CategoryManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        loadBgColor("poi_bg_color.xml");
        poiCategory = loadPoiCategory("poi_category.xml");
        couponCategory = loadPoiCategory("coupon_category.xml");
        hotCategory = loadPoiCategory("hot_category.xml");
        // The city code is read only here; later city changes must go through switchCbdCategory.
        String cityCode = CityManager.getInstance().getCityCode();
        // This must come before the "default" load. If default_cbd.xml is missing or fails to
        // parse, loadCbdCategory returns defaultCbdCategory itself, so the default becomes this
        // empty list instead of null.
        defaultCbdCategory = new ArrayList<CbdCategory>();
        defaultCbdCategory = loadCbdCategory("default");
        // Runs after the default load because a missing or broken city file falls back to
        // defaultCbdCategory.
        searchCbdCategory = loadCbdCategory(cityCode);
        defaultPoiCategoryCode = context.getString(R.string.all_category_code);
    }

    /**
     * Parses the stored string as base 16, for example "FF8800" gives 16746496. Returns null when
     * the map is unset or the name is absent. A value above 7FFFFFFF, such as an eight-digit
     * string starting with FF, throws NumberFormatException.
     */
    public Integer getColor(String categoryName) {
        Integer color = null;
        if (poiBgColor != null) {
            String colorStr = poiBgColor.get(categoryName);
            if (colorStr != null) {
                color = Integer.valueOf(colorStr, 16);
            }
        }
        return color;
    }

    public void switchCbdCategory(String newCityCode) {
        searchCbdCategory = loadCbdCategory(newCityCode);
    }

    public List<CbdCategory> getBusinessCircleCategory() {
        return searchCbdCategory;
    }

    /**
     * Searches two levels in list order: each district, then its children. The first exact match
     * wins. A null or blank code returns null without searching.
     */
    public CbdCategory findCbdCategoryByCode(String code) {
        if (code != null && code.trim().length() != 0) {
            for (CbdCategory bc : searchCbdCategory) {
                if (bc.getCode().equals(code)) {
                    return bc;
                }
                if (bc.isHasChildren()) {
                    for (CbdCategory child : bc.getChildren()) {
                        if (child.getCode().equals(code)) {
                            return child;
                        }
                    }
                }
            }
        }
        return null;
    }

    public List<PoiCategory> getPoiCategory() {
        return poiCategory;
    }

    public List<PoiCategory> getCouponCategory() {
        return couponCategory;
    }

    public List<PoiCategory> getHotCategory() {
        return hotCategory;
    }

    public PoiCategory getCurrentPoiCategory() {
        return currentPoiCategory;
    }

    public String getCurrentPoiCategoryCode() {
        if (currentPoiCategory != null) {
            return currentPoiCategory.getCode();
        } else {
            return defaultPoiCategoryCode;
        }

    }

    public void setCurrentPoiCategory(PoiCategory currentPoiCategory) {
        this.currentPoiCategory = currentPoiCategory;
    }

    public PoiCategory findPoiCategoryByCode(String code) {
        return findPoiCategoryByCode(code, poiCategory);
    }

    /**
     * Searches only the children of the root at mainCategroyIndex. Returns null when the list is
     * not loaded or the index is not below its size.
     */
    public PoiCategory findPoiCategoryByCode(String code, int mainCategroyIndex) {
        PoiCategory poiCate = null;
        if (poiCategory != null && mainCategroyIndex < poiCategory.size()) {
            List<PoiCategory> subPoiCategoryList = poiCategory.get(mainCategroyIndex)
                    .getChildren();
            poiCate = findPoiCategoryByCode(code, subPoiCategoryList);
        }
        return poiCate;
    }

    /**
     * Descends by prefix. For example, with code "1002" and roots "10" and "20", "1002" does not
     * equal "10" but starts with it. If "10" has children, the method searches only them and
     * returns that result, even null, without trying "20". A prefix match with no children lets
     * the loop go on. code must not be null.
     */
    private PoiCategory findPoiCategoryByCode(String code,
            List<PoiCategory> poiCategoryList) {
        if (poiCategoryList != null) {
            for (PoiCategory poi : poiCategoryList) {
                if (code.equals(poi.getCode())) {
                    return poi;
                } else if (code.startsWith(poi.getCode())) {
                    if (poi.isHasChildren()) {
                        return findPoiCategoryByCode(code, poi.getChildren());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches exact names on roots only and returns the first match, or null if none matches.
     */
    public PoiCategory findRootPoiCategoryByName(String name) {
        PoiCategory poi = null;
        for (PoiCategory p : poiCategory) {
            if (name.equals(p.getName())) {
                poi = p;
                break;
            }
        }
        return poi;
    }

    /**
     * Returns the children of the first root whose name matches exactly. The result is null when
     * no root matches or the matching root has no children.
     */
    public List<PoiCategory> findPoiCategoryListByName(String name) {
        List<PoiCategory> queryPoiCategory = null;
        for (PoiCategory poi : poiCategory) {
            if (name.equals(poi.getName())) {
                queryPoiCategory = poi.getChildren();
                break;
            }
        }
        return queryPoiCategory;
    }

    /**
     * Takes the first root whose code is a prefix of code, for example "1002" matches root "10".
     * Root order therefore decides the result when several roots are prefixes.
     */
    public List<PoiCategory> findChildrenPoiCategoryByCode(String code) {
        List<PoiCategory> queryPoiCategory = null;
        for (PoiCategory poi : poiCategory) {
            if (code.startsWith(poi.getCode())) {
                queryPoiCategory = poi.getChildren();
                break;
            }
        }
        return queryPoiCategory;
    }

    /**
     * Compares code exactly against root codes only and returns that root's name, or null; child
     * codes are not searched.
     */
    public String findParentPoiCategoryNameByMatchCode(String code) {
        String poiCategoryName = null;
        for (PoiCategory poi : poiCategory) {
            if (code.equals(poi.getCode())) {
                poiCategoryName = poi.getName();
                break;
            }
        }
        return poiCategoryName;
    }

    /**
     * Expects color elements with a name attribute and the hex string as text. The map is created
     * at START_DOCUMENT, so if parsing fails before that, poiBgColor stays null and getColor
     * returns null for every name.
     */
    private void loadBgColor(String fileName) {
        InputStream is = null;
        try {
            is = CategoryManager.class.getResourceAsStream("/assets/category/" + fileName);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        poiBgColor = new HashMap<String, String>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("color".equals(parser.getName())) {
                            String name = parser.getAttributeValue(null, "name");
                            // nextText returns the element's text and leaves the parser on its
                            // END_TAG, so the next call to next() moves past this element.
                            String color = parser.nextText();
                            poiBgColor.put(name, color);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("resource")
    private List<PoiCategory> loadPoiCategory(String fileName) {

        long beginTS = System.currentTimeMillis();

        List<PoiCategory> poiCategory = new ArrayList<PoiCategory>();
        InputStream is = null;
        try {
            is = CategoryManager.class.getResourceAsStream("/assets/category/" + fileName);
            if (is == null) {
                return poiCategory;
            }

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            PoiCategory temp = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("cat".equals(parser.getName())) {
                            temp = new PoiCategory();
                            temp.setCode(parser.getAttributeValue(null, "id"));
                            temp.setName(parser.getAttributeValue(null, "name"));
                            temp.setAvgConsume(parser.getAttributeValue(null, "avgconsume"));
                        } else if ("ct".equals(parser.getName())) {
                            PoiCategory subTemp = new PoiCategory();
                            subTemp.setCode(parser.getAttributeValue(null, "id"));
                            subTemp.setName(parser.getAttributeValue(null, "name"));
                            subTemp.setAvgConsume(parser.getAttributeValue(null, "avgconsume"));
                            // A ct must sit inside a cat. Otherwise temp is null here, the
                            // NullPointerException is caught below, and the partial list is
                            // returned.
                            temp.add(subTemp);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("cat".equals(parser.getName())) {
                            if (poiCategory != null && temp != null) {
                                // the root and its first child are excluded from interest tracking
                                temp.setDynamic(false);
                                if (temp.isHasChildren()) {
                                    temp.getChildren().get(0).setDynamic(false);
                                }
                                poiCategory.add(temp);
                                // Reset so that a ct appearing after this cat closes is not
                                // attached to it.
                                temp = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        long endTS = System.currentTimeMillis();
        long diff = endTS - beginTS;

        return poiCategory;
    }

    @SuppressWarnings("resource")
    public List<CbdCategory> loadCbdCategory(String cityCode) {
        if (cityCode == null || cityCode.trim().length() == 0) {
            return defaultCbdCategory;
        }
        String fileName = cityCode + "_cbd" + ".xml";
        List<CbdCategory> bcCategory = new ArrayList<CbdCategory>();
        InputStream is = null;
        try {
            is = CategoryManager.class.getResourceAsStream("/assets/category/" + fileName);
            if (is == null) {
                bcCategory = defaultCbdCategory;
                return bcCategory;
            }
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            CbdCategory temp = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("dist".equals(parser.getName())) {
                            temp = new CbdCategory();
                            temp.setCode(parser.getAttributeValue(null, "id"));
                            temp.setName(parser.getAttributeValue(null, "name"));
                        } else if ("cbd".equals(parser.getName())) {
                            CbdCategory subTemp = new CbdCategory();
                            subTemp.setCode(parser.getAttributeValue(null, "id"));
                            subTemp.setName(parser.getAttributeValue(null, "name"));
                            temp.add(subTemp);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("dist".equals(parser.getName())) {
                            if (bcCategory != null && temp != null) {
                                bcCategory.add(temp);
                                temp = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bcCategory = defaultCbdCategory;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bcCategory;
    }

    /**
     * Reads the JSON map stored under "interested_index" plus the user id (user 42 gives
     * "interested_index42") in the poi_category_index preferences. It then sets each second-level
     * category's count from the map, or to 0 if absent, and leaves roots unchanged. init must have
     * run first so that context and poiCategory are set.
     */
    public void loadPoiCategoryIndex() {
        long uid = ContextManager.getInstance().getCurrentUserId();
        SharedPreferences indexHistory = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String poiCategoryStr = indexHistory.getString(STORE_KEY + String.valueOf(uid), null);
        poiCateIndexMap = JsonSerializer.getInstance().fromJsonString(poiCategoryStr, Map.class);
        // If nothing was stored or deserialization gives null, the method starts from an empty map
        // so that later updates are still recorded.
        if (poiCateIndexMap == null) {
            poiCateIndexMap = new HashMap<String, Integer>();
        }
        for (PoiCategory root : poiCategory) {
            if (root.isHasChildren()) {
                for (PoiCategory poi : root.getChildren()) {
                    if (poiCateIndexMap.containsKey(poi.getCode())) {
                        poi.setInterestedIndex(poiCateIndexMap.get(poi.getCode()));
                    } else {
                        poi.setInterestedIndex(0);
                    }
                }
            }
        }
    }

    /**
     * Saves only when an SSO token exists. The map is emptied after commit; the next store adds
     * the counts changed since to the stored ones.
     */
    public void storePoiCategoryIndex() {
        if (ContextManager.getInstance().getSsoToken() != null) {
            if (poiCateIndexMap != null) {
                String key = STORE_KEY + String.valueOf(ContextManager.getInstance().getCurrentUserId());
                SharedPreferences indexHistory = context.getSharedPreferences(FILE_NAME,
                        Context.MODE_PRIVATE);
                Map<String, Integer> stored = JsonSerializer.getInstance().fromJsonString(
                        indexHistory.getString(key, null), Map.class);
                if (stored != null) {
                    // putAll overwrites stored entries with the newer absolute values. For
                    // example, stored {"1002":3} loaded as 3 and raised twice gives {"1002":5},
                    // while codes not touched keep their stored values.
                    stored.putAll(poiCateIndexMap);
                } else {
                    stored = poiCateIndexMap;
                }
                SharedPreferences.Editor e = indexHistory.edit();
                e.putString(key, JsonSerializer.getInstance().toJson(stored));
                e.commit();
                // The map is emptied, not nulled, so updates after a store keep being recorded.
                poiCateIndexMap.clear();
            }
        }

    }

    private static final String FILE_NAME = "poi_category_index";

    private static final String STORE_KEY = "interested_index";

    /**
     * Only categories marked dynamic are counted; loadPoiCategory unmarks each root and its first
     * child. The new absolute value is written to the map, for example 4 becomes 5 and code maps
     * to 5. When the map is null, before loading or after clear, only the object changes.
     */
    public void updatePoiCategoryInterestedIndex(PoiCategory poiCate) {
        if (poiCate.isDynamic()) {
            int newIndex = poiCate.getInterestedIndex() + 1;
            poiCate.setInterestedIndex(newIndex);
            if (poiCateIndexMap != null) {
                poiCateIndexMap.put(poiCate.getCode(), newIndex);
            }
        }
    }

    @Override
    public boolean isMemoryReleased() {
        // True before init and after clear, because only those leave context null.
        return context == null;
    }

    @Override
    public void clear() {
        searchCbdCategory = null;
        defaultCbdCategory = null;
        poiCategory = null;
        couponCategory = null;
        hotCategory = null;
        poiBgColor = null;
        currentPoiCategory = null;
        poiCateIndexMap = null;
        context = null;
    }
}
