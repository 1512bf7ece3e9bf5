package com.dalveno.generic.ui.engagement;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the larger app; placeholder. */
public class EngagementListActivity extends AppCompatActivity {
}
