package com.mirevio.pad.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Activity基类：带支持库ActionBar（getSupportActionBar）和Fragment管理（getSupportFragmentManager）
 */
public class BaseActivity extends AppCompatActivity {
}
