/*
 * Fixes the order in which every screen is built, so setUpView can find views that already exist
 * and setUpListeners attaches to views that setUpView has prepared.
 */
package com.ralrino.p2pcms.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A screen built in three steps, in this order: its content view, its views, their listeners.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(savedInstanceState);
        setUpView();
        setUpListeners();
    }

    public abstract void setContentView(Bundle savedInstanceState);

    public abstract void setUpView();

    public abstract void setUpListeners();
}
