package com.zenvetix.ttx.module.common;

import android.content.Context;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.module.category.CategoryManager;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.util.SharePreferenceUtil;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * BankManager keeps the hot bank list and the selected bank codes.
 */
public class BankManager implements IManager
{
    /**
     * The single instance is created eagerly and keeps its state until clear(). init(Context) must
     * run before the lookups, because hotBankCategory stays null until then.
     */
    private static BankManager             bankManager        = new BankManager();

    private Context                        context            = null;

    private List<String>                   choosedBankCodes   = new ArrayList<String>();

    private List<PoiCategory>              hotBankCategory;

    private boolean                        isDataChanges       = false;

    /**
     * all bank id, and its corresponding icon resource
     */
    private Object[][] bankRes = { 
    		{ "1000000", R.drawable.ttx_bank_all }, 
    		{ "999984", R.drawable.ttx_bank_gongshang }, 
    		{ "999983", R.drawable.ttx_bank_jianshe },
    		{ "999982", R.drawable.ttx_bank_nongye }, 
    		{ "999981", R.drawable.ttx_bank_zhongguo },
    		{ "999980", R.drawable.ttx_bank_zhaoshang }, 
    		{ "999979", R.drawable.ttx_bank_pufa },
    		{ "999978", R.drawable.ttx_bank_zhongxin }, 
    		{ "999977", R.drawable.ttx_bank_guangda },
    		{ "999976", R.drawable.ttx_bank_xingye }, 
    		{ "999975", R.drawable.ttx_bank_guangfa },
    		{ "999974", R.drawable.ttx_bank_jiaotong }, 
    		{ "999973", R.drawable.ttx_bank_minsheng },
    		{ "999998", R.drawable.ttx_bank_other } };
    
    public static BankManager getInstance() {
        return bankManager;
    }

    /**
     * init bank manager with context and selected bank codes
     * 
     * @param context
     */
    public void init(Context context) {
        this.context = context;
        // Order matters here. initChoosedBanks() falls back to the hot bank codes when nothing is
        // saved, so the hot list has to be loaded first.
        hotBankCategory = loadBankList("hot_bank.xml");
        initChoosedBanks();
    }

    private void initChoosedBanks() {
        choosedBankCodes.clear();
        // The saved value is the JSON array that saveSelectedBanks() writes under the same
        // "bankIds" key.
        String idsJsonStr = SharePreferenceUtil.getString(context,
                "bankIds");
        if (idsJsonStr != null) {
            List list = JsonSerializer.getInstance().fromJsonString(idsJsonStr,
                    List.class);
            for (int i = 0; i < list.size(); i++) {
            	// Each parsed element is turned into its string form, because the selection is
            	// compared with String bank codes.
            	String id = String.valueOf(list.get(i));
                choosedBankCodes.add(id);
            }
        } else {
            // When no selection is stored, every hot bank starts out selected.
            for (int i = 0; i < hotBankCategory.size(); i++) {
                choosedBankCodes.add(hotBankCategory.get(i).getCode());
            }    	
        }
        // The selection now matches what is stored, so there is nothing to save.
        isDataChanges = false;
    }

    /**
     * load hot bank list from xml
     * 
     * @return bank list
     */
    private List<PoiCategory> loadBankList(String fileName) {
        List<PoiCategory> result = new ArrayList<PoiCategory>();
        InputStream in = null;
        try {
            in = CategoryManager.class.getResourceAsStream("/assets/"
                    + fileName);
            if (in == null) {
                return result;
            }

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(in, "UTF-8");

            PoiCategory level1 = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.END_TAG:
                    // A category is added only when its "cat" end tag closes an entry that was
                    // opened. By then, all of its "ct" children have been attached.
                    if ("cat".equals(xpp.getName()) && result != null
                            && level1 != null) {
                        // Entries from this file are marked as not dynamic. Among the children,
                        // only the first one gets the same flag.
                        level1.setDynamic(false);
                        if (level1.isHasChildren()) {
                            level1.getChildren().get(0).setDynamic(false);
                        }
                        result.add(level1);
                        level1 = null;
                    }
                    break;
                case XmlPullParser.START_TAG:
                    if ("cat".equals(xpp.getName())) {
                        level1 = new PoiCategory();
                        level1.setCode(xpp.getAttributeValue(null, "id"));
                        level1.setName(xpp.getAttributeValue(null, "name"));
                    } else if ("ct".equals(xpp.getName())) {
                        // Each "ct" element is attached as a child of the "cat" that is currently
                        // open.
                        PoiCategory ct = new PoiCategory();
                        ct.setCode(xpp.getAttributeValue(null, "id"));
                        ct.setName(xpp.getAttributeValue(null, "name"));
                        level1.add(ct);
                    }
                    break;
                default:
                    break;
                }
                eventType = xpp.next();
            }

        } catch (Exception e) {
            // A parse failure is only logged, and the entries completed before the failure are
            // returned.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Get bank info
     * 
     * @return the hotBankCategory
     */
    public List<PoiCategory> getHotBankCategory() {
        return hotBankCategory;
    }

    /**
     * Gets the choosed bankcode
     * 
     * @return the choosedBankCodes
     */
    public List<String> getSelectedBanksCode() {
        return choosedBankCodes;
    }

    /**
     * Select bank by bank code
     * 
     * @param bankCode
     */
    public void selectBank(String bankCode) {
        // The selection never holds duplicates. The change flag is set only on a real change, so
        // saveSelectedBanks() writes only when needed.
        if (!choosedBankCodes.contains(bankCode)) {
            isDataChanges = true;
            choosedBankCodes.add(bankCode);
        }
    }

    /**
     * Unselect bank by bank code
     * 
     * @param bankCode
     */
    public void unSelectBank(String bankCode) {
        if (choosedBankCodes.contains(bankCode)) {
            isDataChanges = true;
            choosedBankCodes.remove(bankCode);
        }
    }

    /**
     * select all banks
     */
    public void selectAllBanks() {
        // Before init the hot list is null and this call does nothing. Otherwise the selection
        // becomes exactly the hot bank codes, in file order.
        if (hotBankCategory != null) {
            isDataChanges = true;
            choosedBankCodes.clear();
            for (int i = 0; i < hotBankCategory.size(); i++) {
                choosedBankCodes.add(hotBankCategory.get(i).getCode());
            }
        }
    }

    /**
     * Unselect all banks
     */
    public void unSelectAllBanks() {
        // This marks the selection as changed even when it was already empty.
        isDataChanges = true;
        choosedBankCodes.clear();
    }

    /**
     * Check whether a bank is selected ?
     * 
     * @param bankCode bank code
     * @return true when bank selected, false when bank not selected
     */
    public boolean isBankSelect(String bankCode) {
        return choosedBankCodes.contains(bankCode);
    }

    /**
     * Get bank name by bank code
     * 
     * @param bankCode bank code
     * @return bank name
     */
    public String getBankName(String bankCode) {
        for (int i = 0; i < hotBankCategory.size(); i++) {
            if (hotBankCategory.get(i).getCode().equals(bankCode)) {
                return hotBankCategory.get(i).getName();
            }
        }
        // An unknown code gives null.
        return null;
    }

    /**
     * Gets all bank code.
     * for the first bank category is the all.
     * @return the all bank code
     */
    public String getAllBankCode(){
    	if(hotBankCategory != null){
    		// This relies on the first entry of hot_bank.xml being the "all banks" category.
    		return hotBankCategory.get(0).getCode();
    	}
    	
    	return null;
    }
    
    @Override
    public boolean isMemoryReleased() {
        return context == null;
    }

    @Override
    public void clear() {
        // After clear() the selection is empty and the hot list is null, and init(Context) must
        // run again before any other call.
        choosedBankCodes = new ArrayList<String>();
        hotBankCategory = null;
        context = null;
    }

    /**
     * Save selected bank list
     */
    public void saveSelectedBanks() {
        // The selection is written only if it changed since the last load or save.
        if (isDataChanges) {
            String idsJsonStr = JsonSerializer.getInstance().toJson(
                    choosedBankCodes);
            SharePreferenceUtil.setString(context,
                    "bankIds", idsJsonStr);
            isDataChanges = false;
        }
    }

    /**
     * Reload selected bank list, and undo last unsaved modifications
     */
    public void reloadSelectBanks() {
        // Unsaved edits are discarded by re-reading the stored selection. Without edits, the
        // current list is kept.
        if (isDataChanges) {
            initChoosedBanks();
        }
    }

    /**
     * Gets bank icon id by bank code.
     * @param bankCode saving bank code.
     * @return bank icon id. if can't find bank code, return 0.
     */
    public int getBankIconRes(String bankCode){
    	int res = 0;    	

    	// This is a linear scan of bankRes. An unmatched code, including null, leaves the result
    	// at 0.
    	for(Object[] bankIcon: bankRes) {
    		if (bankIcon[0].equals(bankCode)) {
    			res = (Integer) bankIcon[1];    			
    			break;
    		}
    	}
    	return res;
    }    
}
