/*
 * Lets the user rate a POI on up to three aspects plus an optional average cost, then posts the
 * result. setupLayout reads the POI id and an option string from the intent, falling back to a
 * default resource. It picks the first three aspect names found in that string, in a fixed order,
 * and reveals that many prepared rows. The cost row appears when its label occurs in the string.
 * The save button calls sendRating, which collects the row values keyed by label, validates them,
 * sends them as JSON, and closes the screen.
 */
package com.zenvetix.ttx.module.poi.rating;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.PoiRatingRequest;
import com.zenvetix.ttx.network.protocal.PoiRatingResponse;
import com.zenvetix.ttx.util.ViewUtil;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.util.HashMap;

public class RatingActivity extends CommonActivity {

    /**
     * Matches the three row and three border views wired up in setupLayout.
     */
    static final int MAX_RATING_OPTIONS = 3;

    private ViewGroup layout;

    private long poiId;

    /**
     * Counts the visible rows; sendRating reads only this many rows.
     */
    private int ratingCount;

    private View ratingLayout[];

    private View ratingLayoutBorder[];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_rating);
        ViewUtil.setScreenTitle(this, R.string.poi_rating_text);
        setupLayout(getIntent());
    }

    private void setupLayout(Intent intent) {
        // Defaults to 0 when the extra is absent.
        poiId = intent.getLongExtra("extra.detail.poi.pid", 0);
        String options = intent.getStringExtra("extra.poi.rating.option");
        if (options == null) {
            options = getString(R.string.poi_rating_options);
        }

        // This order sets the priority: if all five names appear, only taste, product and facility
        // get rows.
        String types[] = {
                getString(R.string.poi_rating_taste), //
                getString(R.string.poi_rating_product), //
                getString(R.string.poi_rating_facility), //
                getString(R.string.poi_rating_condition), //
                getString(R.string.poi_rating_service), //
        };

        String averageCost = getString(R.string.poi_rating_average_cost);

        layout = (ViewGroup) findViewById(R.id.rating_layout);
        int count = 0;
        ratingCount = 0;
        String ratingName[] = new String[MAX_RATING_OPTIONS];
        // Uses a substring match. For options containing only the product and service names, this
        // gives ratingName = [product, service, null] and count = 2.
        for (String type : types) {
            count = checkRatingOptions(options, type, count, ratingName);
        }

        ratingLayout = new View[MAX_RATING_OPTIONS];
        ratingLayout[0] = findViewById(R.id.rating_layout1);
        ratingLayout[1] = findViewById(R.id.rating_layout2);
        ratingLayout[2] = findViewById(R.id.rating_layout3);

        ratingLayoutBorder = new View[MAX_RATING_OPTIONS];
        ratingLayoutBorder[0]=findViewById(R.id.rating_layout_border1);
        ratingLayoutBorder[1]=findViewById(R.id.rating_layout_border2);
        ratingLayoutBorder[2]=findViewById(R.id.rating_layout_border3);

        for (int index = 0; index < count; index++) {
            ratingLayout[index].setVisibility(View.VISIBLE);
            ratingLayoutBorder[index].setVisibility(View.VISIBLE);
            ((TextView) ratingLayout[index].findViewById(R.id.label)).setText(ratingName[index]);
            ratingCount++;
        }
        View consumeLayout = findViewById(R.id.poi_rating_consume);
        // A plain substring test, so the cost label appearing anywhere in the options shows the
        // cost field.
        if (options.indexOf(averageCost) >= 0) {
            consumeLayout.setVisibility(View.VISIBLE);
        } else {
            consumeLayout.setVisibility(View.GONE);
        }

        TextView button = (TextView) findViewById(R.id.title_button);
        button.setText(getResources().getString(R.string.save));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendRating();
            }
        });

    }

    /**
     * Stores key at slot count when it occurs in options and a slot is free. It returns the
     * updated count, which the caller threads through its loop.
     */
    private int checkRatingOptions(String options, String key, int count, String[] rating) {
        if (count < MAX_RATING_OPTIONS && options.indexOf(key) >= 0) {
            rating[count++] = key;
        }
        return count;
    }

    private void sendRating() {

        int invalidCount = 0;
        HashMap<String, Object> ratingJson = new HashMap<String, Object>();
        // The row's label text becomes the JSON key, so the map is keyed by the option names shown
        // on screen.
        for (int index = 0; index < ratingCount; index++) {
            TextView textView = (TextView) ratingLayout[index].findViewById(R.id.label);
            RatingBar ratingBar = (RatingBar) ratingLayout[index].findViewById(R.id.ratingbar);
            String key = textView.getText().toString();
            // stars are sent on a doubled scale
            float value = ratingBar.getRating() * 2;
            ratingJson.put(key, value);
            // A bar left at 0 stars counts as unrated. A rating of 3.5 stars is stored as 7.0.
            if (value == 0) {
                invalidCount++;
            }
        }
        boolean inputError = false;
        View consumeView = findViewById(R.id.poi_rating_consume);
        if (consumeView.getVisibility() == View.VISIBLE) {
            EditText consumeEdit = (EditText) consumeView.findViewById(R.id.consume);
            // The cost is stored as raw text. The map is only sent if the checks below pass.
            ratingJson.put(getString(R.string.poi_rating_average_cost), consumeEdit.getText()
                    .toString());
            String consumeText = consumeEdit.getText().toString();
            if ("".equals(consumeText)) {
                invalidCount++;
            } else {
                try {
                    // Rejects zero and negative values. Non-integers such as "12.5" or "abc" throw
                    // in Integer.valueOf and are also flagged.
                    inputError = Integer.valueOf(consumeText) <= 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    inputError = true;
                }
            }
        }
        // This blocks sending only when every visible field is empty: all bars at 0 and the cost
        // blank. With the cost row hidden, invalidCount can reach at most ratingCount, so this
        // message does not appear.
        if (invalidCount == ratingCount + 1) {
            ViewUtil.showToastMessage(this, R.string.poi_rating_no_rate);
        } else if (inputError) {
            ViewUtil.showToastMessage(this, R.string.poi_rating_error_consume);
        } else {
            PoiRatingRequest poiRatingRequest = new PoiRatingRequest(poiId,
                    JsonSerializer.getInstance().toJson(ratingJson));
            // The request runs through NetworkTask with a callback. On success, it logs an event
            // and shows a toast carrying the response's score records; otherwise nothing is shown.
            NetworkTask.execute(poiRatingRequest, new IActionListener() {

                @Override
                public void actionFinished(HttpRequest request, HttpResponse response) {
                    PoiRatingResponse res = new PoiRatingResponse(response);
                    if (res.isSuccess()) {
                        ClientLogger.logEvent("EVENT_POI_RATING", RatingActivity.this,
                                "poi_id", String.valueOf(poiId));
                        ViewUtil.showToastMsgWithImage(RatingActivity.this,
                                R.string.poi_rating_send_success, R.drawable.ok_icon,
                                res.getScoreRecordList());
                    }
                }
            });
            // The screen closes right after the request is handed off, without waiting for the
            // reply.
            this.finish();
        }

    }
}
