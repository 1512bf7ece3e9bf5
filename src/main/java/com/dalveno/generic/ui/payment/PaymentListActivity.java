package com.dalveno.generic.ui.payment;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the larger app; placeholder. */
public class PaymentListActivity extends AppCompatActivity {
}
