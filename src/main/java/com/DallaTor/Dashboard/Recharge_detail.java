/*
 * Shows the details of one recharge, taken from the starting Intent's extras, and offers ways to
 * the contact page or back to the main screen. onCreate binds the labels and fills them from the
 * extras, then wires the contact button to Contact_us. A toolbar tap and any options item both
 * start MainActivity and finish this screen.
 */
package com.DallaTor.Dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.MainActivity;
import com.DallaTor.Navigation_List.Contact_us;
import com.DallaTor.R;

public class Recharge_detail extends ActionBarActivity {

    Toolbar toolbar;
    LinearLayout layout;
    TextView Tool_tittle,staus,p_number,amount,trans_id,date_time,o_type,operatr;
    Button contact;
    private String type;
    private String orderid;
    private String time;
    private String transid;
    private String amont;
    private String operator;
    private String phone;
    Bundle extras;
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_detail);
        Font.getInstance(getApplicationContext());
        FontHelper.applyFont(findViewById(R.id.main), getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        contact = (Button) findViewById(R.id.contact);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Recharge_detail.this,Contact_us.class);
                startActivity(intent);
            }
        });
        staus = (TextView) findViewById(R.id.status);
        p_number = (TextView) findViewById(R.id.p_number);
        trans_id = (TextView) findViewById(R.id.trans_id);
        date_time = (TextView) findViewById(R.id.date);
        amount = (TextView) findViewById(R.id.amount);
        o_type = (TextView) findViewById(R.id.o_type);
        operatr = (TextView) findViewById(R.id.operatr);
        // Extras are read on every start, also when recreated from saved state, since the labels
        // do not keep their text.
        extras = getIntent().getExtras();
        // Without extras only status is set, to null; the labels keep their layout text and the
        // other fields stay null.
        if(extras == null) {
            status = null;
        } else {
            status = extras.getString("status");
            phone = extras.getString("phone");
            operator = extras.getString("operator");
            transid = extras.getString("transid");
            time = extras.getString("time");
            orderid = extras.getString("orderid");
            amont = extras.getString("amount");
            type = extras.getString("type");

            // Each label shows its extra as passed; a missing key gives null.
            staus.setText(status);
            operatr.setText(operator);;
            p_number.setText(phone);
            trans_id.setText(transid);
            date_time.setText(time);
            amount.setText(amont);
            o_type.setText(type);
        }
        layout = (LinearLayout) findViewById(R.id.main_lay);
        layout.setVisibility(View.GONE);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        // The listener is on the toolbar view itself, so a tap on the toolbar body starts
        // MainActivity and finishes this screen.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Recharge_detail.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();

        return false;
    }
}
