package com.dalveno.generic.ui.visit;

import androidx.appcompat.app.AppCompatActivity;

/** Another screen of the larger app; placeholder. */
public class VisitAddActivity extends AppCompatActivity {
}
