package com.dalveno.generic.ui.order;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the larger app; placeholder. */
public class OrderListActivity extends AppCompatActivity {
}
