/*
 * Lets the user choose banks from the hot bank category list. Each tap toggles a selection kept in
 * the shared BankManager singleton. The adapter is then given the manager's current selected codes
 * and redrawn. Row 0 acts as a select-all or clear-all row and is logged as bank id 1000000. Back,
 * from either the title button or the key, is refused with a tip until at least one bank is
 * selected, and otherwise returns RESULT_OK.
 */
package com.zenvetix.ttx.module.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.module.common.BankManager;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.log.ClientLogger;

import java.util.List;

public class BankActivity extends CommonActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_list);
        ViewUtil.setScreenTitle(this, R.string.choose_bank_text);
        final List<PoiCategory> hotBankCategory = BankManager.getInstance().getHotBankCategory();
        final BaseAdapter adapter = new BankAdapter(this, hotBankCategory);
        ListView mListView = (ListView) findViewById(R.id.bankList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first item selects or clears every bank
                if (position == 0) {
                    ClientLogger.logEvent("EVENT_BANK_ITEM", BankActivity.this, "bank_id",
                                          String.valueOf(1000000));
                    // The direction of the toggle comes from the tapped row's own markers.
                    // BankAdapter shows bank_Choose_btn only for codes not yet selected, so a
                    // visible button means this tap selects and a hidden one means it clears.
                    if (view.findViewById(R.id.bank_Choose_btn).getVisibility() == View.VISIBLE) {
                        int size = hotBankCategory.size();
                        // The loop covers every entry, row 0 included, so after selecting, the top
                        // row itself shows as chosen.
                        for (int i = 0; i < size;i ++){
                            String focusBankId = hotBankCategory.get(i).getCode();
                            BankManager.getInstance().selectBank(focusBankId);
                        }
                    } else {
                        int size = hotBankCategory.size();
                        for (int i = 0; i < size;i ++){
                            String focusBankId = hotBankCategory.get(i).getCode();
                            BankManager.getInstance().unSelectBank(focusBankId);
                        }
                    }
                } else {
                    // The position indexes hotBankCategory directly because the adapter shows
                    // exactly that list, in the same order.
                    String focusBankId = hotBankCategory.get(position).getCode();
                    if (view.findViewById(R.id.bank_Choose_btn).getVisibility() == View.VISIBLE) {
                        BankManager.getInstance().selectBank(focusBankId);
                    } else {
                        BankManager.getInstance().unSelectBank(focusBankId);
                        // Clearing any single bank also drops code 1000000 from the selection, so
                        // the select-all state no longer holds.
                        BankManager.getInstance().unSelectBank("1000000");
                    }
                    ClientLogger.logEvent("EVENT_BANK_ITEM", BankActivity.this, "bank_id", focusBankId);
                }
                ((BankAdapter) adapter).updateChoosedBankIds(BankManager.getInstance().getSelectedBanksCode());
                adapter.notifyDataSetChanged();
            }
        });

        // Routes through onBackPressed so the title back button gets the same at-least-one-bank
        // check as the hardware key.
        findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankActivity.this.onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        List<String> choosedBankIds = BankManager.getInstance().getSelectedBanksCode();
        // A null list takes neither branch, so the activity stays open and shows no tip.
        if (choosedBankIds != null) {
            if (0 != choosedBankIds.size()) {
                // The result is set before super.onBackPressed finishes the activity, so the
                // caller receives RESULT_OK.
                setResult(RESULT_OK);
                super.onBackPressed();
            } else {
                Toast.makeText(BankActivity.this, R.string.choose_bank_tips, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
