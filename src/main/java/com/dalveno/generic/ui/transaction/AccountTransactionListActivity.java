package com.dalveno.generic.ui.transaction;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the larger app; placeholder. */
public class AccountTransactionListActivity extends AppCompatActivity {
}
