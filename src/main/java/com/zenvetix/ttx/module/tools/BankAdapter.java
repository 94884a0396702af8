/*
 * Binds a list of PoiCategory banks to bank_item rows. Each row shows the chosen marker or the
 * unchosen marker, depending on whether the bank's code is in choosedBankIds. That list is read
 * from BankManager when the adapter is built. After that it changes only through
 * updateChoosedBankIds, which BankActivity calls after each tap.
 */
package com.zenvetix.ttx.module.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.module.category.PoiCategory;
import com.zenvetix.ttx.module.common.BankManager;

import java.util.List;

public class BankAdapter extends BaseAdapter {
    /**
     * This is evaluated once, at construction, so later selections are invisible until
     * updateChoosedBankIds replaces it.
     */
    List<String> choosedBankIds = BankManager.getInstance().getSelectedBanksCode();
    CommonActivity activity;
    List<PoiCategory> bankList;

    public BankAdapter(CommonActivity activity, List<PoiCategory> bankList) {
        this.activity = activity;
        this.bankList = bankList;
    }

    public void updateChoosedBankIds(List<String> choosedBankIds){
        this.choosedBankIds = choosedBankIds;
    }

    @Override
    public int getCount() {
        return bankList.size();
    }

    @Override
    public Object getItem(int position) {
        return bankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id. The ids are therefore stable only while bankList
        // keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and both markers are set on every call below, so a reused row
        // never keeps the previous bank's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.bank_item, null);
        }
        TextView class2Name = (TextView) convertView.findViewById(R.id.bankName);
        String bankStr = bankList.get(position).getName();
        class2Name.setText(bankStr);
        // Matching is by code, not by name.
        if (choosedBankIds.contains(bankList.get(position).getCode())) {
            convertView.findViewById(R.id.bank_Choosed_btn).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.bank_Choose_btn).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.bank_Choosed_btn).setVisibility(View.GONE);
            convertView.findViewById(R.id.bank_Choose_btn).setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
