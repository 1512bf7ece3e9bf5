package com.dalveno.generic.ui.stock;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the larger app; placeholder. */
public class StockListActivity extends AppCompatActivity {
}
