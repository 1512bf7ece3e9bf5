package com.dalveno.generic.ui.productReturn;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the larger app; placeholder. */
public class ReturnListActivity extends AppCompatActivity {
}
