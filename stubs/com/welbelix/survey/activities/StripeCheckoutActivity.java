/*
 * Stand-in for the card-payment checkout (a billing service, not part of these files): a plain
 * screen that takes no payment. It always answers unpaid: it says that payment cannot be taken
 * here and leaves the user's plan unchanged.
 */
package com.welbelix.survey.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class StripeCheckoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText("Payment cannot be taken here. Your plan is unchanged.");
        setContentView(message);
    }
}
