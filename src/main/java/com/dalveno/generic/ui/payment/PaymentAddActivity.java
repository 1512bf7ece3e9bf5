package com.dalveno.generic.ui.payment;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the larger app; placeholder. */
public class PaymentAddActivity extends AppCompatActivity {
}
