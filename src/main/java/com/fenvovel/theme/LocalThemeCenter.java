/*
 * Builds name-to-id and id-to-name tables for drawable and layout resources, read by reflection
 * from two resource classes. It then redirects ids to themed variants named as theme prefix, "___"
 * and base name. load fills the tables and setTheme picks the prefix that the lookups and
 * current-map builders apply. A themed id wins when one exists, otherwise the base id is kept.
 * getFirstRunHintLayout uses the same separator to find hint layouts derived from a screen
 * layout's name.
 */
package com.fenvovel.theme;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Themes like this:
 * Theme1___map_intersection_hi
 * Theme2___map_intersection_low
 * Theme3___map_intersection
 */
public class LocalThemeCenter {
    private static final String SEPERATOR = "___";

    /**
     * Null means no theme; otherwise the prefix looked for before the separator.
     */
    public static String THEME;

    /**
     * Filled by load only while empty, so a later load adds no new theme names.
     */
    public static Vector<String> THEME_NAMES = new Vector<String>();

    private static HashMap<String, Integer> layoutMap = new HashMap<String, Integer>();

    /**
     * If two names share an id, the name put last wins.
     */
    private static HashMap<Integer, String> layoutReverseMap = new HashMap<Integer, String>();

    private static HashMap<String, Integer> drawableMap = new HashMap<String, Integer>();

    private static HashMap<Integer, String> drawableReverseMap = new HashMap<Integer, String>();

    private LocalThemeCenter() {
    }

    static HashMap<String, Integer> getCurrentDrawableMap() {
        return getCurrentMap(drawableMap);
    }

    static HashMap<String, Integer> getCurrentLayoutMap() {
        return getCurrentMap(layoutMap);
    }

    /**
     * Returns a fresh map keyed by base names; for THEME "Theme1", "Theme1___map_intersection_hi"
     * becomes "map_intersection_hi" and overrides the plain entry of that name. With no theme,
     * only unprefixed names are kept.
     */
    private static HashMap<String, Integer> getCurrentMap(HashMap<String, Integer> origMap) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        Iterator<String> it = origMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (null == THEME) {
                if (key.indexOf(SEPERATOR) < 0) {
                    map.put(key, origMap.get(key));
                }
                continue;
            }
            if (key.indexOf(SEPERATOR) < 0) {
                // A plain entry is skipped if the themed variant is already stored, so the themed
                // id wins whatever order the keys come in.
                if (null == map.get(key)) {
                    map.put(key, origMap.get(key));
                }
            } else {
                if (key.startsWith(THEME)) {
                    String newKey = key.substring(THEME.length() + SEPERATOR.length(), key.length());
                    map.put(newKey, origMap.get(key));
                }
            }
        }
        return map;
    }

    public static void setTheme(String theme) {
        THEME = theme;
    }

    public static void load(Class drawableClass, Class layoutClass) {
        HashMap<String, String> themes = new HashMap<String, String>();
        Field[] fields = drawableClass.getFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Integer value = (Integer) fields[i].get(drawableClass);
                String name = fields[i].getName();
                drawableMap.put(name, value);
                drawableReverseMap.put(value, name);

                int postion = name.indexOf(SEPERATOR);
                // Requires a non-empty prefix, so a name starting with "___" records no theme.
                if (postion > 0) {
                    String theme = name.substring(0, postion);
                    // The map serves as a set, dropping prefixes seen more than once.
                    themes.put(theme, theme);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        fields = layoutClass.getFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Integer value = (Integer) fields[i].get(layoutClass);
                String name = fields[i].getName();
                layoutMap.put(name, value);
                layoutReverseMap.put(value, name);

                int postion = name.indexOf(SEPERATOR);
                if (postion > 0) {
                    String theme = name.substring(0, postion);
                    themes.put(theme, theme);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Theme names are recorded only on the first load that reaches here with an empty list.
        if (THEME_NAMES.size() == 0) {
            Iterator<String> keys = themes.keySet().iterator();
            while (keys.hasNext()) {
                THEME_NAMES.add(keys.next());
            }
        }
    }

    public static int getDrawable(int drawableId) {
        // Maps the id back to its name and, with THEME "Theme3", swaps the id of
        // "map_intersection" for that of "Theme3___map_intersection" when that field exists. An
        // unknown id yields a "Theme3___null" key, which is not found, so the id returns
        // unchanged.
        if (null != THEME) {
            String name = drawableReverseMap.get(drawableId);
            String key = THEME + SEPERATOR + name;

            Integer newValue = drawableMap.get(key);
            if (null != newValue) {
                drawableId = newValue.intValue();
            }
        }
        return drawableId;
    }

    /**
     * get drawable id by name
     */
    static int getDrawable(String drawableName) {
        // Tries the themed name first, then the plain name. With THEME null the key begins with
        // "null___". If neither name is present, intValue throws NullPointerException.
        String key = THEME + SEPERATOR + drawableName;
        Integer drawableValue = drawableMap.get(key);
        if (null == drawableValue) {
            drawableValue = drawableMap.get(drawableName);
        }
        return drawableValue.intValue();
    }

    public static int getLayout(int layoutId) {
        // Same themed redirect as getDrawable(int), applied to the layout tables.
        if (null != THEME) {
            String name = layoutReverseMap.get(layoutId);
            String key = THEME + SEPERATOR + name;

            Integer newValue = layoutMap.get(key);
            if (null != newValue) {
                layoutId = newValue.intValue();
            }
        }
        return layoutId;
    }

    /**
     * get layout id by name
     */
    static int getLayout(String layoutName) {
        // Same themed-then-plain fallback as getDrawable(String); an unknown name throws
        // NullPointerException.
        String key = THEME + SEPERATOR + layoutName;
        Integer layoutValue = layoutMap.get(key);
        if (null == layoutValue) {
            layoutValue = layoutMap.get(layoutName);
        }
        return layoutValue.intValue();
    }

    public static int[] getFirstRunHintLayout(int screenLayoutId) {
        int[] is;
        String name = layoutReverseMap.get(screenLayoutId);
        // The screen layout's own name acts as the prefix, e.g. "main___first_run_hint".
        String key = name + SEPERATOR + "first_run_hint";

        Integer newValue = layoutMap.get(key);
        // Without a single hint layout, numbered ones are collected from _1 upward until the first
        // gap. If "_1" and "_2" exist but "_3" does not, two ids are returned; if none exist, an
        // empty array is returned.
        if (null == newValue) {
            int count = 1;
            key = key + "_";
            String newKey = key + count;
            ArrayList<Integer> list = new ArrayList<Integer>();
            while ((newValue = layoutMap.get(newKey)) != null) {
                list.add(newValue);
                count++;
                newKey = key + count;
            }
            is = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                is[i] = list.get(i).intValue();
            }
            return is;
        } else {
            is = new int[] {newValue};
            return is;
        }
    }
}
