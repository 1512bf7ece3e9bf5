package com.dalveno.generic.ui.requisition;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the larger app; placeholder. */
public class SampleRequisitionListActivity extends AppCompatActivity {
}
