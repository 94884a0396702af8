/*
 * Lists the servers from ConfigurationManager by name in the same order as the server list, so a
 * tapped position indexes the stored list directly. A tap selects that server's id, may continue
 * the start-up, and always closes the screen.
 */
package com.zenvetix.ttx.module.entry;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.configuration.ConfigurationManager;
import com.zenvetix.ttx.util.ActivityFlowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The hidden server switch (action com.fenvovel.ttx.action.select.server): lists the servers of
 * server_config.xml, selects the one tapped and, when "extra.continue.startup" says so, goes on
 * with the start-up.
 */
public class SelectServerActivity extends ListActivity {

    private List<ConfigurationManager.TTXServer> servers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_manage);
        // Kept for onListItemClick, which relies on names having the same order and length as this
        // list.
        servers = ConfigurationManager.getInstance().getServerList();
        List<String> names = new ArrayList<String>();
        for (ConfigurationManager.TTXServer server : servers) {
            names.add(server.getName());
        }
        setListAdapter(new ArrayAdapter<String>(this, R.layout.server_item, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ConfigurationManager.getInstance().selectServer(servers.get(position).getId());
        // Defaults to false, so opened without the extra the screen only switches servers and
        // closes.
        if (getIntent().getBooleanExtra("extra.continue.startup", false)) {
            ActivityFlowUtil.continueAfterSplash(this);
        }
        // Runs on both paths, after continueAfterSplash when the start-up goes on.
        finish();
    }
}
