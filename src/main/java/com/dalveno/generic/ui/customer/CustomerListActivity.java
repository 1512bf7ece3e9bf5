package com.dalveno.generic.ui.customer;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the larger app; placeholder. */
public class CustomerListActivity extends AppCompatActivity {
}
